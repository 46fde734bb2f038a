/*
 * Background task that counts conversation headers matching a query and, when at least one exists,
 * shows the files tooltip under the given view. The view is held through a weak reference so a
 * pending task does not keep it alive.
 */
package app.tooltip;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import androidx.annotation.NonNull;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.MessagingManager;

import java.lang.ref.WeakReference;

public class FilesTooltipTask extends AsyncTask<Void,Void, Integer> {

    WeakReference<View> viewRef;
    String query;
    public FilesTooltipTask(@NonNull View view, String query){
        viewRef = new WeakReference<>(view);
        this.query=query;
    }

    @Override
    protected Integer doInBackground( Void... voids ) {


        Cursor cur = MessagingManager.getInstance().getConversationHeaders(query,null);
        int cnt =0;
        // A null cursor counts as zero; the cursor is closed once its count has been read.
        if (cur!=null){
            cnt = cur.getCount();
            cur.close();
        }
        return cnt;
    }

    @Override
    protected void onPostExecute( Integer count) {

        View view = viewRef.get();
        // No tooltip is shown when the view has been collected or the query matched nothing.
        if (view!=null && count>0) {
            TooltipManager tooltipManager = new TooltipManager(view.getContext());

            tooltipManager.showAnchored(240, view, TooltipManager.TooltipPosition.BOTTOM, R.string.tooltip_text_tip_id_files_fragment, R.style.ToolTip);



        }
    }
}
