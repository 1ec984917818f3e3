/*
 * Picker item subtype that makes the picker build a DenominationItemView row for it.
 */
package app.payment.picker;

@SuppressWarnings("WeakerAccess")
public class DenominationItem extends PickerItem {

}
