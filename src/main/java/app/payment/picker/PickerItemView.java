/*
 * Builds and binds the default picker row. It inflates a layout, shows the icon from a URL or a
 * resource, sets the title, subtitle and amount button, and wires a click handler. A tap passes
 * the item's tag to the picker's listener and then closes the picker with dismiss(false).
 * DenominationItemView reuses the constructor and loadIcon but binds its own layout.
 */
package app.payment.picker;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.unity3d.player.R;

import app.auth.util.ImageDownloadTask;
import app.display.DisplayConfig;
import app.payment.util.Strings;

public class PickerItemView {

    public Activity activity;
    public View view;
    public DenominationPicker picker;

    /**
     * Uses the generic row layout.
     */
    public PickerItemView(Activity ctx, DenominationPicker picker) {
        this.picker = picker;
        this.inflate(ctx, R.layout.msdk_picker_item_view);
    }

    public PickerItemView(Activity ctx, DenominationPicker picker, int layout) {
        this.picker = picker;
        this.inflate(ctx, layout);
    }

    public void inflate(Activity ctx, int layout) {
        this.activity = ctx;
        // Refreshes the shared display metrics from this activity each time a row is inflated.
        DisplayConfig.setDisplayMetrics(this.activity.getResources().getDisplayMetrics());

        // A null parent leaves the view detached until the picker adds it to its item list.
        this.view = this.activity.getLayoutInflater().inflate(layout, null);
    }

    public void loadIcon(PickerItem item, ImageView icon) {
        // A missing or empty URL falls back to the resource id; otherwise the image is downloaded
        // on the thread pool, with a default icon as the placeholder.
        if (Strings.isNullOrEmpty(item.iconUrl)) {
            icon.setImageResource(item.iconResId);
        } else {
            String url = item.iconUrl;
            if (icon != null) {
                new ImageDownloadTask(icon, R.drawable.msdk_default_icon, null)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
            }
        }

    }

    public void bind(PickerItem item) {
        final View v = this.view;

        if (v != null) {
            final TextView description = v.findViewById(R.id.picker_item_desc);
            final ImageView icon = v.findViewById(R.id.picker_item_icon);
            // The generic layout uses a Button for the amount, while the denomination layout uses
            // a TextView inside a container.
            final Button button = v.findViewById(R.id.currency_amount);

            this.loadIcon(item, icon);
            description.setText(item.title);

            if (!TextUtils.isEmpty(item.subtitle)) {
                // Two spaces keep the subtitle on the title's line, so "Gems" and "x2" become
                // "Gems  x2".
                final String subtitle = new StringBuilder("  ")
                        .append(item.subtitle)
                        .toString();

                SpannableString builder = new SpannableString(subtitle);
                final ForegroundColorSpan span = new ForegroundColorSpan(this.activity.getResources().getColor(R.color.picker_sub_text_color));
                builder.setSpan(span, 0, subtitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                description.append(builder);
            }

            if (!Strings.isNullOrEmpty(item.amount)) {
                button.setText(item.amount);
            }

            // The row and the button both carry the tag, because either one may become the click
            // target.
            this.view.setTag(item.tag);
            button.setTag(item.tag);

            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getTag() != null && PickerItemView.this.picker.listener != null) {
                        PickerItemView.this.picker.listener.onSelected(v.getTag());
                    }

                    // Closes the picker silently, so a selection is not followed by a cancellation
                    // callback.
                    PickerItemView.this.picker.dismiss(false);
                }
            };

            // When there is amount text, only the button responds to taps; otherwise the whole row
            // does.
            if (!TextUtils.isEmpty(button.getText())) {
                button.setOnClickListener(listener);
            } else {
                this.view.setOnClickListener(listener);
            }
        }
    }
}
