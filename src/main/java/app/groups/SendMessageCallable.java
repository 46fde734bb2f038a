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
 * Captures the arguments of MessagesSynchronizer.runInsertAndNotify so the call can be handed to
 * an executor and run later.
 */
public final class SendMessageCallable implements Callable {
    public final IAccountData account;
    public final MessageFactory callback;
    public final MessagesDB connection;
    public final boolean flag;
    public final MainThreadPoster listener;
    public final MessagesSynchronizer messenger;
    public final Holder pendingMap;
    public final boolean pending;
    public final List watchLock;
    public final Holder watchLock2;

    /**
     * messagesAdded is stored as flag and messagesNotifier as listener. call() passes all fields
     * back in the order runInsertAndNotify takes them, so keep both lists aligned.
     */
    public SendMessageCallable(MessagesSynchronizer messagesSynchronizer, boolean pending, MessagesDB messagesDb, List watchLock, Holder pendingMap, Holder watchLock2, IAccountData account, MessageFactory callback, boolean messagesAdded, MainThreadPoster messagesNotifier) {
        this.messenger = messagesSynchronizer;
        this.pending = pending;
        this.connection = messagesDb;
        this.watchLock = watchLock;
        this.pendingMap = pendingMap;
        this.watchLock2 = watchLock2;
        this.account = account;
        this.callback = callback;
        this.flag = messagesAdded;
        this.listener = messagesNotifier;
    }

    @Override
    public final Object call() throws Exception {
        return MessagesSynchronizer.runInsertAndNotify(this.messenger, this.pending, this.connection, this.watchLock, this.pendingMap, this.watchLock2, this.account, this.callback, this.flag, this.listener);
    }
}
