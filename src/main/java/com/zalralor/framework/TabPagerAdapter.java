/*
 * Keeps fragments and titles in two parallel lists, so each index pairs a fragment with its title.
 * Only addFragment appends, to both lists, and the title lookups rely on that pairing.
 */
package com.zalralor.framework;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs of fragments, each under its title.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Same length as titles at all times, because only addFragment adds to either list.
	 */
	private final List<Fragment> fragments = new ArrayList<>();
	private final List<String> titles = new ArrayList<>();

	public TabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void addFragment(Fragment fragment, String title) {
		fragments.add(fragment);
		titles.add(title);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	public Fragment getFragmentByTitle(String title) {
		// With duplicate titles, the first match wins; matching uses equals and is case-sensitive.
		int position = getPositionByTitle(title);
		return (position == -1) ? null : fragments.get(position);
	}

	/**
	 * -1 when no tab has that title.
	 */
	public int getPositionByTitle(String title) {
		// indexOf uses equals, so a null title matches a tab added with a null title.
		return titles.indexOf(title);
	}
}
