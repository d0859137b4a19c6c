package com.zalralor.framework;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.views.ToolbarButtonView;
import com.zalralor.views.ToolbarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: the intent's extras, settings, configuration and the toolbar.
 */
public class BaseActivity extends AppCompatActivity {

	protected Context context;
	protected Handler handler;
	protected Bundle extras;
	protected PreferenceManager prefMan;
	protected ConfigManager confMan;

	protected ToolbarView toolbar;
	protected List<View> toolbarButtons = new ArrayList<>();

	protected String title;
	protected String imageUrl;
	protected String itemId;
	protected String commentType;
	protected String categoryId;
	protected String serviceUrl;
	protected boolean initialized;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		handler = new Handler();
		extras = getIntent().getExtras();
		prefMan = PreferenceManager.get();
		initConfigManager();
		if (extras != null) {
			title = extras.getString("title");
			categoryId = extras.getString("categoryId");
			itemId = extras.getString("guid");
		}
	}

	protected void init() {
		initConfigManager();
	}

	protected void initConfigManager() {
		confMan = ConfigManager.get();
	}

	protected void initToolBar() {
		toolbar = (ToolbarView) findViewById(R.id.toolbar_view);
	}

	protected void configToolBar(String value) {
		initToolBar();
		setToolbarValue(value);
	}

	protected void setToolbarValue(String value) {
		toolbar.setTitle(value);
	}

	/**
	 * Returns the button's row that holds its text, which is what detail screens recolour. On
	 * collapsing detail screens the text starts in the action panel colour, as the icons do.
	 */
	protected View addTextButtonToToolBar(int stringResource, boolean collapsingDetailsScreen) {
		ToolbarButtonView button = toolbar.addTextButton(stringResource);
		if (collapsingDetailsScreen) {
			button.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
		}
		View row = button.getChildAt(0);
		toolbarButtons.add(row);
		return row;
	}

	/**
	 * Called by DataAccess with the parsed data of a load this screen asked for.
	 */
	public void onDataReady(Object data) {
	}

	/**
	 * Called by DataAccess when a load this screen asked for failed.
	 */
	public void onDataError(Exception e) {
	}
}
