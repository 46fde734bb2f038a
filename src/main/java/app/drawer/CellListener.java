package app.drawer;

import android.view.View;

import com.solvidor.timetocall.navigation.drawer.InboxFilterCellData;

/**
 * Receives the tap on an inbox cell of an inbox list, with the cell's data.
 */
public interface CellListener {
    void onCellClicked(View view, InboxFilterCellData cellData);
}
