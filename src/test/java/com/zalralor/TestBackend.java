package com.zalralor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.PreferenceManager;

import java.io.File;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Starts the backend stand-in on a free loopback port and points the app at it.
 */
public class TestBackend {

    public static Backend start() throws Exception {
        Backend backend = Backend.start(0, new File("stubs/backend/data"));
        PreferenceManager.get().setString("server_url", backend.url());
        return backend;
    }

    /**
     * Loads the configuration of the stand-in's app, as a start of that app from the gallery does.
     */
    public static void loadApp(String appId) {
        PreferenceManager.get().setBoolean("is_moro_connect", true);
        PreferenceManager.get().setString("moro_connect_appId", appId);
        ConfigManager.nullify();
        ConfigHelper.get().initConfigModel();
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
