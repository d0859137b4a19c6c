package com.zalralor.framework;

/**
 * A StateCheckRunnable that carries the data it works on.
 */
public abstract class DataReadyRunnable extends StateCheckRunnable {

	protected Object data;

	public void setData(Object data) {
		this.data = data;
	}
}
