/*
 * Voicemails tab of a conversation, showing only voicemails whose caller id matches the
 * conversation's number. onCreate reads the destination from the arguments and stores two forms of
 * its number in destinationNumbers. The base fragment then calls createLoader, which passes that
 * same list to a bus-listening loader. The loader queries VoicemailManager on a background thread
 * and returns a cursor positioned on its first row.
 */
package app.messaging3;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import app.messaging.ConversationDestination;

import app.loader.BusListeningAsyncTaskLoader;
import app.loader.BusObserver;

import app.observers.VoiceMailsObserver;

import voicemail.VoicemailsFragment;

import voicemail2.VoicemailManager;

public class ConversationVoicemailsFragment extends VoicemailsFragment {

    private ArrayList<String> destinationNumbers = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        LoggerProvider.getLogger().logBundle(Logger2.LogCategory.MESSAGES, "InConversationFragment:onCreate() getArguments()= ", arguments);
        ConversationDestination destination = (ConversationDestination)arguments.getSerializable("EXTRA_CONVERSATION_DESTINATION");
        // Without a destination there is no number to filter by, so creation stops with an
        // exception.
        if (destination == null) {
            throw new RuntimeException("No destination info provided for voicemail tab. Can't create fragment!");
        }
        // The number is kept as given and again with every '+' removed, not only a leading one.
        // For example, "+123" yields the list ["+123", "123"].
        destinationNumbers.add(destination.getNumber());
        destinationNumbers.add(destination.getNumber().replace("+", ""));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected AsyncTaskLoader<Cursor> createLoader( Bundle savedInstanceState ) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InConversationVoicemailsFragment:getLoader() invoked.");
        // The loader receives the same list instance, not a copy, so it sees the numbers added in
        // onCreate.
        return  new ConversationVoicemailsLoader(getContext(), new VoiceMailsObserver(), destinationNumbers);
    }

    private static class ConversationVoicemailsLoader extends BusListeningAsyncTaskLoader<Cursor> {
        private ArrayList<String> destinationNumbers;

        ConversationVoicemailsLoader(@NonNull Context context, @NonNull BusObserver observer, ArrayList<String> destinationNumbers) {
            super(context, observer);
            this.destinationNumbers = destinationNumbers;
        }

        @Override
        public Cursor loadInBackground() {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InConversationVoicemailsFragment:loadInBackground() Loading with destinationPhoneNumbers: " + destinationNumbers);
            Cursor cursor = VoicemailManager.getInstance().getVoicemailsByCallerIds(destinationNumbers);

            // On an empty result moveToFirst returns false, but the cursor is still returned.
            cursor.moveToFirst();

            return cursor;
        }
    }
}
