package threading;

/** Runs posted work on the thread it belongs to. */
public interface MessageHandler {

    boolean post(Runnable runnable);
}
