package com.google.android.gms.maps.model;

/**
 * Stand-in for a marker of the host map (the map itself can't be had here): its title, snippet and
 * how often its info window was shown.
 */
public class Marker {

	private final String title;
	private final String snippet;
	private int infoWindowShown;

	public Marker(String title, String snippet) {
		this.title = title;
		this.snippet = snippet;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void showInfoWindow() {
		infoWindowShown++;
	}

	public int getInfoWindowShownCount() {
		return infoWindowShown;
	}
}
