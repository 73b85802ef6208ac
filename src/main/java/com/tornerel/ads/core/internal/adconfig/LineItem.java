/*
 * Represents one network entry inside an ad unit, parsed from JSON: network and adapter class,
 * parameters kept as JSON text, priority, eCPM, ratio, header-bidding flag and tracking URLs.
 * AdUnit.fromJson fills the package-visible timeout, refresh and adUnit fields after parsing, so
 * those stay zero or null until then. The description is rebuilt whenever eCPM changes,
 * comparePriority defines load order, and isAvailable drops entries whose network needs an app
 * that is missing or disabled.
 */
package com.tornerel.ads.core.internal.adconfig;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.model.BannerAdSize;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.model.Network;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class LineItem implements ILineItem, Comparable {

  private String medId;
  private String name;
  private AdType adType;
  private int bannerSize;
  int bannerRefreshInterval;
  private Network network;
  private String className;
  /**
   * Raw JSON text of the network "param" value; getServerExtras reparses it on each call.
   */
  private String params;
  private int priority;
  private String ecpmString;
  private float ecpm;
  private int ratio;
  private boolean headerBidding;
  int requestTimeOut;
  int cacheTimeOut;
  int headerBiddingTimeOut;
  private int requestFreezeTime;
  private int requestErrorTime;
  private String requestTrackUrl;
  private String successTrackUrl;
  private String impTrackUrl;
  private String clickTrackUrl;
  private String description;
  AdUnit adUnit;

  private LineItem() {
  }

  public static LineItem fromJson(JSONObject json) {
    LineItem instance = new LineItem();

    // A null entry returns an item with every field at its Java default and no description.
    if (json != null) {
      instance.medId = json.optString("med_id");
      instance.name = json.optString("name");
      instance.adType = AdType.fromValue(json.optInt("ad_type"));
      instance.bannerSize = json.optInt("banner_size", 1);

      JSONObject networkJson = json.optJSONObject("network");
      if (networkJson != null) {
        instance.network = Network.fromId(networkJson.optInt("id"));
        instance.className = networkJson.optString("class");

        // A JSON object parameter is stored as its serialized text; a plain string is stored as is
        // and must itself be JSON for getServerExtras to read it.
        Object paramObj = networkJson.opt("param");
        if (paramObj != null) {
          instance.params = paramObj.toString();

          try {
            // header_bidding is read from the parameters, not the top-level entry. " 1 " trims to
            // 1 and enables it, "0" leaves it off, and a non-numeric value throws, is logged and
            // also leaves it off.
            Map<String, String> map = instance.getServerExtras();
            if (map.containsKey("header_bidding")) {
              String headerBiddingValue = map.get("header_bidding");
              if (!TextUtils.isEmpty(headerBiddingValue)) {
                instance.headerBidding = Integer.valueOf(headerBiddingValue.trim()) == 1;
              }
            }
          } catch (Exception | Error e) {
            e.printStackTrace();
          }
        }
      } else {
        instance.network = Network.UNKNOWN;
      }

      instance.priority = json.optInt("priority", 1);
      instance.ecpmString = json.optString("ecpm");
      // An empty or non-numeric "ecpm" counts as 0.
      instance.ecpm = (float) json.optDouble("ecpm", 0);
      instance.ratio = json.optInt("ratio");

      // Missing values give 0; otherwise the value is multiplied by 1000, so 30 becomes 30000.
      instance.requestFreezeTime = json.optInt("request_freeze_time") * 1000;
      instance.requestErrorTime = json.optInt("request_error_time") * 1000;
      JSONObject eventsJson = json.optJSONObject("events");
      if (eventsJson != null) {
        instance.requestTrackUrl = eventsJson.optString("request_track_url");
        instance.successTrackUrl = eventsJson.optString("success_track_url");
        instance.impTrackUrl = eventsJson.optString("imp_track_url");
        instance.clickTrackUrl = eventsJson.optString("click_track_url");
      }

      // Must run after network, priority, eCPM, ratio and params are set, since the description is
      // built from them.
      instance.updateDescription();
    }

    return instance;
  }

  /**
   * Params are left out for the two networks excluded by hasParams. For example, priority 2, eCPM
   * "1.5" and ratio 50 give the network's name followed by ": priority-2, eCPM-1.5, ratio-50",
   * then the params text when present.
   */
  private void updateDescription() {
    if (hasParams()) {
      description = network.getNetworkName() + ": priority-" + priority + ", eCPM-" + ecpmString + ", ratio-" + ratio + ", " + params;
    } else {
      description = network.getNetworkName() + ": priority-" + priority + ", eCPM-" + ecpmString + ", ratio-" + ratio;
    }
  }

  /**
   * Keeps the float, its text form and the description in step. The text takes Java's float form,
   * so setEcpm(2f) stores "2.0", which no longer equals a server value of "2" in equals.
   */
  public void setEcpm(float ecpmFloat) {
    this.ecpm = ecpmFloat;
    this.ecpmString = String.valueOf(this.ecpm);
    updateDescription();
  }

  /**
   * Copies every field except medId; references such as network and adUnit are shared, not
   * duplicated, and a null source leaves this item unchanged.
   */
  public void copyFrom(LineItem instance) {
    if (instance != null) {
      this.name = instance.name;
      this.adType = instance.adType;
      this.bannerSize = instance.bannerSize;
      this.bannerRefreshInterval = instance.bannerRefreshInterval;
      this.network = instance.network;
      this.className = instance.className;
      this.params = instance.params;
      this.priority = instance.priority;
      this.ecpmString = instance.ecpmString;
      this.ecpm = instance.ecpm;
      this.ratio = instance.ratio;
      this.headerBidding = instance.headerBidding;
      this.requestTimeOut = instance.requestTimeOut;
      this.cacheTimeOut = instance.cacheTimeOut;
      this.headerBiddingTimeOut = instance.headerBiddingTimeOut;
      this.requestFreezeTime = instance.requestFreezeTime;
      this.requestErrorTime = instance.requestErrorTime;
      this.requestTrackUrl = instance.requestTrackUrl;
      this.successTrackUrl = instance.successTrackUrl;
      this.impTrackUrl = instance.impTrackUrl;
      this.clickTrackUrl = instance.clickTrackUrl;
      this.description = instance.description;
      this.adUnit = instance.adUnit;
    }
  }

  public String getMedId() {
    return medId;
  }

  @Override
  public String getName() {
    return name;
  }

  public AdType getAdType() {
    return adType;
  }

  @Override
  public BannerAdSize getBannerAdSize() {
    return BannerAdSize.getSize(bannerSize);
  }

  @Override
  public int getBannerRefreshInterval() {
    return bannerRefreshInterval;
  }

  @Override
  public Network getNetwork() {
    return network;
  }

  public String getClassName() {
    return className;
  }

  /**
   * False only for the DSPMOB and CREATIVE networks, whose parameters are hidden from getParams
   * and the description.
   */
  private boolean hasParams() {
    return network != Network.DSPMOB && network != Network.CREATIVE;
  }

  /**
   * Returns "" for those two networks, though getServerExtras still reads the stored params for
   * them.
   */
  public String getParams() {
    return hasParams() ? params : "";
  }

  /**
   * Every value becomes a string via optString, so {"id":5} maps "id" to "5". If params is unset
   * or not valid JSON, the exception is logged and an empty map is returned.
   */
  @Override
  public Map<String, String> getServerExtras() {
    Map<String, String> map = new HashMap<>();
    try {
      JSONObject jsonObject = new JSONObject(params);
      Iterator iterator = jsonObject.keys();
      while (iterator.hasNext()) {
        String key = (String) iterator.next();
        String value = jsonObject.optString(key);
        map.put(key, value);
      }
    } catch (Exception | Error e) {
      e.printStackTrace();
    }
    return map;
  }

  @Override
  public int getPriority() {
    return priority;
  }

  @Override
  public float getEcpm() {
    return ecpm;
  }

  public int getRatio() {
    return ratio;
  }

  @Override
  public boolean isHeaderBidding() {
    return headerBidding;
  }

  @Override
  public int getRequestTimeOut() {
    return requestTimeOut;
  }

  public int getCacheTimeOut() {
    return cacheTimeOut;
  }

  @Override
  public int getHeaderBiddingTimeOut() {
    return headerBiddingTimeOut;
  }

  public int getRequestFreezeTime() {
    return requestFreezeTime;
  }

  public int getRequestErrorTime() {
    return requestErrorTime;
  }

  public String getRequestTrackUrl() {
    return requestTrackUrl;
  }

  public String getSuccessTrackUrl() {
    return successTrackUrl;
  }

  public String getImpTrackUrl() {
    return impTrackUrl;
  }

  public String getClickTrackUrl() {
    return clickTrackUrl;
  }

  public String getDescription() {
    return description;
  }

  public AdUnit getAdUnit() {
    return adUnit;
  }

  /**
   * adUnit must already be set by AdUnit.fromJson, or these two getters throw
   * NullPointerException; getAdTypeName below falls back to Unknown instead.
   */
  public String getAdUnitId() {
    return adUnit.adUnitId;
  }

  public String getAdUnitName() {
    return adUnit.adName;
  }


  public String getAdTypeName() {
    return (adUnit != null ? adUnit.getAdTypeName() : AdType.Unknown.getLabel());
  }

  /**
   * Availability depends only on the network: every network counts as available except the one
   * checked in isNetworkAvailable, which requires a specific app on the device.
   */
  public boolean isAvailable() {
    return isNetworkAvailable();
  }

  private boolean isNetworkAvailable() {
    if (network == Network.FACEBOOK) {
      return isAppInstalled(TorneRelAds.getDefault().getContext(), "com.facebook.katana");
    }
    return true;
  }

  /**
   * getPackageInfo throws when the package is not installed, leaving info null. An installed app
   * counts only if its enabled setting is anything other than COMPONENT_ENABLED_STATE_DISABLED.
   */
  private boolean isAppInstalled(Context context, String packageName) {
    PackageManager pm = context.getPackageManager();
    PackageInfo info = null;
    try {
      info = pm.getPackageInfo(packageName, 0);
    } catch (Exception e) {
    }
    return info != null && pm.getApplicationEnabledSetting(packageName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
  }

  @Override
  public int compareTo(@NonNull Object o) {
    return comparePriority((LineItem) o);
  }

  /**
   * Sorts by ascending priority number, then by descending eCPM within the same priority. With A
   * (priority 1, eCPM 0.5) and B (priority 1, eCPM 2.0), A.comparePriority(B) is 1, so B sorts
   * first; any priority-2 item sorts after both.
   */
  public int comparePriority(@NonNull LineItem other) {
    if (this.priority > other.priority) {
      return 1;
    } else if (this.priority < other.priority) {
      return -1;
    } else {
      if (this.ecpm > other.ecpm) {
        return -1;
      } else if (this.ecpm < other.ecpm) {
        return 1;
      } else {
        return 0;
      }
    }
  }

  public String toLogString() {
    return "name: " + name +
            ", network: " + network.toString() +
            ", params: " + getParams() +
            ((adType == AdType.Banner) ? (", bannerAdSize: " + BannerAdSize.getDesc(bannerSize)) : "") +
            ((adType == AdType.Banner) ? (", bannerAdRefreshInterval: " + bannerRefreshInterval) : "") +
            ", priority:" + priority +
            ", eCPM: " + ecpmString +
            ", ratio: " + ratio +
            ", isHeaderBidding: " + headerBidding;
  }

  /**
   * Compares configuration and timeouts but not medId, name, the eCPM float, tracking URLs,
   * description or adUnit. The eCPM text is compared only for items that are not header bidding.
   * Since headerBidding must also match, two header-bidding items with different eCPM strings are
   * equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null || obj.getClass() != LineItem.class) return false;
    LineItem instance = (LineItem) obj;
    boolean result = this.adType.equals(instance.adType) &&
            this.bannerSize == instance.bannerSize &&
            this.bannerRefreshInterval == instance.bannerRefreshInterval &&
            this.network == instance.network &&
            TextUtils.equals(this.className, instance.className) &&
            TextUtils.equals(this.params, instance.params) &&
            this.priority == instance.priority &&
            this.ratio == instance.ratio &&
            this.headerBidding == instance.headerBidding &&
            this.requestTimeOut == instance.requestTimeOut &&
            this.cacheTimeOut == instance.cacheTimeOut &&
            this.headerBiddingTimeOut == instance.headerBiddingTimeOut &&
            this.requestFreezeTime == instance.requestFreezeTime &&
            this.requestErrorTime == instance.requestErrorTime;


    if (!isHeaderBidding()) {
      result = result && this.ecpmString.equals(instance.ecpmString);
    }

    return result;
  }

}
