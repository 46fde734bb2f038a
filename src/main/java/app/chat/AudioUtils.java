/*
 * Reports whether audio output can reach a headset by scanning the current output devices for
 * wired headsets, wired headphones or Bluetooth SCO.
 */
package app.chat;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import androidx.annotation.NonNull;

public class AudioUtils {

	public static boolean isHeadsetConnected(@NonNull Context context) {
		final AudioDeviceInfo[] audioDevices = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
				.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
		for (AudioDeviceInfo deviceInfo : audioDevices) {
			final int type = deviceInfo.getType();
			// Other outputs, including other Bluetooth profiles and USB devices, count as no
			// headset.
			if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
					type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
				return true;
			}
		}
		return false;
	}
}
