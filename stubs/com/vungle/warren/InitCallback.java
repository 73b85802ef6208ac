// A stand-in for Vungle's InitCallback, used by helper/VungleHelper, not the vendor SDK.
package com.vungle.warren;

public interface InitCallback {
    void onSuccess();

    void onError(Throwable throwable);

    void onAutoCacheAdAvailable(String placementId);
}
