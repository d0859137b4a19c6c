/*
 * A startup step, run by calling execute(); AppUpdateTask, DataDisclaimerTask and HomeActivityTask
 * implement it.
 */
package com.zalralor.devpackage.startup;
public interface IStartupTask { void execute(); }
