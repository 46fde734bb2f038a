/*
 * Base for readers that produce a value of type T from one of many input shapes: a range, a
 * context, a view, a file, strings, voicemail recordings and greetings, a conversation
 * destination, playback arguments or an HTTP response body. A subclass overrides only the variant
 * its caller uses. Every other variant throws a RuntimeException when called, so the caller and
 * the subclass must agree on which method is in use.
 */
package app.chat;

import android.content.Context;
import android.view.View;

import com.solvidor.contacts.Reader;
import com.solvidor.timetocall.settings.voicemailsettings.GreetingType;
import com.solvidor.timetocall.settings.voicemailsettings.RecordingInfo;
import com.solvidor.timetocall.settings.voicemailsettings.VoicemailRecording;

import app.messaging.ConversationDestination;

import voicemail.VoicemailMediaPlayer;

import java.io.File;

import okhttp3.ResponseBody;

public abstract class OverridableReader<T> {
	public T read() {
		throw new RuntimeException("This method should be overridden in order to be used");
	}

	/**
	 * No bounds or order rule on the two positions is checked here; the overriding subclass alone
	 * gives them meaning.
	 */
	public T readRange(int startPosition, int endPosition) {
		throw new RuntimeException("This method should be overridden in order to be used");
	}

	public T readWithContext(Context context) {
		throw new RuntimeException("This method should be overridden in order to be used");
	}

	public T readWithReader(Context context, Reader reader, String requestId) {
		throw new RuntimeException("This method should be overridden in order to be used");
	}

	public T readRecording(Context context, GreetingType greetingType, VoicemailRecording voicemailRecording) {
		throw new RuntimeException("This method should be overridden in order to be used");
	}

	public T readFor(Context context, String destination) {
		throw new RuntimeException("This method should be overridden in order to be used");
	}

	public T readView(View view) {
		throw new RuntimeException("This method should be overridden in order to be used");
	}

	public T readGreeting(GreetingType type, String message, String description) {
		throw new RuntimeException("This method should be overridden in order to be used");
	}

	public T readRecordingInfo(RecordingInfo recordingInfo) {
		throw new RuntimeException("This method should be overridden in order to be used");
	}

	public T readDestination(ConversationDestination destination) {
		throw new RuntimeException("This method should be overridden in order to be used");
	}

	/**
	 * Overloads never forward to one another, so a subclass that serves playback must override
	 * this exact six-argument signature.
	 */
	public T readPlayback(VoicemailMediaPlayer.PlaybackListener listener, long tag, String name, boolean shouldClear, int index, Context context) {
		throw new RuntimeException("This method should be overridden in order to be used");
	}

	public T readFile(File file) {
		throw new RuntimeException("This method should be overridden in order to be used");
	}

	public T readString(String string) {
		throw new RuntimeException("This method should be overridden in order to be used");
	}

	public T readPair(String first, String second) {
		throw new RuntimeException("This method should be overridden in order to be used");
	}

	/**
	 * The base neither reads nor closes the OkHttp body; an override that consumes it is
	 * responsible for closing it.
	 */
	public T readBody(ResponseBody body) {
		throw new RuntimeException("This method should be overridden in order to be used");
	}
}
