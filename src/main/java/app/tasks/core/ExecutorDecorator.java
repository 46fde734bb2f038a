/*
 * Turns a given executor into another executor, possibly wrapping the first.
 */
package app.tasks.core;

import java.util.concurrent.Executor;

public interface ExecutorDecorator {
    Executor decorate(Executor executor);
}
