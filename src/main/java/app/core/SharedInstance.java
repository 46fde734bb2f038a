/*
 * Eagerly created singleton reached only through getInstance, since the constructor is private.
 */
package app.core;

public class SharedInstance {

    private static final SharedInstance INSTANCE = new SharedInstance();

    public static SharedInstance getInstance () {
        return INSTANCE;
    }

    private SharedInstance () {
        
    }

    public void handleCode (int code) {
    }

}
