package messages.loaders;

import android.content.Context;

import androidx.annotation.NonNull;

import app.loader.CachingAsyncTaskLoader;
import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.solvidor.messaging.GroupData;
import com.solvidor.messaging.GroupService;

/**
 * Loads a {@link GroupData} object by its group id.
 * Each {@link GroupData} Loader instance is responsible for only one {@link GroupData}
 */
public class GroupDataLoader extends CachingAsyncTaskLoader<GroupData> {

    /**
     * Each instance serves one group id, fixed at construction, so a different group needs a new
     * loader.
     */
    private final GroupService repository;
    private final String groupId;

    public GroupDataLoader(@NonNull Context context, @NonNull GroupService repository, @NonNull String groupId) {
        super(context);
        this.repository = repository;
        this.groupId = groupId;
    }

    /**
     * Runs on the loader's background thread and returns whatever getGroup yields for that id.
     */
    @Override
    public GroupData loadInBackground() {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "GroupDataLoader:loadInBackground() Group ID: " + groupId );

        return this.repository.getGroup( this.groupId );
    }
}
