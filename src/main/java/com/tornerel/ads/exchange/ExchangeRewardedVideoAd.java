/*
 * Loads one incentivized video ad from an exchange request, caches its video file, and later plays
 * it in VastActivity while passing playback events on to the app's listener. load() sends the HTTP
 * request, and the body is first tried as VAST XML. If that throws, the body is tried as JSON
 * whose "video" object becomes the creative. Either path ends in cacheVideo, whose callback sets
 * ready and reports a load, or in notifyAdFailedToLoad. show() registers an internal listener
 * under the vastData string and starts the activity, and that listener clears ready on close so
 * the next load() can proceed.
 */
package com.tornerel.ads.exchange;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tornerel.ads.exchange.error.AdErrorFactory;
import com.tornerel.ads.exchange.http.HttpRequester;
import com.tornerel.ads.exchange.network.request.AdRequestBuilder;
import com.tornerel.ads.exchange.util.ExchangeLogUtil;
import com.tornerel.ads.exchange.inner.creative.AdCreative;
import com.tornerel.ads.exchange.inner.vast.AdCallbackManager;
import com.tornerel.ads.exchange.inner.vast.VastActivity;
import com.tornerel.ads.exchange.inner.vast.VastCache;
import com.tornerel.ads.exchange.inner.vast.cache.VideoCacher;
import com.tornerel.ads.exchange.inner.vast.model.VastAd;
import com.tornerel.ads.exchange.inner.vast.model.VastParser;

import java.util.ArrayList;

import org.json.JSONObject;

public class ExchangeRewardedVideoAd {
  private final String TAG = "ExchangeRewardedVideoAd";
  /**
   * Passed unchanged to the request builder, and 1 unless setOrientation is called.
   */
  private int orientation = 1;
  private float bidFloor;
  private Handler mainHandler;
  /**
   * Set only by a successful video cache, and cleared by a failed cache or by the ad closing;
   * while it is true, load() does nothing.
   */
  private boolean ready;
  private boolean loading;
  private boolean destroyed;
  private Context context;
  private ExchangeRewardedVideoAdListener listener;
  /**
   * Holds either the raw VAST body or, for JSON, the text of the "video" object. It is the payload
   * given to VastActivity and also the key the internal listener is registered under in
   * AdCallbackManager.
   */
  private String vastData;
  /**
   * Tells VastActivity whether vastData holds VAST XML or the JSON creative.
   */
  private boolean isVastFormat;
  private boolean showing;
  /**
   * Created on the first show() and reused by every later show().
   */
  private ExchangeRewardedVideoAdListener internalListener;
  private AdCreative videoResponse;

  public ExchangeRewardedVideoAd(Context context) {
    this.context = context;
    mainHandler = new Handler(Looper.getMainLooper());
  }

  public void setBidFloor(float floor) {
    this.bidFloor = floor;
  }

  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  public void setListener(ExchangeRewardedVideoAdListener listener) {
    this.listener = listener;
  }

