package app.incall;

import android.content.Context;

/**
 * Actions raised by the call-waiting UI, plus the Context it inflates with.
 */
public interface InCallCallbacks {

    void onAnswerAndEnd2();

    void onAnswerAndHold2();

    void onDeclineCall();

    Context getContext();


}
