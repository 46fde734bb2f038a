package velverex;

/**
 * Has a single abstract method, so it can be implemented with a lambda.
 */
public interface ResultListener {
    // This is the method that will be called when a callback occurs
    void notify(String message);
}
