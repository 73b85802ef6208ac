/*
 * Holds how an ad unit loads its line items: how many at once, whether ordering favours time or
 * eCPM, and whether loading is serial, parallel or shuffled. Each value falls back to a default
 * when absent.
 */
package com.tornerel.ads.core.internal.adconfig;

import org.json.JSONObject;

public class MediationConfig {

  private int parallelCount = 1;
  private Priority priority = Priority.TIME;
  private LoadMode loadMode = LoadMode.SERIAL;

  MediationConfig() {
  }

  /**
   * A null object, which AdUnit passes for a missing or unparsable block, yields the defaults:
   * count 1, TIME, SERIAL. A missing parallel_count gives 1, but an explicit 0 is kept.
   */
  public static MediationConfig fromJson(JSONObject json) {
    MediationConfig instance = new MediationConfig();

    if (json != null) {
      instance.parallelCount = json.optInt("parallel_count", 1);
      instance.priority = Priority.fromValue(json.optInt("priority"));
      instance.loadMode = LoadMode.fromValue(json.optInt("load_mode"));
    }

    return instance;
  }

  public int getParallelCount() {
    return parallelCount;
  }

  public Priority getPriority() {
    return priority;
  }

  public LoadMode getLoadMode() {
    return loadMode;
  }

  /**
   * Compares only parallelCount and the priority value; loadMode is not part of equality.
   */
  @Override
  public boolean equals(Object obj) {
    boolean result = false;
    if (obj != null && obj.getClass() == MediationConfig.class) {
      MediationConfig instance = (MediationConfig) obj;
      result = this.parallelCount == instance.parallelCount &&
              this.priority.getValue() == instance.priority.getValue();
    }
    return result;
  }

  @Override
  public String toString() {
    return "loadMode is " + loadMode.name() + ", parallelCount is " + parallelCount + ", priority is " + priority.name();
  }

  public enum LoadMode {
    SERIAL,
    PARALLEL,
    SHUFFLE;

    /**
     * Codes 2 and 3 select PARALLEL and SHUFFLE; 1, 0 and any other code select SERIAL.
     */
    public static LoadMode fromValue(int v) {
      switch (v) {
        case 2:
          return PARALLEL;
        case 3:
          return SHUFFLE;
        default:
          return SERIAL;
      }
    }

    public String getDescription() {
      switch (this) {
        case SERIAL:
          return "Serial Mode";
        case PARALLEL:
          return "Parallel Mode";
        case SHUFFLE:
          return "Shuffle Mode";
        default:
          return "";
      }
    }
  }

  public enum Priority {
    TIME(1),
    ECPM(2);

    private int value;

    Priority(int v) {
      this.value = v;
    }

    /**
     * Code 2 selects ECPM; every other code, including a missing 0, selects TIME.
     */
    public static Priority fromValue(int v) {
      switch (v) {
        case 1:
          return TIME;
        case 2:
          return ECPM;
        default:
          return TIME;
      }
    }

    public int getValue() {
      return value;
    }
  }
}
