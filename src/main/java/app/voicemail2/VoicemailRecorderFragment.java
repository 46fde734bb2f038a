/*
 * Records a voicemail greeting or plays it back inside a dialog, driven by an integer state
 * machine. moveToNextState steps through uninitialized, pre-record, recording, pre-play and play,
 * wrapping from play back to pre-play. handleCurrentState then updates the views and starts or
 * stops recording, playback, the per-second timers and audio focus for the new state. Circle taps,
 * the 40-second recording cap, playback completion, focus loss and onPause all advance through
 * advanceAndHandle. The Use, Cancel and OK buttons report to the host activity, which must
 * implement GreetingActionListener.
 */
package app.voicemail2;

import androidx.fragment.app.DialogFragment;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.settings.voicemailsettings.GreetingType;
import com.solvidor.timetocall.settings.voicemailsettings.VoicemailRecording;

import java.util.Locale;

public class VoicemailRecorderFragment
    extends DialogFragment
    implements AudioManager.OnAudioFocusChangeListener
{


    /**
     * True from a can-duck focus loss until the next focus gain; it tells onAudioFocusChange
     * whether a saved volume has to be restored.
     */
    private boolean ducking;

    private VoicemailRecording recorder;

    // States
    private int state = STATE_UNINITIALIZED;
    /**
     * The state before the last moveToNextState; onPrePlayState and updatePrePlayUi use it to tell
     * whether they were reached from recording, from playback or from the starting state.
     */
    private int previousState = STATE_UNINITIALIZED;

    private TextView titleText;
    private FrameLayout redCircleLayout;
    private FrameLayout blueCircleLayout;
    private TextView tapToText;
    private TextView timerText;
    private Button useButton;
    private Button cancelButton;
    private Button okButton;
    private ImageView microphoneImage;
    private ImageView playImage;

    /**
     * Either MODE_RECORD or MODE_PLAY, as set by readArguments.
     */
    private int mode;
    private GreetingType greeting;

    private AudioManager audioManager;
    /**
     * Voice-call stream volume saved at the start of ducking and written back on the next focus
     * gain.
     */
    private int volumeBeforeDucking;

    private VoicemailAudioFocusHandler audioFocusHandler;


    /**
     * A Runnable that posts itself on handler once per second, showing the elapsed time in
     * timerText as mm:ss until its callbacks are removed.
     */
    private class RecordingTimer
            implements Runnable
    {


        /**
         * Incremented before display, so the first tick already shows 00:01.
         */
        private int count = 0;
        /**
         * Only the recording timer passes true, which turns on the MAX_RECORDING_LENGTH_IN_SECONDS
         * cap; the playback timer never stops itself.
         */
        private final boolean repeating;

        public RecordingTimer(boolean repeating)
        {
            this.repeating = repeating;
        }

        void reset()
        {
            count = 0;
        }

        @Override
        public void run()
        {
            ++count;
            // Example: a count of 75 gives 75 % 60 = 15 seconds and 75 / 60 = 1 minute, shown as
            // "01:15".
            final int seconds = count % 60;
            final int minutes = count / 60;
            final String timeText = String.format(Locale.US, "%02d:%02d", minutes, seconds);
            timerText.setText(timeText);

            // On the 40th tick the recording is stopped and the state moves to pre-play; this tick
            // does not repost itself, so the timer ends here.
            if (repeating && ( MAX_RECORDING_LENGTH_IN_SECONDS == count ))
            {
                recorder.stopRecording();
                advanceAndHandle();
            }
            else
            {
                // Each repost waits one second; onPrePlayState removes the callback to stop the
                // chain.
                handler.postDelayed(this, ONE_SECOND_MILLIS);
            }
        }
    }


    /**
     * Posted without delay in onRecordState, so tick 1 appears at once and tick 40, the cap, falls
     * about 39 seconds after recording starts.
     */
    private final Runnable recordingTimer = new RecordingTimer(true);
    /**
     * Typed as RecordingTimer, not Runnable, so onPrePlayState can call reset() when playback
     * pauses.
     */
    private final RecordingTimer playbackTimer = new RecordingTimer(false);


    /**
     * Sets both fields to the same starting state; onCreateView runs handleCurrentState once on it
     * before the first advance.
     */
    private void initStateFromMode()
    {
        if (MODE_RECORD == this.mode)
        {
            this.state = STATE_UNINITIALIZED;
            this.previousState = STATE_UNINITIALIZED;
        }
        else
        {
            this.state = STATE_PRE_PLAY;
            this.previousState = STATE_PRE_PLAY;
        }
    }

    /**
     * Play mode offers only OK; record mode hides OK and shows Use.
     */
    private void updateButtonVisibility()
    {
        if (MODE_PLAY == this.mode)
        {
            this.okButton.setVisibility(View.VISIBLE);
            this.useButton.setVisibility(View.GONE);
            this.cancelButton.setVisibility(View.GONE);
        }
        else
        {
            this.okButton.setVisibility(View.GONE);
            this.useButton.setVisibility(View.VISIBLE);
            this.useButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reads what newInstance stored, so it must run before bindViews (which needs greeting) and
     * initAudioFocus (which needs audioFocusHandler).
     */
    private void readArguments()
    {
        final Bundle args = getArguments();
        this.greeting = (GreetingType) args.getSerializable(KEY_GREETING);
        this.recorder = (VoicemailRecording) args.getSerializable(KEY_RECORDER);
        // Any value other than 0 becomes MODE_PLAY, for example 2; a missing key reads as 0 and
        // becomes MODE_RECORD.
        this.mode = ( MODE_RECORD == args.getInt(KEY_MODE ))?MODE_RECORD:MODE_PLAY;
        // Transient fields are not kept if the Bundle is serialized, which is why initAudioFocus()
        // always calls init() again.
        this.audioFocusHandler = (VoicemailAudioFocusHandler) args.getSerializable(KEY_AUDIO_FOCUS_HANDLER);
    }

    /**
     * Called when playback ends; it does nothing once the fragment is detached, otherwise it
     * clears the timer text and advances from play to pre-play, which pauses the recorder and
     * stops the playback timer.
     */
    private final PlaybackCompletionListener completionListener = new PlaybackCompletionListener()
    {
        @Override
        public void onComplete()
        {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailRecorderFragment:onCompletion() ");
            if (null != getActivity())
            {
                // Reset the timer.
                VoicemailRecorderFragment.this.timerText.setText(getString(R.string.voicemail_recorder_initial_timer));
                advanceAndHandle();
            }

        }
    };

    /**
     * Rebinds the handler read from the Bundle to this fragment and the current AudioManager each
     * time the view is created.
     */
    private void initAudioFocus()
    {
        this.audioManager = ( AudioManager ) getActivity().getSystemService(Context.AUDIO_SERVICE);
        this.audioFocusHandler.init(this.audioManager, this);
    }

    private void setCircleBackgrounds()
    {
        // Set the circle backgrounds.
        this.redCircleLayout.setBackgroundResource(R.drawable.voicemail_recorder_red_circle);
        this.blueCircleLayout.setBackgroundResource(R.drawable.voicemail_recorder_blue_circle);
    }

    /**
     * Looks up every view the state handlers use; the title comes from greeting, so readArguments
     * must already have run.
     */
    private void bindViews(View rootView)
    {
        this.titleText = ( TextView )rootView.findViewById(R.id.voicemail_recorder_title_tv);
        this.redCircleLayout = ( FrameLayout )rootView.findViewById(R.id.voicemail_recorder_red_circle_fl);
        this.blueCircleLayout = ( FrameLayout )rootView.findViewById(R.id.voicemail_recorder_blue_circle_fl);
        this.tapToText = ( TextView )rootView.findViewById(R.id.voicemail_recorder_tap_to_tv);
        this.timerText = ( TextView )rootView.findViewById(R.id.voicemail_recorder_timer_tv);
        this.useButton = ( Button )rootView.findViewById(R.id.voicemail_recorder_use_btn);
        this.cancelButton = ( Button )rootView.findViewById(R.id.voicemail_recorder_cancel_btn);
        this.okButton = ( Button )rootView.findViewById(R.id.voicemail_recorder_ok_btn);

        this.microphoneImage = ( ImageView )rootView.findViewById(R.id.voicemail_recorder_microphone_iv);
        this.playImage = ( ImageView )rootView.findViewById(R.id.voicemail_recorder_play_iv);

        this.titleText.setText(this.greeting.getGreetingTitle());

        // OK (play mode only) reports the greeting to the host through onPlayGreeting before
        // closing the dialog.
        this.okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                (( GreetingActionListener ) VoicemailRecorderFragment.this.getActivity()).onPlayGreeting(VoicemailRecorderFragment.this.greeting);
                dismiss();
            }
        });
        setCircleBackgrounds();
    }

    /**
     * Shared by both circles: each tap advances exactly one state, so the same tap starts
     * recording, stops it, starts playback or pauses it depending on the current state.
     */
    private final View.OnClickListener circleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            advanceAndHandle();
        }
    };

    // mode 0: record, otherwise: play
    public static VoicemailRecorderFragment newInstance(final GreetingType greeting,
                                                        final VoicemailRecording rec,
                                                        final int mode,
                                                        final VoicemailAudioFocusHandler focusHandler)
    {
        // The focus handler is passed in the Bundle; readArguments reads it back and
        // initAudioFocus calls init() on it.
        final VoicemailRecorderFragment newFragment = new VoicemailRecorderFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_GREETING, greeting);
        args.putSerializable(KEY_RECORDER, rec);
        args.putInt(KEY_MODE, mode);
        args.putSerializable(KEY_AUDIO_FOCUS_HANDLER, focusHandler);
        newFragment.setArguments(args);
        return newFragment;
    }

    // Handles state transitions
    private void advanceAndHandle()
    {
        // The state moves first so that the handler of the new state sees both the new state and
        // previousState.
        moveToNextState();
        handleCurrentState();
    }

    /**
     * Closes the dialog, then tells the host to delete the greeting.
     */
    private void onCancelClicked()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailRecorderFragment:onCancelClicked() invoked.");
        dismiss();
        (( GreetingActionListener ) getActivity()).onDeleteGreeting(this.greeting);
    }

    /**
     * Playback starts whether or not focus is granted; the result of the request is only logged.
     */
    private void onPlayState()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailRecorderFragment:onPlayState() invoked.");
        updatePlayUi();
        boolean isFocusGranted = this.audioFocusHandler.requestFocus();
        LoggerProvider.getLogger().logMessage("VoicemailRecorderFragment:onPlayState() audio focus response: " + isFocusGranted);
        recorder.startPlay(completionListener);
        // The first playback tick comes one second after playback starts and shows 00:01.
        handler.postDelayed(playbackTimer, ONE_SECOND_MILLIS);

    }

    private void updatePlayUi()
    {
        this.tapToText.setText(getString(R.string.voicemail_recorder_tap_to_pause));
        this.playImage.setImageResource(2131231789);
        this.timerText.setText(getString(R.string.voicemail_recorder_initial_timer));
    }

    /**
     * Entry actions depend on where the state came from: after recording it stops the recording
     * timer and the recorder; after playback it pauses, stops and resets the playback timer and
     * gives up focus; from the starting state it only updates the views.
     */
    private void onPrePlayState()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailRecorderFragment:onPrePlayState() invoked. Prev state: " + previousState);
        updatePrePlayUi();

        if (STATE_REC_INITIAL == previousState)
        {
            // Callbacks are removed so no more ticks update the timer or reach the 40-second stop.
            handler.removeCallbacks(recordingTimer);
            recorder.stopRecording();
        }
        else if (STATE_PLAY == previousState)
        {
            recorder.pause();
            handler.removeCallbacks(playbackTimer);
            // Resets the count so the next playback counts from 00:01 again.
            playbackTimer.reset();

            this.audioFocusHandler.abandonFocus();
        }
    }

    /**
     * On the first arrival, from recording or the play-mode start, the red circle is swapped for
     * the blue one and Use is enabled; on a return from playback only the timer text is cleared.
     */
    private void updatePrePlayUi()
    {
        if (STATE_PLAY != this.previousState)
        {
            this.redCircleLayout.setVisibility(View.GONE);
            this.microphoneImage.setVisibility(View.GONE);
            // call this so after stopping recording, pressing red circle doesn't start recording again
            this.redCircleLayout.setOnClickListener(null);
            this.blueCircleLayout.setVisibility(View.VISIBLE);
            this.playImage.setVisibility(View.VISIBLE);
            this.blueCircleLayout.setOnClickListener(circleClickListener);

            // Use was disabled in onPreRecordState; full alpha together with enabling it makes it
            // look active again.
            this.useButton.setAlpha(1.0f);
            this.useButton.setEnabled(true);

            this.useButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onUseButtonClicked();
                }
            });
        }
        else
        {
            // Reset the timer.
            this.timerText.setText(getString(R.string.voicemail_recorder_initial_timer));
        }
        this.tapToText.setText(getString(R.string.voicemail_recorder_tap_to_play));
        ( ( RelativeLayout.LayoutParams ) this.tapToText.getLayoutParams() ).addRule(RelativeLayout.BELOW, R.id.voicemail_recorder_blue_circle_fl);
        this.playImage.setImageResource(2131231679);
    }

    /**
     * Wires Cancel and the red circle; Use stays disabled until a recording exists and pre-play
     * enables it.
     */
    private void onPreRecordState()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailRecorderFragment:onPreRecordState() invoked.");

        this.cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onCancelClicked();
            }
        });

        this.redCircleLayout.setVisibility(View.VISIBLE);
        // tapping the red circle starts recording
        this.redCircleLayout.setOnClickListener(circleClickListener);
        // Stays disabled until pre-play is reached.
        this.useButton.setEnabled(false);
    }

    private void onRecordState()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailRecorderFragment:onRecordState() invoked.");
        // The timer is posted before the recorder starts, so the first tick runs at once and the
        // recording timer fires within the first second.
        updateRecordUi();

        // updates time count
        this.handler.post(recordingTimer);

        recorder.startRecording();
    }

    private void updateRecordUi()
    {
        this.microphoneImage.setImageResource(2131231681);
        this.tapToText.setText(getString(R.string.voicemail_recorder_tap_to_stop));
    }

    /**
     * The starting state of record mode has no entry actions beyond logging; onCreateView advances
     * out of it immediately.
     */
    private void onUninitializedState()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailRecorderFragment:onUninitializedState() ");
    }

    /**
     * Closes the dialog, then hands the greeting to the host through onRecordGreeting.
     */
    private void onUseButtonClicked()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailRecorderFragment:onUseButtonClicked() invoked.");
        dismiss();
        (( GreetingActionListener ) getActivity()).onRecordGreeting(this.greeting);
    }

    /**
     * Each case runs the entry actions of one state; STATE_POST_PLAY and unknown values only log.
     */
    private void handleCurrentState()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailRecorderFragment:handleCurrentState() invoked. Current state: " + state);
        switch (state)
        {
            case STATE_UNINITIALIZED:
                onUninitializedState();
                break;
            case STATE_PRE_RECORD:
                onPreRecordState();
                break;
            case STATE_REC_INITIAL:
                onRecordState();
                break;
            case STATE_PRE_PLAY:
                onPrePlayState();
                break;
            case STATE_PLAY:
                onPlayState();
                break;
            case STATE_POST_PLAY:
                LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailRecorderFragment:nextState() STATE_POST_PLAY ");
                break;

            default:
                LoggerProvider.getLogger().logError(LogCategory.ACTIVITIES, "VoicemailRecorderFragment:nextState() Illegal state: " + state);
                break;
        }
    }

    /**
     * Example: from PRE_PLAY (3) the state becomes PLAY (4); from PLAY (4) it becomes 5, which is
     * replaced by PRE_PLAY (3), with previousState 4.
     */
    private void moveToNextState()
    {
        previousState = state;
        ++state;
        // After playing, go back to the pre-play state.
        if (STATE_POST_PLAY == state)
        {
            state = STATE_PRE_PLAY;
        }
    }

    /**
     * If the state is recording or playing, one advance moves it to pre-play, which stops the
     * recorder or pauses playback; other states are left as they are.
     */
    private void resumeIfNeeded()
    {
        if ( STATE_REC_INITIAL == this.state || STATE_PLAY == this.state )
        {
            advanceAndHandle();
        }
    }

    /**
     * Gains restore a ducked volume once, full or transient losses pause playback, and a can-duck
     * loss halves the voice-call stream volume.
     */
    @Override
    public void onAudioFocusChange(int focusChange)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                "VoicemailRecorderFragment:onAudioFocusChange() invoked. Focus change: " +
                        focusChange + ", isDucked: " + this.ducking + ", Volume before ducking: " + this.volumeBeforeDucking);

        switch( focusChange )
        {
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:

                if(this.ducking)
                {
                    // Writes back the saved level and clears the flag, so later gains write
                    // nothing.
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, this.volumeBeforeDucking, 0);
                    this.ducking = false;
                }
                break;

            // Only the play state reacts; a loss while recording or idle leaves the state
            // unchanged.
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Stop playing.
                if(this.state == STATE_PLAY)
                {
                    advanceAndHandle();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                this.ducking = true;
                // Saves the voice-call stream volume and writes half of it back to that stream.
                // Example: 9 becomes 4, since the shift rounds down.
                this.volumeBeforeDucking = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                final int half = this.volumeBeforeDucking >> 1;
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, half, 0);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailRecorderFragment:onCreate() invoked.");
    }

    /**
     * Setup order matters: arguments first, then views, buttons, focus and the starting state.
     * handleCurrentState runs that state, and advanceAndHandle moves one step further. Record mode
     * goes from uninitialized to pre-record and waits for a tap; play mode shows the pre-play
     * views and then starts playback at once.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailRecorderFragment:onCreateView() invoked.");
        View rootView = inflater.inflate(R.layout.fragment_voicemail_recorder, container, false );
        readArguments();
        bindViews(rootView);
        updateButtonVisibility();
        // The dialog cannot be closed by the back key or outside touches; it closes through Use,
        // Cancel or OK.
        setCancelable(false);
        initAudioFocus();
        initStateFromMode();
        handleCurrentState();
        advanceAndHandle();
        return rootView;
    }

    /**
     * Leaving the screen mid-recording or mid-playback advances to pre-play, so the recorder does
     * not keep running while paused.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailRecorderFragment:onPause() invoked. Current state: " + state);
        resumeIfNeeded();
    }

    // Keys
    private static final String KEY_RECORDER = "recorder";
    private static final String KEY_GREETING = "greeting";
    /**
     * Stored as an int; readArguments treats any value other than MODE_RECORD as MODE_PLAY.
     */
    private static final String KEY_MODE = "mode";
    private static final String KEY_AUDIO_FOCUS_HANDLER = "audioFocusHandler";

    // Modes
    private static final int MODE_RECORD = 0;
    private static final int MODE_PLAY = 1;

    // States
    private static final int STATE_UNINITIALIZED = 0;
    /**
     * The values must stay consecutive and in this order, since moveToNextState advances by
     * incrementing.
     */
    private static final int STATE_PRE_RECORD = 1;
    private static final int STATE_REC_INITIAL = 2;
    private static final int STATE_PRE_PLAY = 3;
    private static final int STATE_PLAY = 4;
    private static final int STATE_POST_PLAY = 5;
    /**
     * Compared with the recording timer's tick count, not with a measured duration.
     */
    private static final int MAX_RECORDING_LENGTH_IN_SECONDS = 40;

    /**
     * Bound to the looper of the thread that constructs the fragment; both timers are posted to it
     * and removed from it.
     */
    private final Handler handler = new Handler();
    private static final long ONE_SECOND_MILLIS = 1000;
}
