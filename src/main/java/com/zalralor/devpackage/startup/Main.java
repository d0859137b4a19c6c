/*
 * Drives app launch: onCreate clears the cached configuration, decides from the build's app id and
 * the launch extras whether a login form is needed, and then either starts or shows a tap-to-retry
 * offline screen. Starting shows the login form, whose submit opens the gallery activity with the
 * typed credentials, or shows a splash and loads the configuration in an AsyncTask. Once the
 * configuration exists, setupClientTasks runs a fixed chain of startup tasks one at a time,
 * advanced by messages to the static startupHandler, which other classes reach through
 * getStartupHandler and which onActivityResult also feeds.
 */
package com.zalralor.devpackage.startup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beaconsinspace.android.beacon.detector.BISDetector;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.moroconnect.MoroConnectGalleryActivity;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.ApiUtils;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity that initiates the application.
 */
public class Main extends BaseActivity {

	public static final String TAG = Main.class.getName();
	/**
	 * Static so startup tasks can message it through getStartupHandler; null before the
	 * configuration loads and after onDestroy.
	 */
	private static Handler startupHandler;
	
	private ImageView splashImageView;
	private ProgressBar progress;
	private RelativeLayout poweredByWrapper;
	private TextView poweredByText;
	
	private boolean showMoroConnectLogin;
	private Button loginBtn;
	private EditText username;
	private EditText password;
	
	/**
	 * Retry scheduled by the offline screen tap; if the network is still down the spinner is
	 * hidden again, which lets the next tap schedule another try.
	 */
	private StateCheckRunnable noConnectionRunnable = new StateCheckRunnable() {
		public void execute() {
			if (Utils.isNetworkUp()) {
				startup();
			} else {
				progress.setVisibility(View.GONE);
			}
		}
	};
	
	@SuppressLint("NewApi")
	private StateCheckRunnable moroConnectLogin = new StateCheckRunnable() {
		public void execute() {
			String username = ((EditText) findViewById(R.id.username)).getText().toString().trim();
			String password = ((EditText) findViewById(R.id.password)).getText().toString().trim();
			Intent gallery = new Intent(context, MoroConnectGalleryActivity.class);
			gallery.putExtra("username", username);
			gallery.putExtra("password", password);
			startActivity(gallery);
		}
	};
	
	private StateCheckRunnable forceQuit = new StateCheckRunnable() {
		public void execute() {
			finish();
			// System.exit ends the whole process right after finishing this activity.
			System.exit(0);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.main);
		
		// Both configuration singletons and the inherited confMan are cleared so the configuration
		// is loaded again in RetrieveConfigurationTask rather than reused from an earlier run.
		ConfigHelper.nullify();
		ConfigManager.nullify();
		confMan = null;
		
		determineAppId();
		
		if(canStartup()) {
			startup();
		} else {
			noConnection();
		}
	}
	
	private void determineAppId() {
		String appId = getString(R.string.app_id);
		// Only the two listed build app ids take this path; for them the app id must come from the
		// launch extras, and without one the login form is shown instead of the splash.
		if("1219".equals(appId) || "10404".equals(appId)) {
			prefMan.setBoolean("is_moro_connect", true);
			
			// extras is inherited; a missing bundle is treated like an empty app id.
			appId = (extras == null) ? "" : extras.getString("appId");
			if(Utils.isEmpty(appId)) {
				showMoroConnectLogin = true;
			} else {
				prefMan.setString("moro_connect_appId", appId);
			}
		}
	}
	
	private void startup() {
		if(showMoroConnectLogin) {
			showMoroConnect();
		} else {
			L.i(TAG, "********************** BEGINNING INIT **********************");
			showSplashAndStart();
		}
	}
	
	private boolean canStartup() {
		boolean startupAllowed = true;
		
		// Online always allows startup; offline, a pending login form blocks it.
		if(!Utils.isNetworkUp()) {
			if(showMoroConnectLogin) {
				startupAllowed = false;
			} else {
				// Offline start is only possible with a cached configuration
				Object file = FileSystemAccessor.get().getReadFileToObject("dynamic_config");
				if(file == null) {
					startupAllowed = false;
				}
			}
		}
		
		return startupAllowed;
	}

	private void initMainLayout() {
		splashImageView = (ImageView)findViewById(R.id.splash_image);
		splashImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		progress = (ProgressBar)findViewById(R.id.progress_bar);
	}
	
