/*
 * Shows the configuration's disclaimer until it is accepted, then remembers the acceptance in the
 * settings under "disclaimer_accepted". An empty disclaimer or an earlier acceptance sends message
 * 3 right away. Otherwise a dialog that cannot be dismissed sends 3 after storing acceptance, or 2
 * on decline.
 */
package com.zalralor.devpackage.startup;

import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;

/**
 * Shows the configuration's disclaimer until the user accepts it once; declining quits.
 */
public class DataDisclaimerTask implements IStartupTask {

	private Main main;
	private Handler handler;

	public DataDisclaimerTask(Main main, Handler handler) {
		this.main = main;
		this.handler = handler;
	}

	public void execute() {
		final PreferenceManager prefMan = PreferenceManager.get();
		String disclaimer = ConfigManager.get().getDisclaimer();
		// The flag is not tied to the disclaimer's text, so once it is accepted, a new disclaimer
		// is not shown either.
		if (Utils.isEmpty(disclaimer) || prefMan.getBoolean("disclaimer_accepted")) {
			handler.sendEmptyMessage(3);
			return;
		}
		new AlertDialog.Builder(main)
				.setTitle(R.string.disclaimer_title)
				.setMessage(disclaimer)
				.setCancelable(false)
				.setPositiveButton(R.string.disclaimer_accept, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Stored before the message so that every later start skips the dialog.
						prefMan.setBoolean("disclaimer_accepted", true);
						handler.sendEmptyMessage(3);
					}
				})
				.setNegativeButton(R.string.disclaimer_decline, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(2);
					}
				})
				.show();
	}
}
