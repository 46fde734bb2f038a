package threading;

import android.os.Handler;
import android.os.Looper;

/** A MessageHandler that runs the posted work on a Looper's thread. */
public class DispatchHandler extends Handler implements MessageHandler {

    public DispatchHandler(Looper looper) {
        super(looper);
    }
}
