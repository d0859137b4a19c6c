package com.zalralor.framework;

/**
 * A Runnable that does its work only while enabled; screens disable theirs when they are destroyed
 * so that posted work does not touch a dead screen.
 */
public abstract class StateCheckRunnable implements Runnable {

	private volatile boolean enabled = true;

	public abstract void execute();

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void run() {
		if (enabled) {
			execute();
		}
	}
}
