/*
 * Reports whether RemoteConfigManager.fetch succeeded or failed.
 */
package com.minonia.catalogplus.util;

public interface ConfigCallback {
    void onSuccess();
    void onFailure();
}
