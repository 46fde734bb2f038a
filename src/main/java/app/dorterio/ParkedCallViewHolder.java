/*
 * Holds one parked-call row's views and runs its elapsed-time label. startTimer writes the label
 * at once, then reposts a runnable every second on a Handler. stopTimer removes every pending
 * post, which the adapter calls before each rebind so a recycled row stops ticking for its old
 * call.
 */
package app.dorterio;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;

public class ParkedCallViewHolder extends RecyclerView.ViewHolder {
    final TextView displayName;
    final TextView extension;
    final TextView parkedBy;
    private final TextView timeLabel;
    final Button retrieveButton;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the holder, and all
     * timer posts run there.
     */
    private Handler handler = new Handler();


    ParkedCallViewHolder(View itemView) {
        super(itemView);

        displayName = itemView.findViewById(R.id.parked_call_cell_display_name);
        extension = itemView.findViewById(R.id.parked_call_cell_extension);
        parkedBy = itemView.findViewById(R.id.parked_call_cell_parked_by);
        timeLabel = itemView.findViewById(R.id.parked_call_cell_time_label);
        retrieveButton = itemView.findViewById(R.id.parked_call_retrieve_button);
    }

    private void updateTimer(Context context, long parkedTime) {
        // The code treats parkedTime as a thousand times finer than milliseconds. For example,
        // parkedTime 1_700_000_000_000_000 becomes 1_700_000_000_000 ms; with a current time of
        // 1_700_000_125_000 ms the result is 125 seconds.
        long secondsPassed = (System.currentTimeMillis() - parkedTime / 1_000) / 1_000;
        // Minutes wrap at 60, and no hour field exists. For example, 125 s shows 2 and 5, while
        // 3725 s also shows 2 and 5.
        long minute = secondsPassed / 60 % 60;
        long second = secondsPassed % 60;

        String timeString = String.format(
                context.getString(R.string.parked_call_cell_timer_format), minute, second
        );

        timeLabel.setText(timeString);
    }

    void stopTimer() {
        handler.removeCallbacksAndMessages(null);
    }

    void startTimer(Context context, long parkedTime) {
        updateTimer(context, parkedTime);

        Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                updateTimer(context, parkedTime);
                handler.postDelayed(this, 1000);
            }
        };

        // The first repeat comes after one second, because the label was already written just
        // above.
        handler.postDelayed(timerRunnable, 1000);
    }
}
