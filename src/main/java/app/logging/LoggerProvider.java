/*
 * Hands out one shared SimpleLogger, created when this class is first initialized.
 */
package app.logging;

public class LoggerProvider {

    private static Logger2 logger = new SimpleLogger();

    public static Logger2 getLogger() {
        return logger;
    }

}
