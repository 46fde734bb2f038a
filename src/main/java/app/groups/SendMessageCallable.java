/*
 * Packages the ten arguments of MessagesSynchronizer.runInsertAndNotify so the work can be
 * submitted to an executor and run later on another thread. The constructor stores each argument
 * in a public final field, and call forwards them unchanged, returning whatever runInsertAndNotify
 * returns and letting its exceptions propagate to the executor's Future. The two holders and the
 * message list are passed by reference, so the caller and the task share the same objects.
 */
package app.groups;

import app.threading.MainThreadPoster;

import app.util.Holder;

import com.solvidor.api.account.IAccountData;
import com.solvidor.messaging.MessagesDB;
import com.solvidor.messaging.MessagesSynchronizer;

import factory.MessageFactory;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Raw Callable, so the result is typed Object and callers must cast it.
 */
public final class SendMessageCallable implements Callable {
    public final IAccountData account;
    public final MessageFactory factory;
    public final MessagesDB database;
    public final boolean syncInAscendingOrder;
    public final MainThreadPoster poster;
    public final MessagesSynchronizer synchronizer;
    public final Holder numOfPersonalMessagesHolder;
    public final boolean isMigration;
    public final List messages;
    public final Holder numOfSharedMessagesHolder;

    /**
     * call() passes all fields back in the order runInsertAndNotify takes them, so keep both lists
     * aligned.
     */
    public SendMessageCallable(MessagesSynchronizer synchronizer, boolean isMigration, MessagesDB database, List messages, Holder numOfPersonalMessagesHolder, Holder numOfSharedMessagesHolder, IAccountData account, MessageFactory factory, boolean syncInAscendingOrder, MainThreadPoster poster) {
        this.synchronizer = synchronizer;
        this.isMigration = isMigration;
        this.database = database;
        this.messages = messages;
        this.numOfPersonalMessagesHolder = numOfPersonalMessagesHolder;
        this.numOfSharedMessagesHolder = numOfSharedMessagesHolder;
        this.account = account;
        this.factory = factory;
        this.syncInAscendingOrder = syncInAscendingOrder;
        this.poster = poster;
    }

    @Override
    public final Object call() throws Exception {
        // Static call with the synchronizer passed explicitly as the first argument rather than
        // used as the receiver.
        return MessagesSynchronizer.runInsertAndNotify(this.synchronizer, this.isMigration, this.database, this.messages, this.numOfPersonalMessagesHolder, this.numOfSharedMessagesHolder, this.account, this.factory, this.syncInAscendingOrder, this.poster);
    }
}
