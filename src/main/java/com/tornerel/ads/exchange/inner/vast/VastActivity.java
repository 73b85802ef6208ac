/*
 * Plays a cached video ad full screen and reports tracking URLs as playback reaches each
 * milestone. The ad is either a VAST ad looked up from VastCache by the launch string or a plain
 * creative parsed from that string. onCreate resolves the ad and its local file path, builds the
 * views and reports the impression. The VideoView's prepared listener starts a timer that updates
 * the countdown once a second and fires the quartile trackers; the completion listener reveals the
 * close button and the optional end card. Boolean flags are set before each report, so start,
 * quartiles, complete and mute each fire at most once per activity instance.
 */
package com.tornerel.ads.exchange.inner.vast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.tornerel.ads.exchange.R;
import com.tornerel.ads.exchange.util.ExchangeLogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tornerel.ads.exchange.inner.creative.AdCreative;
import com.tornerel.ads.exchange.inner.url.UrlAction;
import com.tornerel.ads.exchange.inner.url.UrlHandler;
import com.tornerel.ads.exchange.inner.vast.util.VastFileUtil;
import com.tornerel.ads.exchange.inner.vast.model.EventTracker;
import com.tornerel.ads.exchange.inner.vast.model.ProgressTracker;
import com.tornerel.ads.exchange.inner.vast.model.TrackingUrl;
import com.tornerel.ads.exchange.inner.vast.model.VastAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VastActivity extends Activity {
	private final String logTag = "VastActivity";
	/**
	 * Once onCreate succeeds, exactly one of these two holds the ad, chosen by isVast; the other
	 * stays null.
	 */
	private VastAd vastAd;
	private AdCreative videoResponse;
	private boolean isVast;
	private String diskPath;
	private String videoString;
	/**
	 * Millisecond position saved by onPause (current minus 2000, floored at 0) and read by
	 * onPrepared; it is set to -1 after the seek, so a later prepare plays instead of seeking
	 * again.
	 */
	private int seekPosition;
	private VideoView videoView;
	private RoundProgressBar progressBar;
	private TextView timeText;
	private ImageView muteButton;
	private ImageView closeButton;
	/**
	 * Set on completion; it makes togglePlayback resume instead of start, stops the timer's UI
	 * updates and makes onPause finish the activity.
	 */
	private boolean playbackCompleted;
	/**
	 * Each Tracked flag is set before its report, because timer ticks and repeated onPrepared
	 * calls revisit the same checks.
	 */
	private boolean firstQuartileTracked;
	private boolean midpointTracked;
	private boolean thirdQuartileTracked;
	private boolean completeTracked;
	private boolean startTracked;
	private boolean muteTracked;
	private MediaPlayer mediaPlayer;
	private Timer progressTimer;
	private TimerTask progressTask;
	private ImageView endCoverView;
	/**
	 * True only after the end card bitmap arrives, and completion shows the end cover only then;
	 * it stays false for VAST ads, whose end card is never loaded here.
	 */
	private boolean endCoverLoaded;

	/**
	 * The raw ad string is both the VastCache key for VAST ads and the id passed to every
	 * AdCallbackManager notification; NEW_TASK lets the caller pass a non-Activity context.
	 */
	public static void start(Context context, String videoResponseString, boolean isVast) {
		Intent intent = new Intent(context, VastActivity.class);
		intent.putExtra("video_string", videoResponseString);
		intent.putExtra("is_vast", isVast);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExchangeLogUtil.debug(logTag, "onCreate");
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		isVast = intent.getBooleanExtra("is_vast", false);
		videoString = intent.getStringExtra("video_string");
		// A VAST ad must already be in VastCache under this string, while a plain creative is
		// parsed from the string itself; if either is missing, the activity finishes before any
		// view is set up.
		if (isVast) {
			vastAd = VastCache.getInstance().getVastAd(videoString);
			if (vastAd == null) {
				finish();
				return;
			}
		} else {
			ExchangeLogUtil.debug(logTag, "is Video Response");
			videoResponse = AdCreative.parse(videoString);
			if (videoResponse == null) {
				ExchangeLogUtil.debug(logTag, "Video Response Is Null");
				finish();
				return;
			}
		}

		// The video plays from a local file path derived from the media URL, not from the network
		// URL.
		diskPath = VastFileUtil.getDiskPath(isVast ? vastAd.getMediaUrl() : videoResponse.videoUrl);
		ExchangeLogUtil.debug(logTag, "diskPath is " + diskPath);

		// setupViews needs the ad resolved above, because the end card and the click handling both
		// read from it.
		setContentView(R.layout.activity_tornerel_ads_exchange_vast);
		initState();
		setupViews();
		AdCallbackManager.getInstance().notifyAdShown(videoString);
		ExchangeLogUtil.debug(logTag, "report Impression Tracker");
		// The impression is reported during onCreate, before the video is prepared, so it is sent
		// even if playback later fails.
		TrackerReporter.report(this, isVast
				? toUrlList(vastAd.getImpressionTrackers())
				: videoResponse.impTrackers);

	}


	private void initState() {
		if (isVast) {
		} else {
		}
	}


	/**
	 * The mute button and the controls are found first because the prepared and completion
	 * listeners read muteButton, progressBar, timeText and closeButton; setVideoPath at the end of
	 * setupVideoPlayer is what starts preparation.
	 */
	private void setupViews() {
		setupMuteButton();
		setupControls();
		setupVideoPlayer();
		setupEndCard();
	}

	/**
	 * Only plain creatives load an end card. The image is fetched asynchronously and only the
	 * success callback sets endCoverLoaded, so a failed or slow load leaves the end cover hidden
	 * at completion.
	 */
	private void setupEndCard() {
		endCoverView = findViewById(R.id.imageView_endCover);
		if (!isVast) {
			ExchangeLogUtil.debug(logTag, "download VideoResponse EndCard Image");
			ImageLoader.getInstance().loadImage(videoResponse.endCardUrl, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					ExchangeLogUtil.debug(logTag, "download VideoResponse EndCard Image Started");
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					ExchangeLogUtil.debug(logTag, "download VideoResponse EndCard Image Failed");
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					ExchangeLogUtil.debug(logTag, "download VideoResponse EndCard Image Success");
					endCoverLoaded = true;
					endCoverView.setImageBitmap(loadedImage);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					ExchangeLogUtil.debug(logTag, "download VideoResponse EndCard Image Cancelled");
				}
			});
		}
	}

	/**
	 * The selected state means sound on, since onPrepared mutes the player unless the button is
	 * selected. A tap while unselected sets volume 1. A tap while selected mutes again, and the
	 * first such mute of a plain creative reports its pause trackers. Taps before onPrepared do
	 * nothing because mediaPlayer is still null.
	 */
	private void setupMuteButton() {
		muteButton = findViewById(R.id.imageView_mute);
		muteButton.setSelected(false); //默认是静音
		muteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer != null) {
					if (muteButton.isSelected()) {
						muteButton.setSelected(false);
						mediaPlayer.setVolume(0, 0);
						if (!muteTracked) {
							muteTracked = true;
							if (!isVast) {
								ExchangeLogUtil.debug(logTag, "report Mute Event Tracker");
								TrackerReporter.report(VastActivity.this, videoResponse.findPauseTrackers());
							}
						}
					} else {
						muteButton.setSelected(true);
						mediaPlayer.setVolume(1, 1);
					}
				}
			}
		});
	}

	private void setupControls() {
		progressBar = findViewById(R.id.roundProgressBar);
		progressBar.setRoundWidth(6);
		progressBar.setCircleColor(0xFF333333);
		progressBar.setCircleProgressColor(0xFFFFFFFF);
		progressBar.setStyle(0);
		progressBar.setTextIsDisplayable(false);
		timeText = findViewById(R.id.textView_time);
		closeButton = findViewById(R.id.imageview_close);
		// Closing only finishes the activity; the close callback and close trackers are sent from
		// onDestroy.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void pauseVideo() {
		videoView.pause();
	}

	/**
	 * After completion, stopPlayback has released the player, so resume is used to reopen the
	 * video; otherwise start plays the prepared one.
	 */
	private void togglePlayback() {
		if (playbackCompleted) {
			playbackCompleted = false;
			videoView.resume();
		} else {
			videoView.start();
		}
	}

	private void setupVideoPlayer() {
		videoView = findViewById(R.id.videoView);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(final MediaPlayer mp) {
				mediaPlayer = mp;
				if (!muteButton.isSelected()) {
					mediaPlayer.setVolume(0, 0);
				}
				// After a restored seek, playback starts only once the seek completes, through
				// togglePlayback.
				mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						ExchangeLogUtil.debug(logTag, "seekComplete");
						togglePlayback();
					}
				});
				ExchangeLogUtil.debug(logTag, "onPrepared, duration: " + mp.getDuration());
				// The progress timer, start callback and start trackers run only on the first
				// prepare, so a second prepare cannot create a second timer.
				if (!startTracked) {
					startTracked = true;
					startProgressTimer();
					AdCallbackManager.getInstance().notifyVideoStart(videoString);
					if (!isVast) {
						ExchangeLogUtil.debug(logTag, "report Start Event Tracker");
						TrackerReporter.report(VastActivity.this, videoResponse.findStartTrackers());
					} else {
						TrackerReporter.report(VastActivity.this, collectTrackerUrls(vastAd.getStartTrackers()));
					}
				}
				if (seekPosition > 0) {// 前后台Activity切换导致重新onPrepared
					ExchangeLogUtil.debug(logTag, "seekTo: " + seekPosition);
					videoView.seekTo(seekPosition);
					seekPosition = -1;
				} else {
					togglePlayback();
				}

			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				ExchangeLogUtil.debug(logTag, "onCompletion");
				// The flag is set first so the timer stops updating and togglePlayback knows to
				// resume; the close button becomes visible here, which is also what lets the back
				// key leave.
				playbackCompleted = true;
				videoView.seekTo(0);
				videoView.pause();
				videoView.stopPlayback();
				closeButton.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				timeText.setVisibility(View.GONE);
				if (endCoverLoaded) {
					endCoverView.setVisibility(View.VISIBLE);
				}
				if (!completeTracked) {
					completeTracked = true;
					// Completion, the reward (sent with no extra data) and the complete trackers
					// go out only on the first completion.
					AdCallbackManager.getInstance().notifyVideoCompleted(videoString);
					AdCallbackManager.getInstance().notifyRewarded(videoString, null);
					if (!isVast) {
						ExchangeLogUtil.debug(logTag, "report End Event Tracker");
						TrackerReporter.report(VastActivity.this, videoResponse.findCompleteTrackers());
					} else {
						TrackerReporter.report(VastActivity.this, toUrlList(vastAd.getCompleteTrackers()));
					}
				}
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				ExchangeLogUtil.debug(logTag, "onError: " + what + ", " + extra);
				finish();
				// Handled here, so the player neither shows its error dialog nor reports completion.
				return true;
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					return false;
				}
			});
		}
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch is taken from its down on, so that its up reaches this listener; only the
				// up opens the click URL and reports a click.
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return true;
				}
				// The click destination is the VAST click URL or the creative's url, and the same
				// string is then passed to TrackerReporter.
				new UrlHandler.Builder()
						.withSupportedUrlActions(UrlHandler.DEFAULT_URL_ACTIONS)
						.withResultActions(new UrlHandler.ResultActions() {
							@Override
							public void urlHandlingSucceeded(@NonNull String url, @NonNull UrlAction urlAction) {
							}

							@Override
							public void urlHandlingFailed(@NonNull String url, @NonNull UrlAction lastFailedUrlAction) {
							}
						})
						.build()
						.handleUrl(VastActivity.this,
								isVast
										? vastAd.getClickUrl()
										: videoResponse.url);
				AdCallbackManager.getInstance().notifyAdClicked(videoString);
				ExchangeLogUtil.debug(logTag, "report Click Tracker");
				TrackerReporter.report(VastActivity.this,
						isVast
								? vastAd.getClickUrl()
								: videoResponse.url);
				return false;
			}
		});
		videoView.setVideoPath(diskPath);
	}

	private void startProgressTimer() {
		// Durations are in milliseconds, so the bar and the label count whole seconds; a 30500 ms
		// video gives max 30 and shows 30.
		progressBar.setMax(videoView.getDuration() / 1000);
		timeText.setText(String.valueOf(videoView.getDuration() / 1000));
		progressTask = new TimerTask() {
			@Override
			public void run() {
				if (!playbackCompleted) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int currentPosition = videoView.getCurrentPosition();
							int duration = videoView.getDuration();
							// Remaining seconds round down: at 12400 ms of a 30000 ms video,
							// (30000 - 12400) / 1000 = 17.
							int leftSecond = (duration - currentPosition) / 1000;
							progressBar.setProgress(leftSecond);
							timeText.setText(String.valueOf(leftSecond));
							// The branches test the highest quartile first, so each tick reports
							// at most one quartile; with a 30000 ms duration, position 16000 gives
							// 0.533 and lands in the midpoint branch.
							float percent = (float) currentPosition / (float) duration;
							if (percent >= 3f / 4f) {
								if (!thirdQuartileTracked) {
									ExchangeLogUtil.debug(logTag, "report ThirdQuartile Event");
									thirdQuartileTracked = true;
									if (!isVast) {
										TrackerReporter.report(VastActivity.this, videoResponse.findThirdQuartileTrackers());
									} else {
										TrackerReporter.report(VastActivity.this, collectQuartileUrls(vastAd.getQuartileTrackers(), .75f));
									}
								}
							} else if (percent >= 2f / 4f) {
								if (!midpointTracked) {
									ExchangeLogUtil.debug(logTag, "report MidPoint Event");
									midpointTracked = true;
									if (!isVast) {
										TrackerReporter.report(VastActivity.this, videoResponse.findMidpointTrackers());
									} else {
										TrackerReporter.report(VastActivity.this, collectQuartileUrls(vastAd.getQuartileTrackers(), .5f));
									}
								}
							} else if (percent >= 1f / 4f) {
								if (!firstQuartileTracked) {
									ExchangeLogUtil.debug(logTag, "report FirstQuartile Event");
									firstQuartileTracked = true;
									if (!isVast) {
										TrackerReporter.report(VastActivity.this, videoResponse.findFirstQuartileTrackers());
									} else {
										TrackerReporter.report(VastActivity.this, collectQuartileUrls(vastAd.getQuartileTrackers(), .25f));
									}
								}
							}
						}
					});
				}
			}
		};
		progressTimer = new Timer();
		// The task runs every 1000 ms on the timer's own thread, starting immediately; the view
		// work is posted with runOnUiThread because VideoView and the text views are touched
		// there.
		progressTimer.schedule(progressTask, 0, 1000);
	}

	@Override
	public void onBackPressed() {
		// Back works only while the close button is visible, and completion makes it visible.
		if (closeButton.getVisibility() == View.VISIBLE) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// After completion there is nothing to resume, so leaving the screen ends the activity.
		if (playbackCompleted) {
			finish();
		}
		// The saved position is rewound by 2000 ms: a pause at 9500 ms makes the next prepare seek
		// to 7500. Anything under 2000 becomes 0, which plays from the start instead of seeking.
		seekPosition = videoView.getCurrentPosition() - 2000;
		if (seekPosition <= 0) {
			seekPosition = 0;
		}
		pauseVideo();
		ExchangeLogUtil.debug(logTag, "pause: " + seekPosition);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ExchangeLogUtil.debug(logTag, "resume");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ExchangeLogUtil.debug(logTag, "reStart");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		ExchangeLogUtil.debug(logTag, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Both the task and its timer are cancelled so no tick posts UI work after destruction.
		if (progressTask != null) {
			progressTask.cancel();
		}

		if (progressTimer != null) {
			progressTimer.cancel();
		}

		// Closed is sent on every destroy, including one that follows an early finish in onCreate.
		AdCallbackManager.getInstance().notifyAdClosed(videoString);

		// the ad may be missing when onCreate finished early
		if (!isVast) {
			if (videoResponse != null) {
				ExchangeLogUtil.debug(logTag, "report Close Event");
				// Plain creatives report the trackers returned by findResumeTrackers as the close
				// event; VAST ads report their close trackers.
				TrackerReporter.report(this, videoResponse.findResumeTrackers());
			}
		} else if (vastAd != null) {
			TrackerReporter.report(this, toUrlList(vastAd.getCloseTrackers()));
		}
	}

	/**
	 * Flattens tracking entries to their URL strings in their original order; an empty list gives
	 * an empty result.
	 */
	private List<String> toUrlList(List<TrackingUrl> trackingUrls) {
		List<String> urlList = new ArrayList<>();
		for (TrackingUrl trackingUrl : trackingUrls) {
			urlList.add(trackingUrl.getUrl());
		}
		return urlList;
	}

	/**
	 * Keeps only the trackers whose type equals EventTracker.START, in their original order.
	 */
	private List<String> collectTrackerUrls(List<EventTracker> trackers) {
		List<String> urlList = new ArrayList<>();
		for (EventTracker tracker : trackers) {
			if (tracker.getType() == EventTracker.START) {
				urlList.add(tracker.getUrl());
			}
		}
		return urlList;
	}

	/**
	 * VAST quartile trackers are picked by an exact float match of their offset against the 0.25,
	 * 0.5 or 0.75 passed in by the timer.
	 */
	private List<String> collectQuartileUrls(List<ProgressTracker> quartileTrackers, float progress) {
		List<String> urlList = new ArrayList<>();
		for (ProgressTracker tracker : quartileTrackers) {
			if (tracker.getOffset() == progress) {
				urlList.add(tracker.getUrl());
			}
		}
		return urlList;
	}
}
