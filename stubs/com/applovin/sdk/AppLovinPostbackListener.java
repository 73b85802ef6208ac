// A stand-in for AppLovin's AppLovinPostbackListener, used by nativead/AppLovinNative, not the
// vendor SDK.
package com.applovin.sdk;

public interface AppLovinPostbackListener {
    void onPostbackSuccess(String url);

    void onPostbackFailure(String url, int errorCode);
}
