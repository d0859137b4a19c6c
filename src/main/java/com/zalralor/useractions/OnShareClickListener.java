/*
 * Click listener, also callable directly through execute(), that shares the activity's title
 * followed by the configured store URL as plain text through the system chooser. A stored
 * "age_gate" value of "passed" skips the question. Otherwise the yes button stores that value and
 * then shares, while no does nothing, so the question comes back next time.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.zalralor.app_66696.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.ga.GAScreen;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;

/**
 * Shares the item: its title (the screen's title) with the app's store link. The age gate comes
 * first: until the "age_gate" setting is "passed" the user is asked, and a yes passes it for good.
 */
public class OnShareClickListener implements View.OnClickListener {

	public static final String TAG = OnShareClickListener.class.getName();

	private final Activity activity;
	private final String shareType;
	private final GAScreen screen;

	public OnShareClickListener(Activity activity, String guid, String shareType, GAScreen screen) {
		this.activity = activity;
		this.shareType = shareType;
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		execute();
	}

	/**
	 * Public so that a share can also be started without a view click.
	 */
	public void execute() {
		final PreferenceManager prefMan = PreferenceManager.get();
		if ("passed".equals(prefMan.getString("age_gate"))) {
			share();
			return;
		}
		new AlertDialog.Builder(activity)
				.setMessage(R.string.age_gate_question)
				.setPositiveButton(R.string.age_gate_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stored before sharing, so the gate stays passed even if the chooser is
						// then dismissed.
						prefMan.setString("age_gate", "passed");
						share();
					}
				})
				.setNegativeButton(R.string.age_gate_no, null)
				.show();
	}

	private void share() {
		// E.g. the title "Night Drive" gives "Night Drive", a space, then the store URL.
		String text = Strings.build(String.valueOf(activity.getTitle()), " ", ConfigManager.get().getStoreUrl());
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, activity.getTitle());
		send.putExtra(Intent.EXTRA_TEXT, text);
		L.i(TAG, Strings.build("share ", shareType, " from ", String.valueOf(screen)));
		activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_via)));
	}
}
