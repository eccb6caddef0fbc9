/*
 * Shows the splash screen and decides where the app goes next. onCreate asks /Lng/Version for
 * version records; if the general record's version, or failing that the market record's, is above
 * 69, an update dialog is shown. Otherwise, or when the reply fails, resultCallback stores a
 * Firebase token if none exists and, after 3.5 seconds, opens HomeActivity or ActivationActivity.
 * A launch whose extras carry CpntPnt skips that navigation, and a JsonRequest opens
 * MessageListActivity instead. A background thread meanwhile chains two UpdateCheckTask objects
 * and a StoreCheckTask.
 */
package ir.landatix.isaco.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import shared.app.core.network.ApiRequest;
import shared.app.core.network.CallbackTask;
import shared.app.core.network.JsonRequest;
import shared.app.core.network.TaskCallback;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.sync.StoreCheckTask;
import shared.app.core.sync.UpdateCheckTask;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.app.MyApplication;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.VersionData;
import ir.landatix.isaco.views.ProgressbarContainer;

import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SplashScreen screen for the application.
 */

public class SplashScreen extends MasActivity {

	private static int splashDelayMillis = 3500; // 3.5 sec
	private MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * Holds the delayed navigation so onDestroy can cancel it.
	 */
	private final Handler splashHandler = new Handler();
	protected MyApplication application;

	private FloatingActionButton volumeButton;

	/**
	 * Clears the application's current activity only when it still points to this screen, so a
	 * screen that registered later is not removed.
	 */
	private void clearCurrentActivity() {
		if (equals(application.getCurrentActivity())) {
			application.setCurrentActivity(null);
		}
	}

	public static void openUrl(Activity activity, String url) {

		if (url == null || url.equals("null") || TextUtils.isEmpty(url)) {
			url = getStoreUrl();
		}

		if (!url.startsWith("http://") && !url.startsWith("https://"))
			url = "http://" + url;

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		activity.startActivity(i);
	}

	@Override
	void afterResume() {

	}

	/**
	 * Cmt holds the URL to open. The first listener opens that URL. The second closes the whole
	 * task when ForceRefFlg is 1, and otherwise continues normal startup through resultCallback.
	 */
	private void showUpdateDialog(final VersionData versionData) {
		final String url = versionData.getVersionInfo().getCmt();
		final boolean forceRefresh = versionData.getVersionInfo().getForceRefFlg() == 1;
		UiUtils.showDialog(SplashScreen.this, new MessageDialog(SplashScreen.this, getString(R.string.new_version_found),
				view -> openUrl(SplashScreen.this, url), 5, view -> {
			if (forceRefresh)
				finishAffinity();
			else
				resultCallback.onExecute();
		}));
	}

	public void checkAppVersion() {
		String Mob = "googlePlay";

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Mob", Mob);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ApiRequest mTask = new ApiRequest("/Lng/Version", jsonObject, true) {

			@Override
			public void onSuccess(JSONObject result) {

				UiUtils.log("SplashScreen", "checkApplicationVersion result: " + result);

				try {
					if (result.getBoolean("Success")) {
						final JSONObject data = result.getJSONObject("Data");
						GsonBuilder gsonBuilder = new GsonBuilder();
						gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT,
								Modifier.STATIC);
						gsonBuilder.serializeNulls();
						Gson gson = gsonBuilder.create();
						// Only the GeneralVersion record is parsed first; MarketVersion is
						// consulted only when that version is 69 or lower.
						VersionData version = gson.fromJson(data.getJSONObject("GeneralVersion").toString(),  VersionData.class);

						if (version.getVersionInfo().getVersion() > 69) {
							showUpdateDialog(version);
						} else {

							JSONObject marketVersion = data.getJSONObject("MarketVersion");
							// An empty MarketVersion object means there is nothing more to
							// compare, so startup continues.
							if (marketVersion.length() > 0) {
								version = gson.fromJson(marketVersion.toString(), VersionData.class);

								if (version.getVersionInfo().getVersion() > 69) {
									showUpdateDialog(version);
								} else
									resultCallback.onExecute();
							} else
								resultCallback.onExecute();


						}
					}
				} catch (
						JSONException e) {
					// A malformed reply is treated like "no update" so the splash screen does not
					// get stuck.
					resultCallback.onExecute();
					e.printStackTrace();
				}

			}

