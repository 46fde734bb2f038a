package com.solvidor.timetocall.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.splashscreen.SplashScreen;

import com.vocalocity.Administration.R;
import com.solvidor.calls.CallsManager;
import com.solvidor.calls.nqt.NqtSessionsManager;
import com.solvidor.timetocall.FeatureFlags;
import com.solvidor.timetocall.Pref;
import com.solvidor.timetocall.SolvidorMobile;
import com.solvidor.timetocall.calls.in_call.InCallActivity;
import com.solvidor.timetocall.login.LoginActivity;
import com.solvidor.timetocall.login.Oauth2LoginActivity;
import com.solvidor.timetocall.meetings.active.VelveRexTabsActivity;
import com.solvidor.timetocall.model.FlowControlProvider;
import com.solvidor.timetocall.navigation.activities.MainNavigationActivity;
import com.solvidor.timetocall.qa.ServerSelectionActivity;
import com.solvidor.timetocall.signout.SignOutActivity;
import com.solvidor.timetocall.signout.SignOutService;
import com.solvidor.timetocall.tour.TourActivity;

import app.chat.OverridableLoader;

import app.analytics.OpenAppReporter;

import account.AccountManager;

import app.account2.UserAccount;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import meetings.MeetingsHandler;

/**
 * The application splash screen. Launches the main screen if possible, otherwise starts the login flow.
 */
public class SplashActivity extends Activity implements SolvidorMobile.Listener
{
    /**
     * Request codes are matched in onActivityResult, so each must stay distinct from the others.
     */
    private static final int REQUEST_SERVER_SELECTION_ACTIVITY = 2;

    private static final int REQUEST_TOUR_ACTIVITY = 3;

    /**
     * Set only when this activity registered itself as an application listener, so onDestroy
     * removes the listener only in that case.
     */
    private boolean listeningForReady = false;

    private final UserAccount session = AccountManager.getInstance().getSession();

	/**
	 * Activity provider
	 */
	private final OverridableLoader<Activity> activityProvider = new OverridableLoader<Activity>()
	{
		@Override
		public Activity load()
		{
			// Always returns this activity, so getIntent(), startActivity and setClass below all
			// act on the splash itself.
			return SplashActivity.this;
		}
	};

	/*********************************************************************************************
	 * 
	 * Private methods
	 * 
	 *********************************************************************************************/

	/**
	 * Stores the "Dial" intent dialed number (if the number exists)
	 *
	 * @param bundle - the bundle object to fill with value
	 */
    private void storeDialedNumber(final Bundle bundle)
    {
        if(isDialIntent())
        {
        	// isDialIntent required a "tel" scheme, so data is present here; for "tel:5551234" the
        	// stored number is "5551234".
        	bundle.putString("number_to_call", activityProvider.load().getIntent().getData().getSchemeSpecificPart());

			OpenAppReporter.getInstance().reportOpen(OpenAppReporter.OpenSource.COMPLETE_CALL_NOTIFICATION);
        }
    }
    
    /**
	 * Finishes the onCreate processing (after initialization verification)
	 * 
	 * @param savedInstanceState - the bundle
	 */
    private void onCreateAfterValidation(final Bundle savedInstanceState)
    {
    	// When the state is being restored, nothing is started; startup runs only on a fresh
    	// launch.
    	LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SplashActivity:handleOnCreateAfterValidation() savedInstanceState: " + savedInstanceState);

    	// Check if the state is not recovered
		if (savedInstanceState == null)
        {
			// Wait for the application to get ready
			if (!SolvidorMobile.getInstance().isInitialized())
			{
				LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SplashActivity:onCreate - app is not ready adding listener to application");

				// startUp is deferred until onApplicationCreated fires; the flag lets onDestroy
				// unregister.
				SolvidorMobile.getInstance().addListener(this);
				listeningForReady = true;
			}
			else
			{
				startUp();
			}
        }
	}

	/**
	 * Handles redirection to another screen. Returns true if an activity
	 * has been started, or false if this is a normal launch.
	 */
    private boolean handleRedirect()
    {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "Splashactivity handleRedirect() start");

		boolean hasIncomingCall = CallsManager.getInstance().hasSingleIncomingRinging();
		// A single ringing incoming call is not treated as an active call, so it does not route to
		// the in-call screen.
		boolean hasActiveCall = CallsManager.getInstance().getActiveCall() != null && !hasIncomingCall;
		boolean hasVelveRex = MeetingsHandler.INSTANCE.getCurrentMeetingLiveData().getValue() != null;

		// A live NQT session wins over every other redirect, including a dial intent; the dialed
		// number is still added by redirectTo.
		if (isInNqtSession())
		{
			LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SplashActivity:handleRedirect(), redirection mode: in nqt session");

			Intent newIntent = new Intent();

			Bundle bundle = new Bundle();

			bundle.putBoolean("NQT_SESSION_KEY", true);

			// Switch the activity + finish
			redirectTo(newIntent, MainNavigationActivity.class, bundle);

			return true;
		}

