/*
 * Holds endpoint lists and reporting settings parsed from server configuration: host, track, crash
 * and event URLs, a refresh interval and an event-report flag. An instance is built either by
 * parsing JSON, where each list keeps only non-empty entries, or by createDefault, which seeds
 * each list with a built-in address. The URL getters return the first list entry, or a built-in
 * default when the list is empty.
 */
package com.tornerel.ads.core.internal.adconfig;

import android.text.TextUtils;

import com.tornerel.ads.core.api.TorneRelAds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerConfig {

  private List<String> hostList = new ArrayList<>();
  private List<String> trackList = new ArrayList<>();
  private List<String> crashList = new ArrayList<>();
  private List<String> eventList = new ArrayList<>();
  private long refreshInterval = 15 * 60 * 1000;  // ms
  private int eventReport = 0;

  private ServerConfig() {
  }

  /**
   * Returns null instead of throwing when the text is null or not valid JSON; the error is logged.
   */
  public static ServerConfig fromString(String jsonStr) {
    try {
      JSONObject jsonObject = new JSONObject(jsonStr);
      return fromJson(jsonObject);
    } catch (Exception | Error e) {
      e.printStackTrace();
    }

    return null;
  }

  public static ServerConfig fromJson(JSONObject json) {
    ServerConfig instance = new ServerConfig();

    // A null object yields empty lists, an interval of 900000 ms and event reporting off, so the
    // URL getters then return the built-in defaults.
    if (json != null) {
      JSONArray hostJsonArray = json.optJSONArray("host_list");
      if (hostJsonArray != null) {
        int length = hostJsonArray.length();
        for (int i = 0; i < length; i++) {
          String url = hostJsonArray.optString(i);
          if (!TextUtils.isEmpty(url)) {
            instance.hostList.add(url);
          }
        }
      }

      JSONArray trackJsonArray = json.optJSONArray("track_list");
      if (trackJsonArray != null) {
        int length = trackJsonArray.length();
        for (int i = 0; i < length; i++) {
          String url = trackJsonArray.optString(i);
          if (!TextUtils.isEmpty(url)) {
            instance.trackList.add(url);
          }
        }
      }

      JSONArray crashJsonArray = json.optJSONArray("crash_list");
      if (crashJsonArray != null) {
        int length = crashJsonArray.length();
        for (int i = 0; i < length; i++) {
          String url = crashJsonArray.optString(i);
          if (!TextUtils.isEmpty(url)) {
            instance.crashList.add(url);
          }
        }
      }

      JSONArray eventJsonArray = json.optJSONArray("event_list");
      if (eventJsonArray != null) {
        int length = eventJsonArray.length();
        for (int i = 0; i < length; i++) {
          String url = eventJsonArray.optString(i);
          if (!TextUtils.isEmpty(url)) {
            instance.eventList.add(url);
          }
        }
      }

      // refresh_interval is read in seconds and stored in milliseconds: the default 900 gives
      // 900000, and 60 gives 60000.
      instance.refreshInterval = json.optLong("refresh_interval", 15 * 60) * 1000;
      // Only a value of 1 turns event reporting on (see isEventReport).
      instance.eventReport = json.optInt("event_report", 0);
    }

    return instance;
  }

  public long getRefreshInterval() {
    return refreshInterval;
  }

  public String getHostUrl() {
    return firstOrDefault(hostList, getServerHost());
  }

  public String getEventUrl() {
    return firstOrDefault(eventList, getDefaultEventUrl());
  }

  public String getTrackUrl() {
    return firstOrDefault(trackList, getDefaultTrackUrl());
  }

  /**
   * Only the first entry is ever used. Because parsing drops empty entries, the fallback applies
   * when the list is empty or the reference is null.
   */
  private String firstOrDefault(List<String> list, String def) {
    String url = (list != null && !list.isEmpty()) ? list.get(0) : null;
    if (!TextUtils.isEmpty(url)) {
      return url;
    } else {
      return def;
    }
  }

  public boolean isEventReport() {
    return eventReport == 1;
  }

  @Override
  public String toString() {
    return "host_list is " + hostList + ", track_list is "
            + trackList + ", crash_list is " + crashList
            + ", event_list is " + eventList
            + ", refresh_interval is " + refreshInterval
            + ", event_report is " + eventReport;
  }

  /**
   * Default value
   */
  private static String getServerHost() {
    // A non-empty test server address replaces the built-in host, both in parsed configs without a
    // host_list and in the default config.
    String testServer = TorneRelAds.getTestServer();
    if (!TextUtils.isEmpty(testServer)) {
      return testServer;
    }
    return "http://api.ads-host.example/";
  }

  /**
   * Seeds each list with one default address; the interval and event reporting keep their field
   * defaults.
   */
  public static ServerConfig createDefault() {
    ServerConfig instance = new ServerConfig();
    instance.hostList.add(getServerHost());
    instance.eventList.add(getDefaultEventUrl());
    instance.crashList.add(getDefaultCrashUrl());
    instance.trackList.add(getDefaultTrackUrl());
    return instance;
  }

  private static String getDefaultEventUrl() {
    return "http://event.ads-host.example/";
  }

  private static String getDefaultCrashUrl() {
    return "http://event.ads-host.example/v1/crash/crash/";
  }

  private static String getDefaultTrackUrl() {
    return "http://track.ads-host.example/";
  }

}