			@Override
			public void onComplete(JSONObject result) {
				// Without a successful answer the version can't be checked: go on as with no update.
				if (result == null || !result.optBoolean("Success"))
					resultCallback.onExecute();
			}
		};
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Continues startup once the version check is settled.
	 */
	TaskCallback resultCallback = new TaskCallback() {
		@Override
		public void onExecute(Object... params) {

			// With no stored registration id, this call fetches and stores the Firebase token but
			// does not subscribe. With one stored, it subscribes to the "isaco_user" topic.
			if (TextUtils.isEmpty(Statics.getGcmRegisterId())) {
				FirebaseInstanceId.getInstance().getInstanceId()
						.addOnCompleteListener(task -> {
							if (!task.isSuccessful()) {
								Log.w("SplashScreen", "getInstanceId failed", task.getException());
								return;
							}

							Statics.setGcmRegisterId(Objects.requireNonNull(task.getResult()).getToken());
						});
			} else {
				FirebaseMessaging.getInstance().subscribeToTopic("isaco_user");
			}


			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if (extras.containsKey("CpntPnt")) {
					// A notification launch stops here, because onCreate's CpntPnt request handles
					// navigation for that case.
					return;
				}
			}

			splashHandler.postDelayed(() -> {
				Intent intent;

				try {

					// Activation state from Statics picks the next screen; this activity then
					// fades out and finishes.
					if (Statics.isAppActivated()) {
						intent = HomeActivity.createIntent(SplashScreen.this);
					} else {
						intent = new Intent(SplashScreen.this,
								ActivationActivity.class);
					}

					startActivity(intent);

					SplashScreen.this.overridePendingTransition(R.anim.fade_in,
							R.anim.fade_out);

					// close this activity
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}, splashDelayMillis);

			AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
			animation1.setDuration(splashDelayMillis);

		}

		@Override
		public void onResult(Boolean result) {

		}
	};

	@Override
	@SuppressLint({"SetTextI18n", "StaticFieldLeak"})
	public void onCreate(final Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashscreen);
		application = MyApplication.getInstance();
		ProgressbarContainer loadingContainer = (ProgressbarContainer) findViewById(R.id.loading_container);
		TextView versionTextView = (TextView) findViewById(R.id.tv_version_name);
		volumeButton = (FloatingActionButton) findViewById(R.id.fab_volume);

		new CallbackTask(new TaskCallback() {

			@Override
			public void onResult(Boolean result) {

			}

			@Override
			public void onExecute(Object... params) {

			}
		}).execute();
		checkAppVersion();

		new Thread(new Runnable() {
			public void run() {
				// Each later check is constructed only inside the previous one's onResponse, so
				// the agent69 check, then the store update check, then the store check follow one
				// another in that order.
				new UpdateCheckTask(1, null, SplashScreen.this,
						Statics.getLastUpdateTime("agent69")) {

					@Override
					protected void onResponse(JSONObject response) {
						super.onResponse(response);

						new UpdateCheckTask(2, null, SplashScreen.this,
								Statics.getLastUpdateTime("store")) {

							@Override
							protected void onResponse(JSONObject response) {
								super.onResponse(response);

								new StoreCheckTask(SplashScreen.this) {

									@Override
									public void onResponse(String response) {
										super.onResponse(response);
									}
								};
							}
						};
					}
				};
			}
		}).start();

		versionTextView.setText("نسخه " + UiUtils.getVersionName(this));

		final boolean isVolumeOn = Statics.isSplashVolumeOn();
		// The icon shows the action a tap would perform: mute when sound is on.
		volumeButton.setImageResource(isVolumeOn ? R.drawable.ic_mute : R.drawable.ic_volume_on);

		// Notification channels exist only from Android O, so the default channel is created only
		// there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = getString(R.string.default_notification_channel_id);
			String channelName = getString(R.string.default_notification_channel_name);
			NotificationManager notificationManager =
					getSystemService(NotificationManager.class);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(new NotificationChannel(channelId,
						channelName, NotificationManager.IMPORTANCE_DEFAULT));
			}
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				if (key.equalsIgnoreCase("title")) {
					Objects.requireNonNull(extras.get(key)).toString();

				} else if (key.equalsIgnoreCase("body")) {
					Objects.requireNonNull(extras.get(key)).toString();

				} else if (key.equalsIgnoreCase("targetUrl")) {
					Objects.requireNonNull(extras.get(key)).toString();

				} else if (key.equalsIgnoreCase("imageUrl")) {
					Objects.requireNonNull(extras.get(key)).toString();

				}
			}

		}

		volumeButton.setOnClickListener(v -> {

			// A tap flips the stored volume flag, swaps the icon to match the new state and stops
			// playback when sound was on.
			final boolean isVolumeOn1 = Statics.isSplashVolumeOn();
			volumeButton.setImageResource(isVolumeOn1 ? R.drawable.ic_volume_on : R.drawable.ic_mute);
			Statics.setSplashVolumeOn(!isVolumeOn1);

			if (isVolumeOn1) {
				mediaPlayer.stop();
			}
		});

		extras = getIntent().getExtras();
		if (extras != null) {

			Set<String> keys = extras.keySet();
			Iterator it = keys.iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				// Logs every extra key with its value, or "NULL" for missing values.
				UiUtils.log("SplashScreen", "MyFirebaseMessagingService "
								+ key
								+ " : "
								+ (extras.get(key) != null ? extras.get(key) : "NULL")
				);

			}

			// The CpntPnt value is forwarded as a string to MessageListActivity once the request
			// succeeds.
			final Object cpnt = extras.get("CpntPnt");
			if (cpnt != null) {
				try {

					final JsonRequest jsonRequest = new JsonRequest() {

						@Override
						protected void onSuccess(JSONObject result) {
							super.onSuccess(result);

							Intent intent = MessageListActivity.createIntent(SplashScreen.this);
							intent.putExtra("CpntPnt", cpnt.toString());
							SplashScreen.this.startActivity(intent);
						}
					};
					jsonRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	protected void onDestroy() {
		clearCurrentActivity();
		// Removing the pending runnable keeps the delayed navigation from starting a screen after
		// this one is gone.
		splashHandler.removeCallbacksAndMessages(null);
		mediaPlayer.release();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Registers this screen as the application's current activity on each resume; onDestroy
		// undoes it through clearCurrentActivity.
		application.setCurrentActivity(this);
		super.onResume();

	}

	private static String getStoreUrl() {

		return "https://play.google.com/store/apps/details?id=ir.landatix.isaco";
	}
}
