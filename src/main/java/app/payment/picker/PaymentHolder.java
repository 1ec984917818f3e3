/*
 * Static holder for the current denomination callback flow and picker, read by the picker
 * listeners.
 */
package app.payment.picker;

public class PaymentHolder {

    public static DenominationCallback flow;
    public static DenominationPicker picker;

    public interface DenominationCallback {

    }

}
