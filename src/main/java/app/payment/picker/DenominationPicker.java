/*
 * Builds a full-screen popup list of picker items and reports the user's choice or dismissal
 * through a Listener. Callers set items, header, footerVisibility and listener, then call populate
 * to inflate the view tree, then showAt, which wraps container in a DenominationPopup, so populate
 * must run first. Row views call back into this picker for the listener and for dismiss(false),
 * which closes the popup without firing onDismissed. Any other close of the window keeps the
 * popup's dismiss listener, which ends in listener.onDismissed.
 */
package app.payment.picker;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.R;

import app.display.DisplayConfig;
import app.payment.util.Strings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DenominationPicker {


    /**
     * 回调
     */
    public interface Listener {

        /**
         * Receives the tapped row's tag; implementations cast it to an Integer position or a
         * String id.
         */
        void onSelected(Object tag);

        /**
         * Fires when the popup closes with its dismiss listener still attached, not after a row
         * tap.
         */
        void onDismissed();
    }

    public ViewGroup container;
    public DenominationPopup popup;

    /**
     * Rows are built in this order during populate; later changes to the list do not show.
     */
    public List<PickerItem> items = new ArrayList<>();
    /**
     * A null or empty header hides the header text view.
     */
    public String header = "";
    /**
     * Applied unchanged to the footer button, so VISIBLE, INVISIBLE or GONE.
     */
    public int footerVisibility = View.VISIBLE;
    public Activity activity;
    public Listener listener;

    public DenominationPicker(Activity activity) {
        this.activity = activity;
    }

    public void populate() {

        // Sets up the shared display config from the application context on first use, and again
        // after the weak reference has been cleared.
        if (DisplayConfig.contextRef == null || DisplayConfig.contextRef.get() == null) {
            Context applicationContext = activity.getApplicationContext();

            DisplayConfig.contextRef = new WeakReference<>(applicationContext);

            DisplayMetrics metrics = DisplayConfig.contextRef.get()
                    .getResources()
                    .getDisplayMetrics();

            DisplayConfig.setDisplayMetrics(metrics);
        }

        //根据布局添加ui
        LinearLayout rootView = new LinearLayout(activity);
        // Because rootView is passed as the parent, the layout is attached to it and inflate
        // returns rootView, so container is that wrapper.
        container = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.msdk_picker_view, rootView);
        LinearLayout itemParent = container.findViewById(R.id.picker_item_list);

        final TextView headerView = container.findViewById(R.id.picker_header_text);
        boolean headerViewIsInvisble = Strings.isNullOrEmpty(DenominationPicker.this.header);

        headerView.setVisibility(headerViewIsInvisble ? View.GONE : View.VISIBLE);
        headerView.setText(DenominationPicker.this.header);

        final View footerView = container.findViewById(R.id.btn_footer);
        footerView.setVisibility(this.footerVisibility);

        for (final PickerItem item : this.items) {

            PickerItemView v;
            // DenominationItem rows get the denomination layout; every other item gets the generic
            // row.
            if (item instanceof DenominationItem) {
                v = new DenominationItemView(activity, this);
            } else {
                v = new PickerItemView(activity, this);
            }

            v.bind(item);
            itemParent.addView(v.view);
        }
    }

    /**
     * With true, the popup closes normally, so the dismiss callback fires. With false, the dismiss
     * listener is removed first, so the popup closes silently, as after a row tap. Exceptions from
     * dismiss are swallowed, and nothing happens while no popup exists.
     */
    public void dismiss(boolean isByUserActionOrDimissed) {
        if (popup != null && isByUserActionOrDimissed) {
            if (popup.popup != null) {
                try {
                    popup.popup.dismiss();
                } catch (Exception ignored) {
                }
            }
        } else if (popup != null && !isByUserActionOrDimissed) {
            if (popup.popup != null) {
                try {
                    // dismiss without notifying the listener
                    popup.popup.setOnDismissListener(null);
                    popup.popup.dismiss();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Wraps container in a new popup without outside-touch dismissal and routes its dismissal to
     * listener.onDismissed, so listener must be set by the time the popup closes.
     */
    public void showAt(View targetView) {
        this.popup = new DenominationPopup(container, false);

        this.popup.callback = new DenominationPopup.DismissCallback() {
            @Override
            public void onDismissed() {
                listener.onDismissed();
            }
        };

        // With a null target, the popup is created but never shown.
        if (targetView != null) {
            Context context = targetView.getContext();
            // only show while the hosting activity is still alive
            boolean activityAlive = true;
            if (context instanceof Activity) {
                activityAlive = !((Activity) context).isFinishing();
            } else if (context instanceof ContextWrapper) {
                // A wrapped context is unwrapped one level to look for the activity; if none is
                // found there, the popup is still shown.
                context = ((ContextWrapper) context).getBaseContext();
                if (context instanceof Activity) {
                    activityAlive = !((Activity) context).isFinishing();
                }
            }
            if (activityAlive) {
                // The popup is centred on the target's window with no offset, and fills it because
                // it is MATCH_PARENT in both directions.
                this.popup.popup.showAtLocation(targetView, Gravity.CENTER, 0, 0);
            }
        }
    }
}
