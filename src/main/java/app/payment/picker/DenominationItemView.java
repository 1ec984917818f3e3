/*
 * Renders one denomination row in its own layout, with an icon, a title, an optional subtitle on a
 * new line and an amount label, and then wires a click handler. The item's tag goes on both the
 * row and the amount container. ItemClickListener later passes that tag to the picker's listener
 * and closes the picker silently. Items that are not DenominationItem are bound by the base
 * PickerItemView instead.
 */
package app.payment.picker;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.R;

import app.payment.util.Strings;

public class DenominationItemView extends PickerItemView {

    public DenominationItemView(Activity ctx, DenominationPicker picker) {
        // Inflates the denomination row layout instead of the default one; the base inflate stores
        // the activity and the view.
        super(ctx, picker, R.layout.msdk_picker_denomination_item_view);
    }

    @Override
    public void bind(final PickerItem item) {
        if (item instanceof DenominationItem) {
            final DenominationItem _item = (DenominationItem) item;
            final View v = this.view;

            if (v != null) {
                final TextView description = v.findViewById(R.id.picker_item_desc);
                final ImageView icon = v.findViewById(R.id.picker_item_icon);
                final TextView button = v.findViewById(R.id.currency_amount_button);
                final LinearLayout buttonContainer = v.findViewById(R.id.currency_amount);
                ImageView promotionImageView = (ImageView) this.view.findViewById(R.id.promotionTextIcon);

                // hide the promotion icon
                promotionImageView.setVisibility(View.GONE);

                this.loadIcon(_item, icon);
                description.setText(_item.title);

                if (!TextUtils.isEmpty(_item.subtitle)) {
                    // The leading newline puts the subtitle on its own line, so the title "100
                    // Gems" and the subtitle "Best value" show as two lines.
                    final String subtitle = new StringBuilder("\n")
                            .append(_item.subtitle)
                            .toString();

                    SpannableString builder = new SpannableString(subtitle);
                    final ForegroundColorSpan span = new ForegroundColorSpan(this.activity.getResources().getColor(R.color.picker_sub_text_color));
                    // The span covers the whole appended string, newline included, so only the
                    // subtitle is recoloured and the title keeps its default colour.
                    builder.setSpan(span, 0, subtitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    description.append(builder);
                }

                if (!Strings.isNullOrEmpty(_item.amount)) {
                    // If amount is null or empty, the label keeps its layout text, and that text
                    // decides the click target below.
                    button.setText(item.amount);
                }

                // The same tag goes on the row and the container, so whichever view gets the
                // listener hands that tag to onSelected.
                this.view.setTag(item.tag);
                buttonContainer.setTag(item.tag);

                final ItemClickListener listener = new ItemClickListener(this);

                // When there is amount text, only the amount container responds to taps; otherwise
                // the whole row does.
                if (!TextUtils.isEmpty(button.getText())) {
                    buttonContainer.setOnClickListener(listener);
                } else {
                    this.view.setOnClickListener(listener);
                }
            }
        } else {
            // Other items use the base binding, which expects a Button for the amount.
            super.bind(item);
        }
    }
}
