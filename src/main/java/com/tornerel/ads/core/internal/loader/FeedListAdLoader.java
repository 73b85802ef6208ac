/*
 * Feed-list loader: keeps a requested count and one of three layout options. It hands them to each
 * CustomFeedList adapter it creates, and getFeedList returns the feeds of the current adapter. The
 * three layout setters exclude each other, so the adapter receives at most one non-null layout.
 */
package com.tornerel.ads.core.internal.loader;

import android.content.Context;

import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.tornerel.ads.core.api.ad.nativead.layout.MultiStyleNativeAdLayout;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomFeedList;
import com.tornerel.ads.core.internal.adapter.AdAdapter;
import com.tornerel.ads.core.internal.adapter.FeedAd;
import com.tornerel.ads.core.internal.adconfig.AdType;
import com.tornerel.ads.core.internal.adconfig.LineItem;

import java.util.List;

public class FeedListAdLoader extends BaseAdLoader<FeedAd> {
  /**
   * Passed unchanged to every adapter; 0 when setCount was never called.
   */
  private int count;
  private NativeAdLayout nativeAdLayout;
  private INativeAdLayoutPolicy layoutPolicy;
  private MultiStyleNativeAdLayout multiStyleNativeAdLayout;

  public FeedListAdLoader(Context context) {
    super(context);
    logTag = AdType.FeedList.getLabel();
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setNativeAdLayout(NativeAdLayout nativeAdLayout) {
    // Each layout setter clears the other two and logs that it overrides them.
    if (this.layoutPolicy != null) {
      this.layoutPolicy = null;
      LogUtil.e(logTag, "NativeAdLayout Will Override NativeAdLayoutPolicy");
    }
    if (this.multiStyleNativeAdLayout != null) {
      this.multiStyleNativeAdLayout = null;
      LogUtil.e(logTag, "NativeAdLayout Will Override MultiStyleNativeAdLayout");
    }
    this.nativeAdLayout = nativeAdLayout;
  }

  public void setLayoutPolicy(INativeAdLayoutPolicy policy) {
    if (this.nativeAdLayout != null) {
      this.nativeAdLayout = null;
      LogUtil.e(logTag, "NativeAdLayoutPolicy Will Override NativeAdLayout");
    }
    if (this.multiStyleNativeAdLayout != null) {
      this.multiStyleNativeAdLayout = null;
      LogUtil.e(logTag, "NativeAdLayoutPolicy Will Override MultiStyleNativeAdLayout");
    }
    this.layoutPolicy = policy;
  }

  public void setMultiStyleNativeAdLayout(MultiStyleNativeAdLayout multiStyleNativeAdLayout) {
    if (this.nativeAdLayout != null) {
      this.nativeAdLayout = null;
      LogUtil.e(logTag, "MultiStyleNativeAdLayout Will Override NativeAdLayout");
    }
    if (this.layoutPolicy != null) {
      this.layoutPolicy = null;
      LogUtil.e(logTag, "MultiStyleNativeAdLayout Will Override NativeAdLayoutPolicy");
    }
    this.multiStyleNativeAdLayout = multiStyleNativeAdLayout;
  }

  @Override
  protected AdAdapter createAd(LineItem lineItem) {
    AdAdapter feedAd = super.createAd(lineItem);
    if (feedAd instanceof CustomFeedList) {
      CustomFeedList customFeedList = (CustomFeedList) feedAd;
      customFeedList.setCount(count);
      customFeedList.setNativeAdLayout(nativeAdLayout);
      // The three overloads are all called; two of them receive null, because the setters leave
      // only one option set.
      customFeedList.setNativeAdLayout(layoutPolicy);
      customFeedList.setNativeAdLayout(multiStyleNativeAdLayout);
      customFeedList.setNetworkConfigs(networkConfigs);
      return feedAd;
    }
    // An adapter of another type is logged and dropped by returning null.
    if (feedAd != null) {
      LogUtil.e(logTag, "LineItem AdType Is Not FeedList, Check Your LineItem Config On Web");
    }
    return null;
  }

  public List<Feed> getFeedList() {
    FeedAd feedAd = getCurrentAd();
    // Null until an adapter is current, for example before the first load has completed.
    return feedAd != null ? feedAd.innerGetFeedList() : null;
  }

}
