/*
 * Builds one ad placement's settings from a server JSON object. The "ad_property" block supplies
 * name, id, type, mediation mode, timeouts, tracking URLs, refresh and reward settings, and the
 * "line_items" array yields one LineItem per network entry. While parsing, each line item gets the
 * unit's timeouts and refresh time plus a back reference to the unit, and is handed to
 * LineItemManager. Callers then ask the unit which line items are available now and how many to
 * load at once.
 */
package com.tornerel.ads.core.internal.adconfig;

import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.internal.loader.LineItemManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUnit {

  private AdType adType;
  private MediationConfig mediation;
  private int requestTimeout;
  private int cacheTimeout;
  private int headerBiddingTimeout;
  private int requestFreezeTime;
  private int requestErrorTime;
  private String requestTrackUrl;
  private String successTrackUrl;
  private String impTrackUrl;
  private String clickTrackUrl;
  private int adRefreshTime;
  private boolean priorityUseCache;
  private int rewardNum;
  private String rewardItem;
  private boolean rewardApplyAllNetworks;

  /**
   * Package-visible so LineItem can read the id and name of its owning unit directly.
   */
  String adName = "";
  String adUnitId = "";
  private List<LineItem> lineItems = new ArrayList<>();
  private boolean enabled = true;

  private AdUnit() {
  }

  /**
   * Creates a placeholder unit known only by id. It has type Unknown, default mediation (serial,
   * one at a time, time priority) and no line items, and its numeric settings stay 0.
   */
  public static AdUnit fromAdUnitId(String adUnitId) {
    AdUnit instance = new AdUnit();
    instance.adUnitId = adUnitId;
    instance.adType = AdType.Unknown;
    instance.mediation = new MediationConfig();
    return instance;
  }

  public static AdUnit fromJson(JSONObject json) {
    AdUnit instance = new AdUnit();
    // Every unit-level field is set only inside this block; without "ad_property" the unit keeps
    // an empty name and id and has no type or mediation object.
    JSONObject adPropertyJson = json.optJSONObject("ad_property");
    if (adPropertyJson != null) {
      instance.adName = adPropertyJson.optString("ad_name");
      instance.adUnitId = adPropertyJson.optString("ad_id");
      instance.adType = AdType.fromValue(adPropertyJson.optInt("ad_type"));

      // The mediation block may arrive as a nested object or as a string holding JSON. A string
      // that fails to parse is logged and, like an absent block, yields MediationConfig defaults.
      Object mediationObj = adPropertyJson.opt("mediation");
      JSONObject mediationJsonObject = null;
      if (mediationObj instanceof String) {
        try {
          mediationJsonObject = new JSONObject((String) mediationObj);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if (mediationObj instanceof JSONObject) {
        mediationJsonObject = (JSONObject) mediationObj;
      }
      instance.mediation = MediationConfig.fromJson(mediationJsonObject);

      // These values are multiplied by 1000, so the default request_timeout of 15 becomes 15000
      // and cache_timeout 1800 becomes 1800000. header_bidding_timeout is taken as given, with a
      // default of 1000.
      instance.requestTimeout = adPropertyJson.optInt("request_timeout", 15) * 1000;
      instance.cacheTimeout = adPropertyJson.optInt("cache_timeout", 1800) * 1000;
      instance.headerBiddingTimeout = adPropertyJson.optInt("header_bidding_timeout", 1000);
      instance.requestFreezeTime = adPropertyJson.optInt("request_freeze_time", 30) * 1000;
      instance.requestErrorTime = adPropertyJson.optInt("request_error_time", 0) * 1000;
      JSONObject eventsJson = adPropertyJson.optJSONObject("events");
      if (eventsJson != null) {
        instance.requestTrackUrl = eventsJson.optString("request_track_url");
        instance.successTrackUrl = eventsJson.optString("success_track_url");
        instance.impTrackUrl = eventsJson.optString("imp_track_url");
        instance.clickTrackUrl = eventsJson.optString("click_track_url");
      }
      // Zero, the default, turns auto refresh off (see isAutoRefresh); a value of 30 becomes
      // 30000.
      instance.adRefreshTime = adPropertyJson.optInt("ad_refresh_time", 0) * 1000;
      // Cache preference is on when the key is missing (default 1) and off for any value other
      // than 1.
      instance.priorityUseCache = adPropertyJson.optInt("ad_proiority_use_cache", 1) == 1;

      instance.rewardNum = adPropertyJson.optInt("ad_reward_num", 1);
      instance.rewardItem = adPropertyJson.optString("ad_reward_item", "Reward");
      // Only an explicit 1 enables this; a missing key or any other value leaves it false.
      instance.rewardApplyAllNetworks = adPropertyJson.optInt("ad_reward_apply_all_networks", 0) == 1;
    }

    JSONArray lineItemsArray = json.optJSONArray("line_items");
    if (lineItemsArray != null) {
      for (int i = 0; i < lineItemsArray.length(); i++) {
        // An entry that is not a JSON object reaches LineItem.fromJson as null and still produces
        // a LineItem with default fields, which is added like the rest.
        LineItem lineItem = LineItem.fromJson(lineItemsArray.optJSONObject(i));
        // Unit-level timeouts and refresh time overwrite the line item's values, so every line
        // item of one unit shares them. The back reference lets LineItem report the unit's id,
        // name and type.
        lineItem.requestTimeOut = instance.requestTimeout;
        lineItem.cacheTimeOut = instance.cacheTimeout;
        lineItem.headerBiddingTimeOut = instance.headerBiddingTimeout;
        lineItem.bannerRefreshInterval = instance.adRefreshTime;
        lineItem.adUnit = instance;
        instance.lineItems.add(lineItem);
        LineItemManager.putLineItem(lineItem);
      }
    }

    return instance;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public String getAdName() {
    return adName;
  }

  public String getAdUnitId() {
    return adUnitId;
  }

  public AdType getAdType() {
    return adType;
  }

  public String getAdTypeName() {
    return adType.getLabel();
  }

  /**
   * Serial loading always returns 1. Parallel and shuffle return the configured count with 0
   * mapped to 1, so parallel_count 3 gives 3 and an explicit 0 gives 1.
   */
  public int getParallelCount() {
    if (getLoadMode() == MediationConfig.LoadMode.SERIAL) {
      return 1;
    } else {
      int parallelCount = mediation.getParallelCount();
      return parallelCount == 0 ? 1 : parallelCount;
    }
  }

  public MediationConfig.Priority getPriority() {
    return mediation.getPriority();
  }

  public MediationConfig.LoadMode getLoadMode() {
    return mediation.getLoadMode();
  }

  public int getHeaderBiddingTimeOut() {
    return headerBiddingTimeout;
  }

  public String getRequestTrackUrl() {
    return requestTrackUrl;
  }

  public String getSuccessTrackUrl() {
    return successTrackUrl;
  }

  /**
   * Builds a new filtered list on each call and keeps configuration order; availability is
   * rechecked every time, so results can differ between calls.
   */
  public List<LineItem> getAvailableLineItems() {
    List<LineItem> lineItems = new ArrayList<>();
    for (LineItem lineItem : this.lineItems) {
      if (lineItem.isAvailable()) {
        lineItems.add(lineItem);
      }
    }

    return lineItems;
  }

  public boolean hasAvailableLineItems() {
    return !getAvailableLineItems().isEmpty();
  }

  public boolean isAutoRefresh() {
    return adRefreshTime > 0;
  }

  public int getAdRefreshTime() {
    return adRefreshTime;
  }

  public boolean isPriorityUseCache() {
    return priorityUseCache;
  }

  public boolean isRewardApplyAllNetworks() {
    return rewardApplyAllNetworks;
  }

  /**
   * Returns a new object on each call, built from the parsed name and count, which default to
   * "Reward" and 1.
   */
  public RewardedVideoAd.RewardItem getRewardItem() {
    return new RewardedVideoAd.RewardItem(rewardItem, rewardNum);
  }

  @Override
  public String toString() {
    String lineItemString = "";
    for (LineItem lineItem : lineItems) {
      lineItemString += "\n" + ", lineItem is " + lineItem.toLogString();
    }
    return "name is " + adName + "adUnitId is " + adUnitId + ", adType is " + getAdTypeName() + ", mediation is " + mediation.toString() + ", requestTimeOut is " + requestTimeout + ", cacheTimeOut is " + cacheTimeout + ", headerBiddingTimeOut is " + headerBiddingTimeout + ", lineItemList is:" + lineItemString;
  }

  /**
   * Two units match when id, type, mediation, the three timeouts and the line items (pairwise, in
   * the same order) are equal; name, tracking URLs and reward fields are ignored. Any exception
   * during the comparison, for example from a null mediation, is logged and counts as not equal.
   */
  @Override
  public boolean equals(Object obj) {
    try {
      if (obj == null || obj.getClass() != AdUnit.class) return false;
      AdUnit instance = (AdUnit) obj;
      boolean result = this.adUnitId.equals(instance.adUnitId) &&
              this.adType == instance.adType &&
              this.mediation.equals(instance.mediation) &&
              this.requestTimeout == instance.requestTimeout &&
              this.cacheTimeout == instance.cacheTimeout &&
              this.headerBiddingTimeout == instance.headerBiddingTimeout;
      if (!result) {
        return false;
      } else {
        if (lineItems.size() == instance.lineItems.size()) {
          for (int i = 0; i < lineItems.size(); i++) {
            if (!lineItems.get(i).equals(instance.lineItems.get(i))) {
              return false;
            }
          }
        } else {
          return false;
        }

      }
      return true;
    } catch (Exception | Error e) {
      e.printStackTrace();
    }
    return false;
  }
}
