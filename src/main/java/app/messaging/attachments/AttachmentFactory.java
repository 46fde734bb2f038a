/*
 * Contract for producing an attachment stream from an id and a send type.
 */
package app.messaging.attachments;

import android.content.Context;

import com.solvidor.messaging.NetworkType2;

import io.reactivex.rxjava3.core.Observable;

public interface AttachmentFactory {

    Observable<Object> create(Context context, long id, NetworkType2 sendType);
}
