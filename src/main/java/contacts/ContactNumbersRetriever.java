/*
 * Queries contacts through Reader for a search term and collects the number column of every
 * returned row into a list, logging each name and number pair on the way.
 */
package contacts;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.solvidor.contacts.Reader;

import java.util.ArrayList;
import java.util.List;

import app.logging.LoggerProvider;
import app.logging.Logger2;

public class ContactNumbersRetriever {
    private Reader reader;

    public ContactNumbersRetriever(@NonNull Context context) {
        reader = new Reader(context);
    }

    public List<String> findContactNumbers(String searchTerm) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "ContactNumbersRetriever:loadInBackground() invoked. searchTerm: " + searchTerm);
        // The cursor is used without a null check, so the reader must always return one.
        Cursor cursor = reader.getContactNumbersByNameCompanyOrJobThatStartsWith(searchTerm);
        ArrayList<String> filteredContactNumbers = new ArrayList<>();
        while (cursor.moveToNext()) {

            // The column indexes are looked up again on every row, reading the display_name and
            // data_item columns.
            int indexDisplayName = cursor.getColumnIndex("display_name");
            int indexContactNumber = cursor.getColumnIndex("data_item");

            String searchContactName = cursor.getString(indexDisplayName);
            String searchContactNumber = cursor.getString(indexContactNumber);

            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactNumbersRetriever:loadNumbersList() contactName: " + searchContactName + ", contactNumber: " + searchContactNumber);

            // Duplicates are kept, so a contact with several numbers contributes several entries,
            // and a null number is added as it is.
            filteredContactNumbers.add(searchContactNumber);
        }
        cursor.close();
        // If the query returns no rows, the result is an empty list, not null.
        return filteredContactNumbers;
    }
}
