/*
 * Opens an external SMS composer through an smsto SENDTO intent, prefilling the number and the
 * sms_body extra.
 */
package app.launch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

public class SmsRouter {

	public void sendSms(@NonNull Context context, @NonNull String number, @NonNull String body){
		Uri uri = Uri.fromParts("smsto", number, null);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", body);

		context.startActivity(intent);
	}
}
