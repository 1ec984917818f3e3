/*
 * Plain data for one picker row: texts, an amount, an icon source, and the tag reported on
 * selection.
 */
package app.payment.picker;

@SuppressWarnings("DefaultFileTemplate")
public class PickerItem {

    public String title;
    public String subtitle;
    public String amount;
    public int iconResId;
    public String iconUrl;
    public Object tag;
}
