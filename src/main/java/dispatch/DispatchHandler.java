package dispatch;

import android.os.Handler;
import android.os.Looper;

/**
 * The {@link MessageHandler} over an Android Handler of the given Looper.
 */
public class DispatchHandler extends Handler implements MessageHandler {

    public DispatchHandler(Looper looper) {
        super(looper);
    }
}
