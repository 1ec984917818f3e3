/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package app.payment.picker;

public interface PickerHost {

}
