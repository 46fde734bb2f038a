/*
 * Static helpers for activities and dialogs: turning off the window transition, finding the
 * AppCompatActivity behind a wrapped context, and setting one bundled semi-bold font on a dialog's
 * buttons.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public abstract class ActivityUtils {

	public static void disableTransition(@NonNull Activity activity) {
		// Zero for both enter and exit animations means no animation; it applies only when called
		// right after startActivity or finish.
		activity.overridePendingTransition(0, 0);
	}

	public static AppCompatActivity findAppCompatActivity(Context context) {
		// Peels ContextWrapper layers through getBaseContext until an AppCompatActivity shows up,
		// and returns null once a non-wrapper base is reached.
		while (context instanceof ContextWrapper) {
			if (context instanceof AppCompatActivity) {
				return (AppCompatActivity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	public static void applyDialogTypeface(AlertDialog dialog, Context context) {
		// getButton returns null before the dialog is shown and for buttons it lacks, so call this
		// after show with all three buttons set; each line loads the font asset again.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(Typeface.createFromAsset(context.getAssets(), "spezia_semi_bold.otf"));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(Typeface.createFromAsset(context.getAssets(), "spezia_semi_bold.otf"));
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTypeface(Typeface.createFromAsset(context.getAssets(), "spezia_semi_bold.otf"));
	}
}
