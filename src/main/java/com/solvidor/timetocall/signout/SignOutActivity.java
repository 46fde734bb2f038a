/*
 * Acts as the waiting screen for sign-out: launch starts it in a cleared task, and onCreate either
 * restarts the app at once or subscribes to the app bus. The SignOutFinishEvent from
 * SignOutService then triggers restartApp, which opens SplashActivity in a fresh task carrying the
 * sign-out reason.
 */
package com.solvidor.timetocall.signout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.events.AppSingleton;
import app.logging.LoggerProvider;
import app.logging.Logger2.LogCategory;
import com.vocalocity.Administration.R;
import com.solvidor.timetocall.SolvidorMobile;
import com.solvidor.timetocall.activities.SplashActivity;
import com.solvidor.timetocall.model.FlowControlProvider;

import com.squareup.otto.Subscribe;

/**
 * Shown while the sign-out process is running.
 * <p/>
 * It waits for the {@link SignOutService.SignOutFinishEvent} posted by {@link SignOutService}.
 * When the event is caught, the app is restarted from {@link SplashActivity}.
 * If no sign-out is in progress, the app is restarted right away.
 */
public class SignOutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SignOutActivity:onCreate()");

        // With no sign-out running there is no finish event to wait for, so the app restarts right
        // away and the activity never registers on the bus.
        FlowControlProvider.LoginStatus loginStatus = FlowControlProvider.getInstance().getCurrentStatus();
        if (loginStatus != FlowControlProvider.LoginStatus.IN_SIGN_OUT_PROCESS) {
            restartApp();
            return;
        }

        // Registered before the layout is set, so a finish event posted from now on reaches
        // onSignOutFinish.
        AppSingleton.getInstance().getBus().register(this);

        setContentView(R.layout.activity_signout);
    }

    @Subscribe
    public void onSignOutFinish(SignOutService.SignOutFinishEvent event) {
        // Unregisters before restarting so the finishing activity stops receiving bus events.
        AppSingleton.getInstance().getBus().unregister(this);

        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "FlowControlProvider:onSignOutFinish() invoked");
        restartApp();
    }

    public static void launch(Context context, @Nullable SignOutService.SignOutReason reason) {
        Intent intent = new Intent(context, SignOutActivity.class);
        // NEW_TASK lets a non-activity context start it, and CLEAR_TASK removes the task's
        // existing activities so this screen is the only one left.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(SignOutService.EXTRA_SIGN_OUT_TYPE, reason);
        context.startActivity(intent);
    }

    private void restartApp() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SignOutActivity:restartApp() invoked.");

        finish();
        // Starts from the application context, which needs NEW_TASK; CLEAR_TASK and CLEAR_TOP drop
        // the sign-out screen's task so the splash starts clean.
        Intent intent = new Intent(SolvidorMobile.getInstance().getApplicationContext(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Forwards the reason this activity was launched with; when none was passed, the extra is
        // null.
        intent.putExtra(SignOutService.EXTRA_SIGN_OUT_TYPE, getIntent().getSerializableExtra(SignOutService.EXTRA_SIGN_OUT_TYPE));
        SolvidorMobile.getInstance().startActivity(intent);
    }
}
