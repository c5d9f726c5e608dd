package popup;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

/** Dismisses a popup shortly after a press inside it (see facecamera.TouchListener kind 1). */
public final class PopupDismisser {
    public final PopupWindow popupWindow;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable dismissRunnable;

    public PopupDismisser(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
        // Made once, so the same instance can be posted and later taken back with
        // handler.removeCallbacks.
        this.dismissRunnable = popupWindow::dismiss;
    }
}