  /**
   * Returns at once while a load is pending, after destroy(), or while a cached ad is still ready.
   * loading stays true until a failure or the cache callback resets it.
   */
  public void load() {
    if (loading || destroyed || ready) {
      return;
    }
    loading = true;
    ExchangeLogUtil.log(TAG, "loadAd");
    // Asks for a 320 by 480 slot with the placement type "incent".
    String request = AdRequestBuilder.buildUrlWithOrientation(
        context,
        320,
        480,
        bidFloor,
        "incent",
        orientation);
    ExchangeLogUtil.log(TAG, "request is " + request);
    HttpRequester.request(request, AdRequestBuilder.getHeaders(),
        new HttpRequester.HttpCallback() {
          @Override
          public void onSuccess(String data) {
            try {
              // A throw from VAST parsing in handleVastResponse lands in the catch below, which
              // retries the same body as JSON.
              if (!TextUtils.isEmpty(data)) {
                // Vast Response
                handleVastResponse(data);
              } else {
                notifyAdFailedToLoad(ExchangeAdError.noFill("No Fill"));
              }
            } catch (Exception e) {
              ExchangeLogUtil.log(TAG, "vast exception: " + e.toString());
              try {
                // A body that is not JSON, or a type 0 body with no "video" object (a null reaches
                // toString()), ends in the outer catch as "Parse Response Failed".
                JSONObject response = new JSONObject(data);
                // optInt gives 0 when "response_type" is missing, so JSON without that key is
                // handled as the video format.
                int type = response.optInt("response_type");
                if (type == 0) {
                  // Json Response
                  ExchangeLogUtil.log(TAG, "Response Is Json");
                  JSONObject videoResponse = response.optJSONObject("video");
                  vastData = videoResponse.toString();
                  isVastFormat = false;
                  handleVideoResponse(videoResponse);
                } else if (type == 1) {
                  // Vast Response
                  isVastFormat = true;
                }
                // The body did not parse as VAST above, so any type but 0 leaves no ad to load.
                if (type != 0) {
                  notifyAdFailedToLoad(ExchangeAdError.internalError("Unsupported Response Type"));
                }
              } catch (Exception | Error e2) {
                e2.printStackTrace();
                notifyAdFailedToLoad(ExchangeAdError.internalError("Parse Response Failed"));
              }
            }
          }

          @Override
          public void onFail(int errorCode) {
            loading = false;
            notifyAdFailedToLoad(AdErrorFactory.fromCode(errorCode));
          }
        });
  }

  /**
   * Does nothing unless an ad is ready and none is showing. ready stays true during playback, so
   * load() stays blocked until onAdClosed clears it.
   */
  public void show() {
    if (showing) {
      return;
    }
    if (ready) {
      showing = true;
      if (internalListener == null) {
        // The load-side callbacks are empty here because loading is over; the playback callbacks
        // forward to the app listener through the posting helpers.
        internalListener = new ExchangeRewardedVideoAdListener() {
          @Override
          public void onAdLoaded() {
          }

          @Override
          public void onAdShown() {
            notifyAdShown();
          }

          @Override
          public void onAdClicked() {
            notifyAdClicked();
          }

          @Override
          public void onAdClosed() {
            // These are reset before notifying, so the closed callback can call load() again.
            showing = false;
            ready = false;
            notifyAdClosed();
          }

          @Override
          public void onAdFailedToLoad(ExchangeAdError error) {
          }

          @Override
          public void onVideoStart() {
            notifyVideoStart();
          }

          @Override
          public void onVideoCompleted() {
            notifyVideoCompleted();
          }

          @Override
          public void onRewarded(RewardItem item) {
            notifyRewarded(item);
          }
        };
      }
      ExchangeLogUtil.log(TAG, "start VastActivity");
      // The listener is keyed by the same vastData string that is handed to VastActivity on the
      // next line.
      AdCallbackManager.getInstance().registerListener(vastData, internalListener);
      VastActivity.start(context, vastData, isVastFormat);
    }
  }

  public boolean isReady() {
    return ready;
  }

