/*
 * Passes executors through an identity decorator, so wrap returns the same executor it receives.
 */
package app.tasks.core;

import java.util.concurrent.Executor;

public final class ExecutorWrapper {
    private static ExecutorDecorator identityDecorator = executor -> executor;

    public static Executor wrap(Executor executor) {
        return identityDecorator.decorate(executor);
    }
}