    	// The remaining checks run in order: dial intent, notification, active call, active
    	// meeting, no-audio-permission flag. The first match wins.
    	Intent intent = activityProvider.load().getIntent();

    	if (isDialIntent())
		{
			LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SplashActivity:handleRedirect(), redirection mode: " + intent.getAction());

			// A fresh intent, so the launching intent's extras are not forwarded; only MAIN_BUNDLE
			// with the dialed number is passed.
			Intent newIntent = new Intent();

			// Switch the activity + finish
			redirectTo(newIntent, MainNavigationActivity.class, null);
		}
    	// Opening from the notification icon
    	else if (intent.getBooleanExtra("mainNotification", false))
		{
			// Reuses the launching intent, so its extras reach the main screen together with
			// MAIN_BUNDLE.
			LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SplashActivity:handleRedirect(), redirection mode - Missed call");

			// Switch the activity + finish
			redirectTo(intent, MainNavigationActivity.class, null);
		}
    	// Handle in call
    	else if(hasActiveCall)
        {
			LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SplashActivity:handleRedirect(), in call mode - starting inCall on the same task");

            // The in-call and meeting branches bypass redirectTo, so no MAIN_BUNDLE or dialed
            // number is passed on.
            InCallActivity.start(this);

			finish();
        }
		// Handle hasVelveRex
		else if(hasVelveRex)
		{
			LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SplashActivity:handleRedirect(), in meeting mode - starting meeting activity");

			// Create and set up an Intent for the active meeting activity
			Intent meetingIntent = new Intent(this, VelveRexTabsActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(meetingIntent);

			finish();
		}
		else if (intent.getBooleanExtra("mainNoAudioPermissionIncomingCall", false))
		{
			LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SplashActivity:handleRedirect() - " +
					"Redirecting to Main activity with flag MAIN_NO_AUDIO_PERMISSION_INCOMING_CALL.");
			redirectTo(intent, MainNavigationActivity.class, null);
		}
		else
		{
			LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "Splashactivity handleRedirect() returns false");