  /**
   * Each notify helper posts to the main looper, so app callbacks run on the main thread whichever
   * thread the HTTP, cache or activity callback came from. The listener null check is made when
   * posting, not when the runnable runs.
   */
  private void notifyAdLoaded() {
    if (listener != null) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          listener.onAdLoaded();
        }
      });
    }
  }

  private void notifyAdShown() {
    if (listener != null) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          listener.onAdShown();
        }
      });
    }
  }

  private void notifyAdClicked() {
    if (listener != null) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          listener.onAdClicked();
        }
      });
    }
  }

  private void notifyAdClosed() {
    if (listener != null) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          listener.onAdClosed();
        }
      });
    }
  }

  private void notifyAdFailedToLoad(ExchangeAdError error) {
    // Every failure ends the load, so load() can be called again.
    loading = false;
    if (listener != null) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          listener.onAdFailedToLoad(error);
        }
      });
    }
  }

  private void notifyVideoStart() {
    if (listener != null) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          listener.onVideoStart();
        }
      });
    }
  }

  private void notifyVideoCompleted() {
    if (listener != null) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          listener.onVideoCompleted();
        }
      });
    }
  }

  private void notifyRewarded(final RewardItem reward) {
    if (listener != null) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          listener.onRewarded(reward);
        }
      });
    }
  }

  /**
   * Accepts the creative only if it has a video URL, which is then downloaded through cacheVideo.
   * A parse exception is reported here and never reaches load()'s JSON fallback.
   */
  private void handleVideoResponse(JSONObject response) {
    ExchangeLogUtil.log(TAG, "parse VideoResponse");
    try {
      AdCreative adCreative = AdCreative.fromJson(response);
      if (adCreative.hasVideoUrl()) {
        ExchangeLogUtil.log(TAG, "VideoResponse Is Valid");
        videoResponse = adCreative;
        cacheVideo(videoResponse.videoUrl);
      } else {
        ExchangeLogUtil.log(TAG, "VideoResponse Is InValid");
        notifyAdFailedToLoad(ExchangeAdError.internalError("VideoResponse Is InValid"));
      }
    } catch (Exception e) {
      e.printStackTrace();
      notifyAdFailedToLoad(ExchangeAdError.internalError("Parse VideoResponse Failed"));
    }
  }

  private void cacheVideo(String url) {
    ExchangeLogUtil.log(TAG, "cache Video: " + url);
    // ready is set before notifyAdLoaded posts, so isReady() is already true when the app's
    // onAdLoaded runs. loading is cleared after either outcome, which makes this the normal end of
    // a successful load.
    VideoCacher.cache(context, url, new VideoCacher.CacheCallback() {
      @Override
      public void onComplete(boolean success) {
        if (success) {
          ExchangeLogUtil.log(TAG, "cache Video success");
          ready = true;
          notifyAdLoaded();
        } else {
          ExchangeLogUtil.log(TAG, "cache Video fail");
          ready = false;
          notifyAdFailedToLoad(ExchangeAdError.internalError("Video Download Failed"));
        }
        loading = false;
      }
    });
  }

  private void handleVastResponse(String data) {
    // The raw response body is the VastCache key, so an identical body reuses the earlier parsed
    // ad instead of parsing again.
    VastAd vastAd = VastCache.getInstance().get(data);
    if (vastAd == null) {
      VastParser vastParser = new VastParser(data, 1.0, 200, context);
      vastAd = vastParser.parse(data, new ArrayList<>());
    }
    // Only an ad with a media URL is cached and downloaded, but vastData and isVastFormat are set
    // for any parsed ad. For example, a body that parses with an empty media URL is not cached,
    // still sets vastData, reports "VAST Media File is not video" below and leaves ready false.
    if (vastAd != null) {
      if (!TextUtils.isEmpty(vastAd.getMediaUrl())) {
        VastCache.getInstance().put(data, vastAd);
        cacheVideo(vastAd.getMediaUrl());
      }
      isVastFormat = true;
      vastData = data;
    }
    if (vastAd == null) {
      notifyAdFailedToLoad(ExchangeAdError.internalError("VAST is Null"));
      return;
    }
    if (TextUtils.isEmpty(vastAd.getMediaUrl())) {
      notifyAdFailedToLoad(ExchangeAdError.internalError("VAST Media File is not video"));
    }
  }

  /**
   * Only blocks future load() calls; show() and a load already in flight do not check this flag.
   */
  public void destroy() {
    this.destroyed = true;
  }

  /**
   * Immutable reward passed to onRewarded. For example, new RewardItem("coins", 5) prints as
   * "RewardItem type is coins, amount is 5".
   */
  public static class RewardItem {
    private String type;
    private int amount;

    public RewardItem(String type, int amount) {
      this.type = type;
      this.amount = amount;
    }

    public String getType() {
      return type;
    }

    public int getAmount() {
      return amount;
    }

    @Override
    public String toString() {
      return "RewardItem type is " + type + ", amount is " + amount;
    }
  }
}
