package com.zalralor.devpackage.startup;

import android.content.Intent;
import android.os.Handler;

import com.zalralor.devpackage.home.HomeActivity;

/**
 * The last startup task: opens the home screen in place of Main.
 */
public class HomeActivityTask implements IStartupTask {

	private Main main;

	public HomeActivityTask(Main main, Handler handler) {
		this.main = main;
	}

	public void execute() {
		Intent home = new Intent(main, HomeActivity.class);
		// The name of the app that the Moro Connect gallery started, if any, titles the home screen.
		home.putExtra("title", main.getIntent().getStringExtra("name"));
		main.startActivity(home);
		main.finish();
	}
}
