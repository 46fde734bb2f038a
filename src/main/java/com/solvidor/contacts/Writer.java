/*
 * Writes contacts to a SqliteContactsDatabase, either directly on the caller's thread or through
 * one static worker thread shared by every Writer instance, so queued tasks from all instances run
 * one at a time in submission order. The sync variants queue a task, then block on a latch with
 * count 1 that the task releases in a finally block, giving up after 5000 ms; the async variants
 * return at once. The direct methods are not ordered with queued tasks. deleteDB clears the store
 * directly and then discards queued tasks that have not started.
 */
package com.solvidor.contacts;

import android.content.Context;

import androidx.annotation.NonNull;

import app.logging.Logger2;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import contacts2.Contact;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Writer {

    /**
     * Core size 0 and maximum 1 with an unbounded queue: a single worker is started when a task is
     * queued and none is running, and keep-alive 0 lets it end as soon as the queue is empty.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private final ContactsDataSource store;

    public Writer(@NonNull Context context) {
        store = new SqliteContactsDatabase(context);
    }

    private void executeRunnable(@NonNull Runnable runnable) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "Writer:executeRunnable() invoked. Runnable: " + runnable);
        executor.execute(runnable);
    }

    /**
     * Returns when the latch is released or after the timeout, whichever comes first; a timeout or
     * an interrupt is only logged, so the caller cannot tell whether the write has finished.
     */
    private void waitForLatch(@NonNull CountDownLatch latch, long timeout) {
        final Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(LogCategory.CONTACTS, "Writer:waitForLatch() invoked. timeout: " + timeout + ", latch: " + latch);
        try {
            boolean isTimeout = !latch.await(timeout, TimeUnit.MILLISECONDS);
            LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "Writer:waitForLatch() latch released. is timeout: " + isTimeout);
        } catch (InterruptedException e) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.CONTACTS, "Writer:waitForLatch() ", e);
        }
    }

    /**
     * Each sync task calls countDown exactly once, so a latch returned here with a count above 1
     * would only end the wait through the timeout.
     */
    protected CountDownLatch createLatch() {
        return new CountDownLatch(1);
    }

    /**
     * Current thread is blocked until this task finished
     *
     * @param contacts contacts to delete
     */
    public void delete(@NonNull final List<Contact> contacts) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "Writer:delete() invoked.");
        // Runs on the caller thread, not the executor, so it is not ordered with queued tasks. It
        // calls deleteContacts, not deleteContactsByContactHashes.
        store.deleteContacts(contacts);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "Writer:delete() delete after db");
    }

    /**
     * Fire and forget!
     */
    public void deleteASync(@NonNull final List<Contact> contacts) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "Writer:deleteASync() invoked.");
        // The task keeps the caller's list reference and reads it when it runs; failures inside
        // the task are not reported to the caller.
        executeRunnable(new Runnable() {
            @Override
            public void run() {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "Writer:run() deleteASync invoked. ");
                store.deleteContacts(contacts);
                LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "Writer:run() deleteAsync finished. ");
            }
        });
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "Writer:deleteASync() finished. ");
    }


    /**
     * Current thread is blocked until the transaction finishes or the 5 second wait times out
     */
    public void deleteByContactHashesSync(final Collection<Contact> toDelete) {
        final CountDownLatch latch = createLatch();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "Writer:deleteByContactHashes() invoked. ");
        executeRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "Writer:run() run inside deleteByContactHashesSync invoked.");
                    store.deleteContactsByContactHashes(toDelete);
                    LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "Writer:run() run inside deleteByContactHashesSync after DB action.");
                } finally {
                    latch.countDown();
                    LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "Writer:run() deleteByContactHashesSync released latch");
                }
            }
        });
        waitForLatch(latch, 5000);
    }

    public void deleteDB() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "Writer:deleteDB() invoked.");
        store.clearContacts();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "Writer:deleteDB() after database deletion");
        // A task already running is not stopped; a sync caller whose queued task is removed here
        // returns only after its 5000 ms timeout.
        final BlockingQueue<Runnable> queue = executor.getQueue();
        if (null != queue) {
            queue.clear();
        }
    }

    /**
     * This method is blocked until the transaction is finished or the 5 second wait times out
     */
    public void deleteThenInsertSync(final Collection<Contact> toDelete, final Collection<Contact> toInsert) {
        final CountDownLatch latch = createLatch();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "Writer:deleteThenInsertSync() invoked. Latch: " + latch);
        executeRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "Writer:run() run inside deleteThenInsert");
                    // Deletion and insertion happen in a single replaceContacts call on the
                    // worker.
                    store.replaceContacts(toDelete, toInsert);
                    LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS,"Writer:run()inside deleteThenInsert after DB action");
                } finally {
                    latch.countDown();
                    LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "Writer:run() deleteThenInsertSync released latch");
                }
            }
        });
        waitForLatch(latch, 5000);
    }

    public void insert(@NonNull final List<Contact> contacts) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "Writer:insert() invoked.");
        // Runs on the caller's thread, so it is not ordered with tasks waiting in the executor
        // queue.
        store.insertContacts(contacts);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "Writer:insert() insert after db add contacts.");
    }

    public void insertASync(@NonNull final List<Contact> contacts) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "Writer:insertASync() ");
        // Queued behind any earlier tasks; the method returns before the insert runs.
        executeRunnable(new Runnable() {
            @Override
            public void run() {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "Writer:run() insertASync. ");
                store.insertContacts(contacts);
                LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "Writer:run() insertASync finished. ");
            }
        });
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "Writer:insertASync() finished. ");
    }
}
