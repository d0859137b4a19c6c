package com.zalralor.devpackage;
public class PhotoViewActivity extends com.zalralor.framework.BaseActivity { }
