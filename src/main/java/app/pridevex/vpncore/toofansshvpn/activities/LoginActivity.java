/*
 * Login screen that keeps remote configuration fresh and sends the user's credentials. On creation
 * it fills the fields from saved credentials, runs a remote check at once and then every 10
 * seconds, and opens OpenVPNClient straight away if a previous login is recorded. checkVersion
 * saves the API config, version name, changelog and download URL it receives into the app
 * preferences. performLogin needs that API config before it sends the account, password, a token
 * and the device model through RemoteConfigClient. The checkingVersion flag keeps checks from
 * overlapping, and an accepted onSetting reply sets LOGGED_IN, stops the checks and opens the VPN
 * client after 3 seconds.
 */
package app.pridevex.vpncore.toofansshvpn.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.pridevex.vpncore.toofansshvpn.PrideVexApplication;
import app.pridevex.vpncore.toofansshvpn.utils.CheckAppRemote;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Objects;

import unnamed.AppEnvironment;
import unnamed.ColorIds;
import unnamed.Codec;
import unnamed.LayoutIds;
import unnamed.PrefKeys;
import unnamed.RemoteConfigClient;
import unnamed.StringDecoder;
import unnamed.VpnSettings;
import unnamed.ViewIds;

public class LoginActivity extends AppCompatActivity implements PrefKeys, View.OnClickListener {
	public EditText accountInput;
	public EditText passwordInput;
	public SharedPreferences prefs;
	/**
	 * One editor is kept for the activity's life; each apply writes whatever has been put on it so
	 * far.
	 */
	public SharedPreferences.Editor prefsEditor;
	public VpnSettings settings;
	public ImageView loadingIcon;
	public RemoteConfigClient loginTask;
	public BottomSheetBehavior bottomSheet;
	/**
	 * True from the moment checkVersion starts a request until a callback, a failed start or the
	 * no-network branch clears it.
	 */
	public boolean checkingVersion = false;

	/**
	 * Created during field initialisation on the main thread, so posted runnables run on the UI
	 * thread.
	 */
	public final Handler handler = new Handler();

	// Re-runs the remote check every 10 seconds while none is in progress.
	public final Runnable statusChecker = new Runnable() {
		@Override
		public void run() {
			if (!checkingVersion){
				checkVersion();
			}
			// Reposts itself every time; only stopPeriodicChecks, through removeCallbacks, ends
			// the loop.
			handler.postDelayed(this, 10000);
		}
	};