	private void showSplashAndStart() {
		initMainLayout();
		// The offline texts are hidden because they stay visible when startup follows a successful
		// retry from the offline screen.
		findViewById(R.id.no_init_title).setVisibility(View.GONE);
		findViewById(R.id.no_init_body).setVisibility(View.GONE);
		
		// A splash URL in the extras replaces the bundled splash image; RESULT keeps the resized
		// image in the disk cache.
		String splashUrl = (extras == null) ? "" : extras.getString("splash_url");
		
		if(Utils.isEmpty(splashUrl)) {
			splashImageView.setImageResource(R.drawable.splash);
		} else {
			Glide.with(this)
		    .load(splashUrl)
		    .centerCrop()
		    .diskCacheStrategy(DiskCacheStrategy.RESULT)
		    .into(splashImageView);
		}
		
		initPoweredByGraphic();
		// The configuration load starts only after the splash is set, and its result is handled in
		// onPostExecute.
		new RetrieveConfigurationTask().execute();
	}
	
	private void showMoroConnect() {
		// Replaces the main layout, so views found by initMainLayout are not used on this path;
		// loginBtn being non-null afterwards is what onKeyDown checks.
		setContentView(R.layout.moro_connect);
		
		if("10404".equals(getString(R.string.app_id))) {
			findViewById(R.id.logo).setVisibility(View.GONE);
		}
		
		loginBtn = (Button)findViewById(R.id.login_button);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.post(moroConnectLogin);
			}
		});
		
		username = (EditText)findViewById(R.id.username);
		password = (EditText)findViewById(R.id.password);
		
		final View btnClearUsername = findViewById(R.id.clear_username);
		username.addTextChangedListener(new LoginInputTextWatcher(btnClearUsername, username));
		// Restoring the saved username fires the text watcher, which updates the clear button and
		// the submit state; this works because loginBtn and password are assigned above.
		username.setText(prefMan.getString("moro_connect_username"));
		
		username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View view, boolean hasFocus) {
		        if(!hasFocus) {
		            btnClearUsername.setVisibility(View.GONE);
		        } else {
		        	btnClearUsername.setVisibility(TextUtils.isEmpty(username.getText()) ? View.GONE : View.VISIBLE);
		        }
		    }
		});
		
		password.setMovementMethod(null);
		final View btnClearPassword = findViewById(R.id.clear_password);
		password.addTextChangedListener(new LoginInputTextWatcher(btnClearPassword, password));
		
		password.setOnEditorActionListener( new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int action, KeyEvent event) {
				// GO on the keyboard submits only while the button is enabled; returning false
				// leaves the action to default handling as well.
				if (action == EditorInfo.IME_ACTION_GO && loginBtn != null
						&& loginBtn.isEnabled()) {
					loginBtn.performClick();
				}
				
				return false;
			}
		});
		
		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View view, boolean hasFocus) {
		        if(!hasFocus) {
		            btnClearPassword.setVisibility(View.GONE);
		        } else {
		        	btnClearPassword.setVisibility(TextUtils.isEmpty(password.getText()) ? View.GONE : View.VISIBLE);
		        }
		    }
		});
		
		updateSubmitButtonState();
	}
	
	private void updateSubmitButtonState() {
		// Enabled only when both fields hold text; the colours follow the same state.
		if(!username.getText().toString().isEmpty()
				&& !password.getText().toString().isEmpty() ) {
			loginBtn.setEnabled(true);
			loginBtn.setBackgroundColor(ApiUtils.getColor(R.color.mc_login_btn_enabled));
			loginBtn.setTextColor(ApiUtils.getColor(R.color.mc_text_color));
		} else {
			loginBtn.setEnabled(false);
			loginBtn.setBackgroundColor(ApiUtils.getColor(R.color.mc_login_btn_disabled));
			loginBtn.setTextColor(ApiUtils.getColor(R.color.mc_hint_color));
		}
	}
	
	private void noConnection() {
		initMainLayout();
		progress.setVisibility(View.GONE);
		splashImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		splashImageView.setImageResource(R.drawable.warning_bg);
		
		TextView txtTitle = (TextView)findViewById(R.id.no_init_title);
		txtTitle.setText(getString(R.string.unable_connect));
		ViewBuilder.addTextShadow(txtTitle);
		txtTitle.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)txtTitle.getLayoutParams();
		// Places the title Utils.pix(20) below the vertical middle of the screen.
		lp.topMargin = (Utils.getDeviceHeight() / 2) + Utils.pix(20);
		
		txtTitle.setVisibility(View.VISIBLE);
		
		TextView body = (TextView)findViewById(R.id.no_init_body);
		body.setText( Strings.build( 
			getString(R.string.check_network), "\n", "\n", getString(R.string.tap_refresh) ) );
		body.setTextColor(Color.WHITE);
		body.setTextSize(12);
		ViewBuilder.addTextShadow(body);
		body.setVisibility(View.VISIBLE);
		
		splashImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps while the spinner shows, with a retry pending or the start under way, are
				// ignored, so the start runs once.
				if(progress.getVisibility() == View.VISIBLE) {
					return;
				}
				progress.setVisibility(View.VISIBLE);
				// The network is checked after a 3 second delay, and noConnectionRunnable then
				// either starts up or hides the spinner again.
				handler.postDelayed(noConnectionRunnable, 3000);
			}
		});
	}
	
	private void initPoweredByGraphic() {
		// A saved certType overrides the resource default; only "external", in any case, shows the
		// powered-by graphic, and the progress bar's bottom margin is then set to Utils.pix(15).
		String certType = prefMan.getString("certType");
		certType = (Utils.isEmpty(certType)) ? getString(R.string.cert_type) : certType;
		
		boolean isExternal = "external".equalsIgnoreCase(certType);
		
		if(isExternal) {
			poweredByWrapper = (RelativeLayout)findViewById(R.id.powered_by);
			poweredByWrapper.setVisibility(View.VISIBLE);
			poweredByText = (TextView)findViewById(R.id.powered_by_text);
			poweredByText.setText(getString(R.string.app_powered_by).toUpperCase());
			poweredByText.setTextColor(Color.GRAY);
			poweredByText.setTextSize(9);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progress.getLayoutParams();
			lp.bottomMargin = Utils.pix(15);
		}
	}
	
	private void setupClientTasks() {
		new RecordLoginTask(startupHandler).execute();
		
		final List<IStartupTask> tasks = new ArrayList<IStartupTask>();
		
		// Runs the startup tasks one after another as they report back
		startupHandler = new Handler(Looper.getMainLooper()) {
			// Index of the running task; it starts at 0 because task 0 is started directly at the
			// end of this method, and each message 3 moves on by one.
			int startupTaskIdx;
			public void handleMessage(Message msg) {
				if(msg.what == 3) {				// task finished: run the next one
					startupTaskIdx++;
					
					// Once the last task has finished, further finish messages do nothing.
					if(startupTaskIdx < tasks.size()) {
						tasks.get(startupTaskIdx).execute();
					}
				} else if(msg.what == 4) {		// rerun the current task
					tasks.get(startupTaskIdx).execute();
				} else if(msg.what == 2) {		// quit the app
					forceQuit.run();
				}
			}
		};
		
		// Tasks run in the order they are added, and each one is constructed with the handler
		// created above.
		tasks.add(new DataDisclaimerTask(this, startupHandler));
		tasks.add(new AppUpdateTask(this, startupHandler));
		tasks.add(new HomeActivityTask(this, startupHandler));
		
		tasks.get(0).execute();
	}
	
	public static Handler getStartupHandler() {
		return startupHandler;
	}
	
	@Override
	public boolean onSearchRequested() {
		// Returning false keeps the search UI from opening.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// All three runnables are disabled and the static handler is cleared, so getStartupHandler
		// returns null afterwards.
		noConnectionRunnable.setEnabled(false);
		moroConnectLogin.setEnabled(false);
		forceQuit.setEnabled(false);
		startupHandler = null;
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Back quits the process at once instead of returning to a previous screen.
		forceQuit.run();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request 402 advances the startup task chain. A Main recreated meanwhile has
		// no chain until its configuration is loaded again; its tasks then run from the start.
		if(requestCode == 402 && startupHandler != null) {
			Message msg = Message.obtain(startupHandler, 3);
			msg.sendToTarget();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// The 9 key triggers the login runnable regardless of which field has focus, once the
		// login screen is shown (loginBtn is set with it).
		if(event.getKeyCode() == KeyEvent.KEYCODE_9 && loginBtn != null) {
			handler.post(moroConnectLogin);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	private class RetrieveConfigurationTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			L.i(TAG, "Retrieving fresh tabs data.");
			ConfigHelper.get().initConfigModel();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			initConfigManager();
			
			// initConfigManager fills the inherited confMan; null means the load failed, and the
			// app quits five seconds after the error toast.
			if(confMan == null) {
				L.e(TAG, "Retrieving configuration failed. Aborting.");
				MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_LONG);
				handler.postDelayed(forceQuit, 5*1000);
			} else {
				L.i(TAG, Strings.build("Configuration retrieved, Pro App: ", String.valueOf(confMan.isCore())));
				setupClientTasks();
				
				// Beacon detection is configured only when the loaded configuration enables it,
				// after the task chain has started.
				if(confMan.isBeaconsInSpaceEnabled()) {
					BISDetector.configure(confMan.getBeaconsInSpaceApiKey(), getApplicationContext(), null);
				}
			}
		}
	}
	
	private class LoginInputTextWatcher implements TextWatcher {
		private View clearButton;
		
        public LoginInputTextWatcher(View clearButton, final EditText editText){
            this.clearButton=clearButton;
            // The clear button empties its field, which in turn runs afterTextChanged and hides
            // the button again.
            this.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.setText("");
                }
            });
        }
        
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after){}

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count){}

        public void afterTextChanged(Editable s){
        	// Runs on every edit of either field, so the submit state follows both.
        	updateSubmitButtonState();
        	clearButton.setVisibility(s.length()==0 ? View.GONE : View.VISIBLE);
        }
	}
}
