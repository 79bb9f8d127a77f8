package com.app.applocker.adapter;

/**
 * Callbacks of the app list adapters to their host.
 */
public interface OnEventListener {

    /**
     * Called when the list gets or loses changes that are not stored yet.
     */
    void onDirtyStateChanged(boolean hasDirtyItems);

    /**
     * Called on the main thread when the app list finished loading.
     */
    void onLoadComplete();

    /**
     * Called on the main thread before the app list starts loading.
     */
    void startLoading();
}
