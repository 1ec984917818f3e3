/*
 * Click handler for denomination rows that passes the clicked view's tag to the picker's listener
 * when both exist, then closes the picker silently.
 */
package app.payment.picker;

import android.view.View;

@SuppressWarnings({"AnonymousHasLambdaAlternative", "Anonymous2MethodRef", "Convert2Lambda"})
public class ItemClickListener implements View.OnClickListener {

    public final DenominationItemView item;

    public ItemClickListener(DenominationItemView item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null && this.item.picker.listener != null) {
            this.item.picker.listener.onSelected(v.getTag());
        }

        // Runs even when there is no tag or listener, so any tap closes the picker, and
        // dismiss(false) keeps onDismissed from firing as well.
        this.item.picker.dismiss(false);
    }
}
