package app.messaging.attachments;

import android.content.Context;

import com.solvidor.messaging.MessageSendType;

import io.reactivex.rxjava3.core.o_2;

public interface AttachmentFactory {

    /**
     * Results are typed as Object, so callers must cast them.
     */
    o_2<Object> create2(Context context, long id, MessageSendType sendType);
}
