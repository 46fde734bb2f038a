/*
 * Exposes the repository's recordings as a LiveData of paged lists loaded 20 items per page, built
 * once per ViewModel and kept across configuration changes.
 */
package app.callrecording;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.solvidor.callRecording.database.CallRecording;

import recordings.RecordingRepository;

public class CallRecordingViewModel extends ViewModel {

	public final LiveData<PagedList<CallRecording>> recordings = new LivePagedListBuilder<>(RecordingRepository.getInstance().getDataSourceFactory(), 20).build();

}
