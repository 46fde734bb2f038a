/*
 * Holds the three text views of a note cell and fills them from a NoteData. NoteData also carries
 * the note, call and row ids, which are not displayed. The adapter stores each NoteData as a tag
 * on the cell so that click and long-click handlers can read those ids back.
 */
package lanvorix;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;

public class CallNoteViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;
    private final TextView contentView;
    private final TextView timeView;

    public CallNoteViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.notes_cell_title);
        contentView = itemView.findViewById(R.id.notes_cell_content);
        timeView = itemView.findViewById(R.id.notes_cell_time);
    }

    /**
     * Sets only the three display fields. The ids stay in NoteData for the handlers that read the
     * view tag.
     */
    public void bind(NoteData noteData) {
        titleView.setText(noteData.title);
        contentView.setText(noteData.content);
        timeView.setText(noteData.time);
    }

    /**
     * A plain value holder that the adapter builds from the cursor's current row on every bind.
     */
    static class NoteData {
        String title;
        String content;
        String time;
        String noteId;
        String callId;
        String rowId;

        NoteData(String title, String content, String time, String noteId, String callId, String rowId) {
            this.title = title;
            this.content = content;
            this.time = time;
            this.noteId = noteId;
            this.callId = callId;
            this.rowId = rowId;
        }

        @NonNull
        @Override
        public String toString() {
            return "NoteData{" +
                    "title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", time='" + time + '\'' +
                    ", noteId='" + noteId + '\'' +
                    ", callId='" + callId + '\'' +
                    ", rowId='" + rowId + '\'' +
                    '}';
        }
    }
}
