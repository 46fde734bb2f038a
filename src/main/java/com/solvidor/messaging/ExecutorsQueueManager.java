/*
 * Serialises background work per queue id by giving each id its own executor with at most one
 * thread. All access to the executor map and the shutdown flag goes through one lock. After
 * shutDown, new submissions are logged and dropped, and existing executors are stopped.
 */
package com.solvidor.messaging;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Manage a pool of single-thread {@link ThreadPoolExecutor} objects, one per queue id.
 */

public class ExecutorsQueueManager {

    /**
     * A task rejected after its executor was shut down only produces a warning and is discarded. A
     * rejection while the executor is still running throws RejectedExecutionException back to
     * execute's caller.
     */
    private static final RejectedExecutionHandler rejectionHandler = new RejectedExecutionHandler() {

        @Override
        public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
            LoggerProvider.getLogger().logWarning(Logger2.LogCategory.MESSAGES,"RejectedExecutionHandler rejectedExecution isShutdown()=" + executor.isShutdown());
            if(!executor.isShutdown()) throw new RejectedExecutionException("RejectedExecutionHandler");
        }
    };

    /**
     * Executors are created on demand by execute and kept for the lifetime of this manager. They
     * are only read or changed while holding lock.
     */
    private final ArrayMap<String, ThreadPoolExecutor> executors = new ArrayMap<>();
    private final Object lock = new Object();
    /**
     * Set once by shutDown and never reset, so this manager cannot be reused afterwards.
     */
    private boolean shutDown = false;


    public void execute(@NonNull String queueId, Runnable command){

        synchronized(lock) {
             if(!shutDown) {

                 ThreadPoolExecutor executor = executors.get(queueId);

                 if(executor == null) {
                     LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "ExecutorsQueueManager.execute() create new executor queueId=" + queueId);

                     // Core size 0 and max size 1 with an unbounded queue means tasks for one id
                     // run one at a time in submission order. The worker thread ends after 5
                     // seconds idle and is recreated on the next task.
                     executor = new ThreadPoolExecutor(0, 1, 5L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), new QueueThreadFactory(queueId), rejectionHandler);
                     executors.put(queueId, executor);
                 }
                 executor.execute(command);
            }else {
                  LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "ExecutorsQueueManager.execute() isShutDown = true" );
              }
        }
    }

    void shutDown() {

        synchronized(lock){
            shutDown = true;

            for(ThreadPoolExecutor executor : executors.values()){
                // shutdownNow interrupts a running task and drops queued ones, so pending uploads
                // for every queue are discarded.
                executor.shutdownNow();
            }
        }
    }

    private class QueueThreadFactory implements ThreadFactory {

        public QueueThreadFactory(String queueId) {
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r);
        }
    }
}
