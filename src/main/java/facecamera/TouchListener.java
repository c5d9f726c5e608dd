/*
 * Handles touches in one of two modes set by kind. Kind 0 sends the position of each ACTION_DOWN
 * to FaceCameraController.focusAt and consumes every event. Other kinds treat target as a
 * PopupDismisser: a down inside the popup's bounds schedules dismissRunnable after 250 ms, an
 * ACTION_UP cancels it, and the event is never consumed.
 */
package facecamera;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import popup.PopupDismisser;

public final class TouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public TouchListener(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                // Action 0 is ACTION_DOWN, so a tap triggers focusing once on press, not again on
                // move or release.
                if (motionEvent.getAction() == 0) {
                    try {
                        ((FaceCameraController) this.target).focusAt(motionEvent.getX(), motionEvent.getY());
                    } catch (Throwable ignored) {
                    }
                }
                return true;
            default:
                int action = motionEvent.getAction();
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                PopupDismisser popupDismisser = (PopupDismisser) this.target;
                if (action == 0) {
                    PopupWindow popupWindow = popupDismisser.popupWindow;
                    // Coordinates are relative to the touched view and compared with the popup's
                    // size; for example, on a 300x200 popup, a press at (299, 199) counts as
                    // inside and (300, 50) does not.
                    if (popupWindow != null && popupWindow.isShowing() && x >= 0 && x < popupDismisser.popupWindow.getWidth() && y >= 0 && y < popupDismisser.popupWindow.getHeight()) {
                        popupDismisser.handler.postDelayed(popupDismisser.dismissRunnable, 250L);
                        return false;
                    }
                }
                // Action 1 is ACTION_UP, so a release within 250 ms removes the pending
                // dismissRunnable before it runs.
                if (action == 1) {
                    popupDismisser.handler.removeCallbacks(popupDismisser.dismissRunnable);
                }
                return false;
        }
    }
}
