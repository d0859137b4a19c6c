/*
 * Compares the configuration's required version with the installed versionName. When the installed
 * version is at least the required one, it sends message 3 and returns. Otherwise a dialog that
 * cannot be dismissed opens the store URL with request 402, or sends message 2 on quit. These are
 * the same codes DataDisclaimerTask sends for going on and for declining.
 */
package com.zalralor.devpackage.startup;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.L;

/**
 * When the configuration requires a newer version than this one, offers the store page (request
 * 402, which Main turns into "next") or quitting.
 */
public class AppUpdateTask implements IStartupTask {

	public static final String TAG = AppUpdateTask.class.getName();
	private Main main;
	private Handler handler;

	public AppUpdateTask(Main main, Handler handler) {
		this.main = main;
		this.handler = handler;
	}

	public void execute() {
		// Stays "" if the lookup fails, which compares as all zeros, so any required version with
		// a nonzero part shows the dialog.
		String installed = "";
		try {
			installed = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
		} catch (Exception e) {
			L.e(TAG, "No version name", e);
		}
		final ConfigManager confMan = ConfigManager.get();
		// Example: required "2.1" and installed "2.0.5": 2 equals 2, then 1 minus 0 gives 1, which
		// is above 0, so the dialog shows. A null required version compares as 0 and skips the
		// dialog.
		if (compareVersions(confMan.getRequiredVersion(), installed) <= 0) {
			handler.sendEmptyMessage(3);
			return;
		}
		// With setCancelable(false), back cannot close it; only the two buttons continue the
		// startup.
		new AlertDialog.Builder(main)
				.setTitle(R.string.update_title)
				.setMessage(R.string.update_message)
				.setCancelable(false)
				.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(confMan.getStoreUrl()));
						main.startActivityForResult(intent, 402);
					}
				})
				.setNegativeButton(R.string.update_quit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(2);
					}
				})
				.show();
	}

	/**
	 * Compares dotted version numbers part by part; missing or non-numeric parts count as 0.
	 */
	private static int compareVersions(String a, String b) {
		// Null counts as no parts. "" splits to [""], which fails to parse and counts as 0.
		String[] pa = a == null ? new String[0] : a.split("\\.");
		String[] pb = b == null ? new String[0] : b.split("\\.");
		// The shorter version is padded with zeros, so "1.2" equals "1.2.0".
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int diff = part(pa, i) - part(pb, i);
			if (diff != 0) {
				// Only the sign of the difference matters to the caller.
				return diff;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		try {
			// A part such as "2-beta" fails to parse and counts as 0.
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
