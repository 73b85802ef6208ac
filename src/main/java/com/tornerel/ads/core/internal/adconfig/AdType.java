/*
 * Maps ad format codes from server configuration to enum constants, each carrying its numeric id
 * and a display label used in logs and descriptions.
 */
package com.tornerel.ads.core.internal.adconfig;

public enum AdType {
  Unknown(0, "unknown"),
  Banner(1, "Banner"),
  Interstitial(2, "Interstitial"),
  Native(3, "Native"),
  RewardedVideo(4, "RewardedVideo"),
  MixView(5, "MixView"),
  MixFullScreen(6, "MixFullScreen"),
  Splash(7, "Splash"),
  FeedList(8, "FeedList");

  private final int id;
  private final String label;

  AdType(int id, String label) {
    this.id = id;
    this.label = label;
  }

  /**
   * Any code outside 1 to 8 yields Unknown rather than failing, including 0, which is what a
   * missing field reads as.
   */
  public static AdType fromValue(int v) {
    switch (v) {
      case 1:
        return Banner;
      case 2:
        return Interstitial;
      case 3:
        return Native;
      case 4:
        return RewardedVideo;
      case 5:
        return MixView;
      case 6:
        return MixFullScreen;
      case 7:
        return Splash;
      case 8:
        return FeedList;
      default:
        return Unknown;
    }
  }

  public int getId() {
    return id;
  }

  public String getLabel() {
    return label;
  }
}