			return false;
		}
    	
    	// Every branch that reaches here has already started an activity and finished the splash.
    	return true;
    }

	/**
	 * Short convenience method to identify if we currently have an nqt session live.
	 */
    private boolean isInNqtSession() {
		return NqtSessionsManager.getInstance().getSession() != null;
	}

	/**
	 * @return True if the activity is launched due to "dial" command in the intent, false otherwise
	 */
	private boolean isDialIntent()
	{
		Intent intent = activityProvider.load().getIntent();
		
		if(intent == null)
			return false;
		
    	boolean result = false;
    	
    	String action = intent.getAction();
		String scheme = intent.getScheme();
		
		// The action alone is not enough; the scheme must be "tel". A VIEW with "tel:123" matches,
		// while a DIAL with no data does not.
		if (("android.intent.action.DIAL".equals(action) || "android.intent.action.VIEW".equals(action) ||
		    "android.intent.action.CALL".equals(action)) && "tel".equals(scheme))
		{
			result = true;
		}
		
		return result;
	}
    
    /**
     * Gets the info and opens the login activity
     */
    private void openLoginUI()
    {
    	LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SplashActivity:openLoginUI() - start the login activity");

    	// Forwards the sign-out type from the launching intent to the login screen; if it is
    	// absent, a null value is put.
    	redirectTo(new Intent().putExtra(SignOutService.EXTRA_SIGN_OUT_TYPE, getIntent().getSerializableExtra(SignOutService.EXTRA_SIGN_OUT_TYPE))
				, FeatureFlags.isEnabled(FeatureFlags.FeatureFlag.OAUTH2_LOGIN) ? Oauth2LoginActivity.class : LoginActivity.class, null);
    }
    
	/**
	 * Opens the tour if relevant, or the login UI otherwise
	 */
	private void openTourUI()
	{
		LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SplashActivity:openTourUI()");

		if (TourActivity.shouldShowTour(this))
		{
			TourActivity.startTour(this, REQUEST_TOUR_ACTIVITY);
		}
		else
		{
			openLoginUI();
		}
	}

	/**
     * Redirect to a new activity with the MAIN_BUNDLE extra and the bundle extras
     * 
     * @param intent - the intent of starting the new activity
     * @param newActivityClass - the new activity class
     * @param bundle - the bundle which can be added to the extras
     */
    private void redirectTo(Intent intent, Class newActivityClass, Bundle bundle)
    {
    	// A bundle is always attached, so storeDialedNumber has a place to write.
    	if (bundle == null)
		{
			bundle = new Bundle();
		}

		// Overrides any component already set on a reused intent.
		intent.setClass(activityProvider.load(), newActivityClass);
		
		// Store the dialed number if exists
		storeDialedNumber(bundle);
		
		// Add the bundle
		intent.putExtra("MAIN_BUNDLE", bundle);
		
		// Start the activity
		activityProvider.load().startActivity(intent);
		
		// Stop the current activity
		finish();
    }
    
    /**
     * Display alert dialog with some information regarding the problem (though the process will not stop)
     * 
     * @param msg the msg to display in the alert
     * @param title the title of the alert
     */
    private void showAlertDialog(String msg, String title)
    {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SplashActivity:showAlertDialog() Msg: " + msg + ", Title: " + title);

		// Build the alert dialog
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		alertDlg.setMessage(msg).setTitle(title);
		// The OK handler does nothing. Startup was skipped in onCreate, so the splash stays open
		// once the dialog is dismissed.
		alertDlg.setPositiveButton(getResources().getString(R.string.general_OK), SplashActivity::onAlertDialogOk);

		// Show the dialog
		alertDlg.create().show();
    }
    
    /**
     * Starts the login flow. If the environment menu flag is on, opens the server selection screen first.
     */
    private void startLoginFlow()
    {
    	if(Pref.getInstance().isDisplayEnvironmentMenu())
    	{
			LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SplashActivity:startLoginFlow() - start the server selection activity");

    		Intent serverSelectionIntent = new Intent(this, ServerSelectionActivity.class);

			startActivityForResult(serverSelectionIntent, REQUEST_SERVER_SELECTION_ACTIVITY);
			
			// Zero animation resources suppress the transition into server selection.
			overridePendingTransition(0, 0);
    	}
    	else
    	{
    		openTourUI();
    	}
    }
    
    /**
     * Start launching the application
     */
    private void startUp()
    {
    	LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SplashActivity:startUp ");

    	// Get the login status
		FlowControlProvider.LoginStatus currentState = FlowControlProvider.getInstance().getCurrentStatus();
    	
		// Verify if a sign out is in process
		if (currentState == FlowControlProvider.LoginStatus.IN_SIGN_OUT_PROCESS)
		{
			LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SplashActivity:startUp(), in sign out - starting from sign out screen");

			// Start sign out
			SignOutActivity.launch(this, (SignOutService.SignOutReason) getIntent().getSerializableExtra(SignOutService.EXTRA_SIGN_OUT_TYPE));

			finish();
		}
		else if (session.isLoggedIn() || MeetingsHandler.INSTANCE.getCurrentMeetingLiveData().getValue() != null)
		{
        	// When no redirect applies, the main screen opens with no extras.
        	if(!handleRedirect())
        	{
        		activityProvider.load().startActivity(new Intent(this, MainNavigationActivity.class));
        		
        		finish();
        	}
        }
        else
        {
        	startLoginFlow();
        }
    }
	
	/*********************************************************************************************
	 * 
	 * Listener methods
	 * 
	 *********************************************************************************************/
	
	private static void onAlertDialogOk(DialogInterface dialog, int which)
	{
		// We don't do anything on purpose
	}

	@Override
	public void onApplicationCreated(SolvidorMobile application)
	{
		// The listener is not removed here; onDestroy removes it.
		LoggerProvider.getLogger().logMessage("SplashActivity:onApplicationReady ");

		startUp();
	}
	
	/**
	 * Called when an activity you launched exits, giving you the requestCode you started it
	 * with, the resultCode it returned, and any additional data from it
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SplashActivity:onActivityResult() Req: " + requestCode + ", result: " + resultCode +
				", data: " + data);

		//finish everything if there's an issue with server selection
		if (requestCode == REQUEST_SERVER_SELECTION_ACTIVITY)
		{
			// Any result other than RESULT_OK, including cancel, ends the launch without showing
			// login.
			if (resultCode != RESULT_OK)
			{
				finish();
			}
			else
			{// upon success, proceed to tour activity
				openTourUI();
			}
		}

		// The tour's result code is ignored; login always follows the tour.
		if (requestCode == REQUEST_TOUR_ACTIVITY)
		{
			openLoginUI();
		}
	}
	
	/*********************************************************************************************
	 * 
	 * Overridden methods
	 * 
	 *********************************************************************************************/

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SplashActivity:onCreate ");

		// Check that the torsarix library is valid
		if (!CallsManager.getInstance().checkTorsarixLibrary())
		{
			LoggerProvider.getLogger().logMessage("SplashActivity:onCreate - Torsarix library is corrupted, displaying error dialog");
			
		    showAlertDialog(getString(R.string.splash_invalid_torsarix_message), getString(R.string.splash_invalid_torsarix_title));
		    
		    return;
		}

		SplashScreen.installSplashScreen(this);

		onCreateAfterValidation(savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SplashActivity:onDestroy() listen: " + listeningForReady);

		// Removes the listener only if onCreateAfterValidation added it.
		if (listeningForReady)
		{
			SolvidorMobile.getInstance().removeListener(this);
		}
	}

}
