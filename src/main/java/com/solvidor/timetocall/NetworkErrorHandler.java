/*
 * Turns network failures into user-facing text. buildErrorDialog picks a network-error title and
 * message from resources for any IOException, and general ones for every other Throwable.
 * addFailureReason writes an IOException's derived message into the caller's analytics map under
 * the key "Failure Reason".
 */
package com.solvidor.timetocall;

import android.content.Context;

import com.vocalocity.Administration.R;
import network.error.ApiErrorMessage;

import java.io.IOException;
import java.util.Map;

public class NetworkErrorHandler {

	private final Context mContext;
	/**
	 * Holds the last dialog built; each buildErrorDialog call replaces it.
	 */
	private ErrorDialog errorDialog;

	public NetworkErrorHandler(Context context) {
		this.mContext = context;
	}

	public void addFailureReason(IOException ioException, Map<String, String> analyticsEvent) {
		ApiErrorMessage apiErrorMessage = new ApiErrorMessage(ioException);
		analyticsEvent.put("Failure Reason", apiErrorMessage.getMessage());
	}

	public ErrorDialog buildErrorDialog(Throwable throwable) {
		if (throwable instanceof IOException) {
			errorDialog = new ErrorDialog(mContext.getString(R.string.voicemail_settings_network_error_dialog_title),
					mContext.getString(R.string.voicemail_settings_network_error_dialog_message));
		} else {
			errorDialog = new ErrorDialog(mContext.getString(R.string.voicemail_settings_general_error_dialog_title),
					mContext.getString(R.string.voicemail_settings_general_error_dialog_message));
		}

		return errorDialog;
	}
}
