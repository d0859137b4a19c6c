package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the crash-reporting kit (a service that can't be had here).
 */
public class Crashlytics extends Kit {
}
