/*
 * Touch interceptor that closes its owning popup on a touch-down while the window is still open.
 */
package app.payment.picker;

import android.view.MotionEvent;
import android.view.View;

public class OutsideTouchListener implements View.OnTouchListener {

    public final DenominationPopup owner;

    public OutsideTouchListener(DenominationPopup owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && this.owner.popup != null) {
            try {
                this.owner.popup.dismiss();
            } catch (Exception ignored) {
            }
        }
        // Returning true consumes every touch, moves and lifts included, so touches never reach
        // the popup content.
        return true;
    }
}
