package com.zalralor.devpackage.music;
public class MusicDetailActivity extends com.zalralor.framework.BaseDetailActivity { public String getController() { return "MusicDetailViewController"; } }