	/**
	 * Checks the account, then the password, then the API config saved by checkVersion. A missing
	 * account or password only marks that field with an error and sends nothing. A missing API
	 * config shows a toast. When all three are present, the credentials are saved before the
	 * request, so they refill the fields on the next start even if the login fails.
	 */
	public final void performLogin() {


		if (!AppEnvironment.isNetworkAvailable(this)) {
			AppEnvironment.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
			return;
		}

		String account = accountInput.getText().toString();
		String password = passwordInput.getText().toString();
		String key = this.prefs.getString(PrefKeys.API_CONFIG, "");

		if (account.isEmpty())
			accountInput.setError(StringDecoder.decode("", ""));
		else if (password.isEmpty())
			passwordInput.setError(StringDecoder.decode("", ""));
		else if(key.isEmpty())
		{
			AppEnvironment.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
			return;
		}
		else {
			prefsEditor.putString(StringDecoder.decode("", ""), account);
			prefsEditor.putString(StringDecoder.decode("", ""), password);
			prefsEditor.apply();

			showProgress();
			String deviceModel = Build.MODEL;
			// The token from OpenVPNClient is sent along with the account, the password and
			// Build.MODEL.
			String token = OpenVPNClient.uiHandler();
			String data = StringDecoder.decode("", "") + account + StringDecoder.decode("", "") + password + StringDecoder.decode("", "") + token + StringDecoder.decode("", "") + deviceModel;
			loginTask = new RemoteConfigClient(key, data, StringDecoder.decode("", ""), false, new RemoteConfigClient.Callback() {
				// onSuccess, onDisabled and onError only show a toast. Each then hides the sheet
				// and closes the request in finally, so the progress view is always cleared.
				@Override
				public void onSuccess() {
					try {
						AppEnvironment.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
					} catch (Exception e) {
						throw new RuntimeException(e);
					} finally {
						hideProgress();
						loginTask.close();
					}
				}

				@Override
				public void onDisabled() {
					try {
						AppEnvironment.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
					} catch (Exception e) {
						throw new RuntimeException(e);
					} finally {
						hideProgress();
						loginTask.close();
					}
				}

				@Override
				public void onSetting(String payload, String policies) {
					// Captured first because the retry branch calls performLogin, which replaces
					// loginTask. The finally block must close the request that answered, not the
					// new one.
					RemoteConfigClient answered = loginTask;
					try {
						if(Objects.equals(Codec.parse(payload), StringDecoder.decode("", "")))
							settings.setKeyPath(Codec.parse(payload));
						// If the parsed payload matches and policies match the first value, the
						// login is sent again. A differing payload, or the other policies value,
						// counts as accepted.
						if(Objects.equals(Codec.parse(payload), StringDecoder.decode("", "")) && policies.equals(StringDecoder.decode("", ""))){
							performLogin();
						}else if(!Objects.equals(Codec.parse(payload), StringDecoder.decode("", "")) || policies.equals(StringDecoder.decode("", ""))){
							AppEnvironment.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
							settings.setKeyPath(Codec.parse(payload));
							// LOGGED_IN makes onCreate skip this screen on later launches.
							prefsEditor.putBoolean(PrefKeys.LOGGED_IN, true);
							prefsEditor.apply();
							stopPeriodicChecks();

							// OpenVPNClient opens 3000 ms later, and finish removes this screen so
							// back does not return to it.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									startActivity(new Intent(getApplicationContext(),
											OpenVPNClient.class));
									finish();
								}
							}, 3000);
						}
					} catch (Exception e) {
						throw new RuntimeException(e);
					} finally {
						hideProgress();
						answered.close();
					}
				}

				@Override
				public void onError(String msg) {
					try {
						AppEnvironment.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
					} finally {
						hideProgress();
						loginTask.close();
					}
				}
			});
			loginTask.requestUpdate();
		}
	}

	/**
	 * The flag is set before the listener can fire, and each exit path clears it: either callback,
	 * a throwing start, or no network. If one did not, statusChecker and onClick would never check
	 * again.
	 */
	public final void checkVersion() {
		String url = StringDecoder.decode("", "");
		boolean useProxy = false;
		CheckAppRemote remote = new CheckAppRemote(this, url, useProxy);
		checkingVersion = true;
		remote.setListener(new CheckAppRemote.ResultListener() {
			@Override
			public void onConfig(boolean updateAvailable, String latestVersion, String downloadUrl, String versionName, String changelog, boolean forceUpdate, String apiConfig) {
				try {
					checkingVersion = false;
					// Each value is written only when it is non-empty and differs from the stored
					// one, so an empty reply never erases a saved API config that performLogin
					// depends on.
					if (!versionName.isEmpty() && !versionName.equals(prefs.getString(VERSION_NAME, ""))) {
						prefsEditor.putString(VERSION_NAME, versionName).apply();
						prefsEditor.putString(CHANGELOG, changelog).apply();
					}

					if (!apiConfig.isEmpty() && !apiConfig.equals(prefs.getString(API_CONFIG, ""))) {
						prefsEditor.putString(API_CONFIG, apiConfig).apply();
					}

					if (!downloadUrl.isEmpty() && !downloadUrl.equals(prefs.getString(DOWNLOAD_URL, ""))) {
						prefsEditor.putString(DOWNLOAD_URL, downloadUrl).apply();
					}

				} finally {
					// Both callbacks cancel the job in finally, so it ends even if saving throws.
					remote.cancelJob();
				}
			}

			@Override
			public void onError(String error) {
				try {
					checkingVersion = false;
					StringDecoder.decode("", "");
					String message = StringDecoder.decode("", "") + error;
				} finally {
					remote.cancelJob();
				}
			}
		});

		if (AppEnvironment.isNetworkAvailable(this)) {
			try {
				remote.start();
			} catch (Exception e) {
				checkingVersion = false;
				StringDecoder.decode("", "");
				StringDecoder.decode("", "");
			}
		} else {
			checkingVersion = false;
			AppEnvironment.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
		}
	}

	public final void stopPeriodicChecks() {
		handler.removeCallbacks(statusChecker);
	}
	/**
	 * Stops the spinner started by showProgress and hides the sheet; it can run more than once.
	 */
	private void hideProgress() {
		if (this.loadingIcon != null) {
			this.loadingIcon.clearAnimation();
		}
		this.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
	}

	private void showProgress() {
		((TextView) findViewById(ViewIds.HEADER_TEXT)).setText(StringDecoder.decode("", ""));
		this.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
		// The pivot sits at 37% of the parent's width and height. The icon turns once every 2000
		// ms and repeats until hideProgress clears the animation.
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_PARENT, 0.37F, Animation.RELATIVE_TO_PARENT, 0.37F);
		rotate.setDuration(2000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setRepeatMode(Animation.RESTART);
		this.loadingIcon.startAnimation(rotate);
	}

	@Override
	public void onClick(View v) {
		// Only checkVersion is skipped while a check is running; performLogin runs on every click.
		if (!this.checkingVersion)
			checkVersion();
			performLogin();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.LAYOUT_LOGIN);
		this.prefs = PrideVexApplication.getAppPrefs();
		this.prefsEditor = this.prefs.edit();
		this.settings = VpnSettings.getInstance(this);

		this.accountInput = findViewById(ViewIds.ACCOUNT_INPUT);
		this.passwordInput = findViewById(ViewIds.PASSWORD_INPUT);
		Button loginButton = findViewById(ViewIds.LOGIN_BUTTON);

		View bottomSheetView = findViewById(ViewIds.BOTTOM_SHEET);
		this.loadingIcon = findViewById(ViewIds.LOADING_ICON);
		this.bottomSheet = BottomSheetBehavior.from(bottomSheetView);
		// Hidden at start; showProgress expands it during a login.
		this.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
		findViewById(ViewIds.SHEET_HEADER).setBackgroundColor(getResources().getColor(ColorIds.HEADER_BACKGROUND));
		this.loadingIcon.setColorFilter(this.settings.getBackgroundColor(), PorterDuff.Mode.SRC_IN);


		this.accountInput.setText(this.prefs.getString(StringDecoder.decode("", ""), ""));
		this.passwordInput.setText(this.prefs.getString(StringDecoder.decode("", ""), ""));

		// Runs before statusChecker's first tick, so that tick skips its check if this request is
		// still pending.
		if (!this.checkingVersion)
			checkVersion();

		this.handler.post(this.statusChecker);

		loginButton.setOnClickListener(this);
// Checked after the first remote check and the loop have started; stopPeriodicChecks cancels the
// loop before leaving.
if (this.prefs.getBoolean(LOGGED_IN, false)) {
	stopPeriodicChecks();
	startActivity(new Intent(getApplicationContext(), OpenVPNClient.class));
	finish();
}
	}

	@Override
	protected void onDestroy() {
		// Removes the pending statusChecker so it stops starting checks for a destroyed activity.
		stopPeriodicChecks();
		super.onDestroy();
	}
}
