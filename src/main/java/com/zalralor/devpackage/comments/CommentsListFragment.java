/*
 * Builds the comments url from the type and guid arguments when attached, loads the list on a
 * background thread and renders each comment as an inflated row in a LinearLayout. Network results
 * come back through a main-looper handler and are dropped once the fragment is no longer added.
 * The loaded list is kept in comments, so later calls to getComments without refresh redraw from
 * memory. A successful post clears the input and tells the host activity, which must implement
 * OnUserActionCommentPost. Each redraw reports the count to a host of either detail base type.
 */
package com.zalralor.devpackage.comments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.framework.BaseDetailMvpActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.OnUserActionCommentPost;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of an item, with an input to post one. A post is reported to the detail screen,
 * which refreshes this list and its comment count.
 */
public class CommentsListFragment extends Fragment {

	public static final String TAG = CommentsListFragment.class.getName();

	/**
	 * Bound to the main looper, so background results update views on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set in onAttach, before onCreateView starts the first load. The same url serves both the GET
	 * of the list and the POST of a new comment.
	 */
	private String url;
	/**
	 * Null until the first successful load; a later failed load keeps the previous list.
	 */
	private List<DataRow> comments;
	private LinearLayout container;
	private TextView emptyTV;
	private View progress;
	private EditText input;

	/**
	 * Type and guid travel as arguments, so a fragment the system recreates keeps the same url.
	 */
	public static CommentsListFragment newInstance(String type, String guid) {
		CommentsListFragment fragment = new CommentsListFragment();
		Bundle args = new Bundle();
		args.putString("type", type);
		args.putString("guid", guid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		url = Strings.build(UrlUtils.getServerUrl(), "/comments/", getArguments().getString("type"), "/", getArguments().getString("guid"));
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_comments, parent, false);
		root.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		container = (LinearLayout) root.findViewById(R.id.comments_container);
		emptyTV = (TextView) root.findViewById(R.id.comments_empty);
		emptyTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		progress = root.findViewById(R.id.comments_progress);
		input = (EditText) root.findViewById(R.id.comment_input);
		root.findViewById(R.id.comment_post).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postComment(input.getText().toString().trim());
			}
		});
		// First load: comments is still null, so a request is made, with progress shown.
		getComments(false, true);
		return root;
	}

	/**
	 * Shows the comments: loads them from the backend on a refresh or when none are loaded yet
	 * (with the progress indicator when showProgress), else shows the loaded ones.
	 */
	public void getComments(boolean refresh, boolean showProgress) {
		// For example, getComments(false, true) after a load redraws at once with no request,
		// while getComments(true, false) reloads without the progress indicator.
		if (!refresh && comments != null) {
			showComments();
			return;
		}
		progress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				final List<DataRow> loaded = load();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The fragment may have been removed while the request ran, and its views
						// would then belong to no screen.
						if (!isAdded()) {
							return;
						}
						progress.setVisibility(View.GONE);
						// On failure only the progress indicator hides; the old rows and empty
						// text stay as they were.
						if (loaded != null) {
							comments = loaded;
							showComments();
						}
					}
				});
			}
		}, "comments").start();
	}

	/**
	 * Runs off the main thread; null when the comments can't be had (the failure is logged).
	 */
	private List<DataRow> load() {
		byte[] bytes = HttpClient.get().getRequestGetBytes(url);
		if (bytes == null) {
			return null;
		}
		try {
			// Expects {"comments":[...]}. A missing key or a non-object entry throws, and the
			// whole load then yields null.
			JSONArray array = new JSONObject(new String(bytes, "UTF-8")).getJSONArray("comments");
			List<DataRow> loaded = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				loaded.add(new DataRow(array.getJSONObject(i)));
			}
			return loaded;
		} catch (Exception e) {
			L.e(TAG, url, e);
			return null;
		}
	}

	public void showKeyboard() {
		input.requestFocus();
		InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
	}

	private void showComments() {
		// All rows are rebuilt on each call, in the order the backend sent them.
		container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (DataRow comment : comments) {
			View row = inflater.inflate(R.layout.comment_item, container, false);
			ViewBuilder.listViewRow(row, -1);
			setText(row, R.id.comment_nickname, comment.getValue(R.string.K_NICKNAME), R.string.K_CONTENT_TITLE_COLOR);
			setText(row, R.id.comment_date, comment.getValue("date"), R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);
			setText(row, R.id.comment_body, comment.getValue("body"), R.string.K_CONTENT_TEXT_MAIN_COLOR);
			container.addView(row);
		}
		// The empty text shows only after a load that produced zero comments.
		emptyTV.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
		updateCommentsCount(comments.size());
	}

	private void setText(View row, int id, String text, int colorKey) {
		TextView tv = (TextView) row.findViewById(id);
		tv.setText(text);
		tv.setTextColor(ThemeManager.get().getColor(colorKey));
	}

	private void postComment(final String body) {
		// The body arrives trimmed, so input of only spaces counts as empty.
		if (body.length() == 0) {
			MoroToast.makeText(R.string.comment_empty, Toast.LENGTH_SHORT);
			return;
		}
		String nickname = PreferenceManager.get().getString(getString(R.string.K_NICKNAME));
		final List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("device_id", Utils.getDeviceId()));
		// With no saved nickname, the anonymous label is posted in its place.
		params.add(new BasicNameValuePair("nickname", Utils.isEmpty(nickname) ? getString(R.string.comment_anonymous) : nickname));
		params.add(new BasicNameValuePair("body", body));
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				final byte[] bytes = HttpClient.get().postRequestGetBytes(url, params);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isAdded()) {
							return;
						}
						// A null answer means the post failed; the typed text stays in the input
						// for another try.
						if (bytes == null) {
							MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT);
							return;
						}
						// The input is cleared only after the backend answered.
						input.setText("");
						ViewBuilder.hideSoftKeyboard(input);
						((OnUserActionCommentPost) getActivity()).onCommentPostedSuccessfully(body);
					}
				});
			}
		}, "post comment").start();
	}

	/**
	 * The comment button of the detail screen shows the count.
	 */
	private void updateCommentsCount(int count) {
		// Any other host activity is not told the count.
		if (getActivity() instanceof BaseDetailActivity) {
			((BaseDetailActivity) getActivity()).updateCommentsCount(count);
		} else if (getActivity() instanceof BaseDetailMvpActivity) {
			((BaseDetailMvpActivity) getActivity()).updateCommentsCount(count);
		}
	}
}
