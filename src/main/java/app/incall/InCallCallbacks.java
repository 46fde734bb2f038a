package app.incall;

import android.content.Context;

/**
 * Receives the call-waiting buttons' actions and supplies their Context.
 */
public interface InCallCallbacks {

    void onAnswerAndEnd();

    void onAnswerAndHold();

    void onDeclineCall();

    Context getContext();


}
