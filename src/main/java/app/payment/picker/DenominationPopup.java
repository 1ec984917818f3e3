/*
 * Puts a view in a focusable, full-screen PopupWindow with a transparent background and forwards
 * its dismissal to an optional DismissCallback. The dismiss listener also nulls the window
 * reference, so after closing, the null checks in the picker and the touch listener skip further
 * dismiss calls.
 */
package app.payment.picker;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class DenominationPopup {

    public PopupWindow popup;
    public DismissCallback callback;

    /**
     * touchToDismiss adds an interceptor that closes the popup on any touch-down.
     */
    public DenominationPopup(View view, boolean touchToDismiss) {
        this.popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        ColorDrawable background = new ColorDrawable(Color.TRANSPARENT);
        this.popup.setBackgroundDrawable(background);
        this.popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        this.popup.setFocusable(true);
        this.popup.update();

        if (touchToDismiss) {
            this.popup.setTouchInterceptor(new OutsideTouchListener(this));
        }

        this.popup.setOnDismissListener(dismissListener);
    }


    public PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        public void onDismiss() {
            popup.setBackgroundDrawable(null);
            // A null field marks the popup as closed for the null checks in DenominationPicker and
            // OutsideTouchListener.
            popup = null;

            // Without a callback, dismissal only clears the window.
            if (callback != null) {
                callback.onDismissed();
            }
        }
    };

    /**
     * 消失回调
     */
    public interface DismissCallback {
        void onDismissed();
    }
}
