/*
 * Event class whose instances hold no fields, so only the type carries meaning.
 */
package messaging.events;

public class CountHolder {


    public CountHolder(int count) {
    }
}
