/*
 * Provides HeartBeatInfo through the component system and needs a Context and a set of
 * HeartBeatComponent. The HeartBeatController is built lazily the first time the provider is read.
 * After that, each request asks it for an SDK decision and a global decision at the same moment
 * and combines the two.
 */
package app.heartbeat;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import callbacks.Provider;

import components.Component;
import components.ComponentContainer;
import components.Dependency;
import components.LazyProvider;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HeartBeatInfoImpl implements HeartBeatInfo {

    /**
     * Every executor thread gets the same name, heartbeat-information-executor.
     */
    private static final ThreadFactory threadFactory =
            runnable -> newHeartBeatThread(runnable);
    private Provider<HeartBeatController> heartBeatControllerProvider;
    private final Executor executor;

    @NonNull
    public static Component<HeartBeatInfo> getComponent() {
        // Declares a required Context and a required set of HeartBeatComponent, then builds the
        // instance through createInstance.
        return Component.builder(HeartBeatInfo.class)
                .add(Dependency.required(Context.class))
                .add(Dependency.setRequired(HeartBeatComponent.class))
                .factory(container -> createInstance(container))
                .build();
    }

    private static HeartBeatInfo createInstance(ComponentContainer container) {
        HeartBeatInfoImpl heartBeatInfo =
                new HeartBeatInfoImpl(
                        container.get(Context.class),
                        container.setOf(HeartBeatComponent.class));
        return heartBeatInfo;
    }

    private HeartBeatInfoImpl(Context context, Set<HeartBeatComponent> heartBeatComponents) {
        // With a core size of zero and a maximum of one, a single thread starts for queued work
        // and ends after 30 idle seconds; the unbounded queue makes extra tasks wait rather than
        // be rejected.
        this(
                new LazyProvider(() -> createHeartBeatController(context)),
                heartBeatComponents,
                new ThreadPoolExecutor(
                        /* corePoolSize= */ 0,
                        /* maximumPoolSize= */ 1,
                        30,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        threadFactory));
    }

    /**
     * Package-private so tests can supply their own provider and executor.
     */
    @VisibleForTesting
    HeartBeatInfoImpl(
            Provider<HeartBeatController> heartBeatControllerProvider,
            Set<HeartBeatComponent> heartBeatComponents,
            Executor executor) {
        this.heartBeatControllerProvider = heartBeatControllerProvider;
        this.executor = executor;
    }

    private static HeartBeatController createHeartBeatController(Context context) {
        return HeartBeatController.create(context);
    }

    @Override
    @NonNull
    public HeartBeatResult getHeartBeatResult(@NonNull String heartBeatProducerId) {
        // One timestamp feeds both checks, so the SDK and global decisions refer to the same
        // instant.
        long presentTime = System.currentTimeMillis();
            boolean shouldSendSdkHeartBeat =
                    heartBeatControllerProvider.get().checkSdkHeartBeat(
                            heartBeatProducerId, presentTime);
        boolean shouldSendGlobalHeartBeat =
                heartBeatControllerProvider.get().checkGlobalHeartBeat(presentTime);
        // Both true gives COMBINED, only global gives GLOBAL, only SDK gives SDK, and neither
        // gives NONE.
        boolean combinedHeartBeat = shouldSendSdkHeartBeat && shouldSendGlobalHeartBeat;
        if (combinedHeartBeat) {
            return HeartBeatResult.COMBINED;
        } else if (shouldSendGlobalHeartBeat) {
            return HeartBeatResult.GLOBAL;
        } else if (shouldSendSdkHeartBeat) {
            return HeartBeatResult.SDK;
        } else {
            return HeartBeatResult.NONE;
        }
    }

    private static Thread newHeartBeatThread(Runnable r) {
        return new Thread(r, "heartbeat-information-executor");
    }
}
