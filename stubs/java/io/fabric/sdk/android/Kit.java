package io.fabric.sdk.android;

/**
 * Stand-in for the crash-reporting SDK (a service that can't be had here): a kit that Fabric starts.
 */
public abstract class Kit {
}
