package com.zalralor.constants;

/**
 * The kinds of app section; also how data of a section is parsed.
 */
public class AppSections {

	public static final String MUSIC = "music";
}
