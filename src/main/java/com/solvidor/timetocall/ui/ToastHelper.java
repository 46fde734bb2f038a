/*
 * Builds and immediately shows custom toasts. Every public method funnels into buildToast, which
 * inflates a layout, fills its custom_toast_text view with the message and a leading icon, and
 * pins the toast to the top. The returned toast is already showing, so a caller can keep it to
 * cancel or adjust it.
 */
package com.solvidor.timetocall.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.vocalocity.Administration.R;

public class ToastHelper {

    public static Toast makeToast(@NonNull Context context, @DrawableRes int drawableId, @StringRes int messageId, int length) {
        // Resolves the message from a string resource; the other two entry points take the text
        // directly.
        return buildToast(context, R.layout.custom_toast_layout, drawableId, context.getString(messageId), length);
    }

    public static Toast makeToastWithLayout(@NonNull Context context, @LayoutRes int layoutId, @DrawableRes int drawableId, String message, int length) {
        // The given layout must contain a view with the id custom_toast_text, or setText fails on
        // a null view.
        return buildToast(context, layoutId, drawableId, message, length);
    }

    public static Toast makeToastWithText(@NonNull Context context, @DrawableRes int drawableId, String text, int length) {
        return buildToast(context, R.layout.custom_toast_layout, drawableId, text, length);
    }

    private static Toast buildToast(@NonNull Context context, @LayoutRes int resId, @DrawableRes int drawableId, String text, int length) {
        LayoutInflater inflater = LayoutInflater.from(context);
        //noinspection RestrictedApi
        View layout = inflater.inflate(resId, null);

        TextView textView = layout.findViewById(R.id.custom_toast_text);
        textView.setText(text);
        // A drawableId of 0 leaves the text without an icon.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);

        //noinspection deprecation
        Toast toast = new Toast(context);
        // FILL_HORIZONTAL stretches the toast across the full width at the top of the screen, with
        // no offset.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(length);
        toast.setView(layout);

        toast.show();
        return toast;
    }
}
