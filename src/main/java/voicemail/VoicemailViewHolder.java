/*
 * Caches the views of one voicemail list cell, looked up once when the holder is created, so that
 * binding code can reach them directly. It covers the collapsed row (avatar, names, time and
 * transcription) and the expanded playback area. That area has the play, pause, retry, speaker and
 * delete buttons, the seek bar, the up and down timers and the loading indicators.
 */
package voicemail;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.ui.AvatarView;

import app.ui.HeaderViewHolder;

class VoicemailViewHolder extends HeaderViewHolder {

    final AvatarView avatar;
    final TextView subtitle;
    final LinearLayout expandedView;
    final ProgressBar progressBar;
    final ProgressBar deleteProgressBar;
    final ImageButton playButton;
    final ImageButton pauseButton;
    final ImageButton speakerButton;
    final ImageButton retryButton;
    final ImageButton deleteButton;
    final SeekBar seekBar;
    final TextView timerUp;
    final TextView timerDown;
    final TextView time;
    public final TextView displayName;
    final TextView transcription;
    /**
     * The collapsed part of the cell; VoicemailsFragment anchors its options tooltip to this view
     * on the first row.
     */
    final View minView;

    long boundTime;

    /**
     * Every id must exist in the inflated cell layout, because findViewById returns null for a
     * missing id and these final fields cannot be set again.
     */
    VoicemailViewHolder(View itemView) {
        super(itemView);

        avatar = itemView.findViewById(R.id.voicemail_avatar);
        displayName = itemView.findViewById(R.id.voicemail_cell_display_name);
        subtitle = itemView.findViewById(R.id.voicemail_cell_subtitle);
        time = itemView.findViewById(R.id.voicemail_cell_time);
        transcription = itemView.findViewById(R.id.voicemail_cell_transcription);
        expandedView = itemView.findViewById(R.id.voicemail_cell_expanded_view);
        minView = itemView.findViewById(R.id.voicemail_cell_min_view);
        timerUp = itemView.findViewById(R.id.voicemail_cell_timer_up);
        timerDown = itemView.findViewById(R.id.voicemail_cell_timer_down);
        playButton = itemView.findViewById(R.id.voicemail_cell_play_btn);
        progressBar = itemView.findViewById(R.id.voicemail_cell_progress_bar);
        deleteProgressBar = itemView.findViewById(R.id.voicemail_cell_delete_progress_bar);
        pauseButton = itemView.findViewById(R.id.voicemail_cell_pause_btn);
        retryButton = itemView.findViewById(R.id.voicemail_cell_retry_btn);
        seekBar = itemView.findViewById(R.id.voicemail_cell_seekbar);
        speakerButton = itemView.findViewById(R.id.voicemail_cell_speaker_btn);
        deleteButton = itemView.findViewById(R.id.voicemail_cell_delete_btn);
    }

    /**
     * Supplies the date TextView id that HeaderViewHolder asks for.
     */
    @Override
    protected int getTextViewId() {
        return R.id.voicemail_cell_date;
    }
}
