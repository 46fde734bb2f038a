/*
 * Shows a help screen whose body is a layout resource chosen by the caller, inflated into the
 * content frame of a layout bound to a ForgotPasswordViewModel for the login screen.
 * startWithLayout packs the layout ID, the IDs of text views whose links must be tappable and the
 * user ID into the intent, and onCreate reads them back under the same keys. Creating the activity
 * also stores its call and mail launchers in static fields of ForgotPasswordViewModel, so those
 * fields hold the launchers of the most recently created help screen.
 */
package com.solvidor.timetocall.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.utils.international.CountryRelatedValues;

import app.databinding2.LoginFragmentBinding2;
import app.launch.MailAppLauncher;
import app.launch.NativeCallRouter;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.chat.OverridableLoader;

import java.util.ArrayList;

/**
 * Activity that shows a help layout passed in by the caller.
 */
public class LoginHelpActivity extends AppCompatActivity {

    /**
     * Returns this activity when loaded; onCreate uses it to reach the layout inflater.
     */
    private final OverridableLoader<Activity> activityHolder = new OverridableLoader<Activity>() {
        @Override
        public Activity load() {
            return LoginHelpActivity.this;
        }
    };

    private final NativeCallRouter callHelper = new NativeCallRouter();
    private final MailAppLauncher emailHelper = new MailAppLauncher();

    @Override
    @VisibleForTesting
    protected void onCreate(Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoginHelpActivity:onCreate() invoked");

        super.onCreate(savedInstanceState);

        final Window window = getWindow();

        // Let the window extend outside the screen bounds
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Static fields shared by every ForgotPasswordViewModel, replaced each time this activity
        // is created.
        ForgotPasswordViewModel.callHelper = callHelper;
        ForgotPasswordViewModel.emailHelper = emailHelper;

        final LoginFragmentBinding2 binding = DataBindingUtil.setContentView(this, R.layout.activity_login_help);

        final ForgotPasswordViewModel viewModel = new ForgotPasswordViewModel(ForgotPasswordViewModel.SourceScreen.LOGIN_SCREEN);
        CountryRelatedValues.set(viewModel);
        // Null when the intent carries no user ID.
        viewModel.userId.set(getIntent().getStringExtra("user_id_key"));

        binding.setViewModel(viewModel);
        binding.setActivity(this);

        // The layout ID extra is read straight from getExtras(), so the intent must carry extras;
        // the layout is attached to contentFrame.
        final int layoutId = getIntent().getExtras().getInt("layout_id_key");
        final LayoutInflater layoutInflater = (LayoutInflater) activityHolder.load().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(layoutId, binding.contentFrame, /*attachToRoot*/ true);

        final ArrayList<Integer> linkTextViewList = (ArrayList<Integer>) getIntent().getExtras().getSerializable("link_text_view_key");
        // The list may be null; otherwise each ID must name a TextView in the inflated layout,
        // whose links then respond to taps.
        if (linkTextViewList != null) {
            for (int i : linkTextViewList) {
                ((TextView) binding.contentFrame.findViewById(i)).setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Launch this activity with a layout resource ID.
     *
     * @param source         The source activity.
     * @param layoutId       The ID for the layout to be set on the activity.
     * @param linkTextViewId IDs of the text views in the layout whose links should be clickable.
     * @param userId         The user ID shown on the screen.
     */
    public static void startWithLayout(final Activity source, final int layoutId, final ArrayList<Integer> linkTextViewId, final String userId) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoginHelpActivity:startLoginHelpActivityWithLayout() invoked.");

        final Intent intent = new Intent(source, LoginHelpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // These keys must match the ones onCreate reads.
        intent.putExtra("layout_id_key", layoutId);
        intent.putExtra("link_text_view_key", linkTextViewId);
        intent.putExtra("user_id_key", userId);
        source.startActivity(intent);
    }
}
