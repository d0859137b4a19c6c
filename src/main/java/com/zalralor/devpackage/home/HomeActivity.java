/*
 * Lists the titles of the configuration's sections, keeping the rows in sections in the same order
 * so a tapped position maps back to its row. While listing, it records in preferences whether any
 * section is of type music. Only music sections react to a tap; a tap on any other type does
 * nothing.
 */
package com.zalralor.devpackage.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.music.MusicActivity;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's home: the sections of its configuration; a music section opens the music screen.
 */
public class HomeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Starts empty, so without a loaded configuration the list shows nothing.
	 */
	private List<DataRow> sections = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		configToolBar(Utils.isEmpty(title) ? getString(R.string.app_name) : title);

		if (confMan != null) {
			sections = confMan.getSections();
		}
		List<String> titles = new ArrayList<>();
		boolean hasMusic = false;
		for (DataRow section : sections) {
			titles.add(section.getValue(R.string.K_TITLE));
			// Once a section matches, |= keeps the flag true; for example, types [news, music,
			// video] give true.
			hasMusic |= "music".equals(section.getValue("type"));
		}
		// Written on every creation, so a configuration without a music section sets it back to
		// false.
		prefMan.setBoolean("has_music_section", hasMusic);

		ListView list = (ListView) findViewById(R.id.sections_list);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataRow section = sections.get(position);
		if ("music".equals(section.getValue("type"))) {
			Intent music = new Intent(this, MusicActivity.class);
			// MusicActivity receives the section's category id and title as extras.
			music.putExtra("categoryId", section.getValue("category_id"));
			music.putExtra("title", section.getValue(R.string.K_TITLE));
			startActivity(music);
		}
	}
}
