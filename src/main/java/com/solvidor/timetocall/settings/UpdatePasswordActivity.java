/*
 * Compares the two fields on save and hands a matching password to the view model. The result
 * comes back through an observer and is mapped either to finishing the screen or to an error text.
 * The observer is registered in onCreate before the save listener exists, so no result can arrive
 * unobserved.
 */
package com.solvidor.timetocall.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.solvidor.vbs.account.AccountErrorsEnum;
import com.vocalocity.Administration.R;

import sounds.SoundsViewModel;

/**
 * The password change the profile screen opens: the new password twice, sent through the
 * account's update password call when both match; the screen closes once it is accepted.
 */
public class UpdatePasswordActivity extends AppCompatActivity {

    private SoundsViewModel viewModel;
    private TextView error;

    public static void start(Context context) {
        context.startActivity(new Intent(context, UpdatePasswordActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        EditText password1 = findViewById(R.id.update_password_et_password1);
        EditText password2 = findViewById(R.id.update_password_et_password2);
        error = findViewById(R.id.update_password_error);
        viewModel = new ViewModelProvider(this).get(SoundsViewModel.class);
        // onResult runs for each result the model publishes while this screen's lifecycle is
        // active.
        viewModel.observe(this, this::onResult);
        Button save = findViewById(R.id.update_password_save);
        save.setOnClickListener(v -> {
            String password = password1.getText().toString();
            // The comparison is exact and case-sensitive, and on a mismatch nothing is sent. Two
            // empty fields match and are passed on.
            if (!password.equals(password2.getText().toString())) {
                error.setText(R.string.update_password_password_mismatch_error);
            } else if (!viewModel.isRunning()) {
                error.setText(null);
                viewModel.validate(password);
            }
        });
    }

    private void onResult(AccountErrorsEnum result) {
        // The result is cleared before it is handled, and a null result is skipped.
        if (result == null) {
            return;
        }
        viewModel.clearResult();
        // INVALID_CREDENTIALS shows the password requirements. NETWORK_ERROR has its own text, and
        // any other value falls to the general error.
        switch (result) {
            case NO_ERROR:
                finish();
                break;
            case NETWORK_ERROR:
                error.setText(R.string.update_password_activity_message_network_error);
                break;
            case INVALID_CREDENTIALS:
                error.setText(R.string.update_password_requirements_error);
                break;
            default:
                error.setText(R.string.update_password_activity_message_general_error);
        }
    }
}
