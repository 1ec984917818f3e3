/*
 * Picker listener that maps a tapped row position to the chosen Denomination and moves on the
 * shared payment flow kept in PaymentHolder. Dismissing the picker fails that flow as cancelled by
 * the user. Both callbacks cast PaymentHolder.flow to BonusPickerListener.
 */
package app.payment.picker;

import app.auth.util.Logger;
import app.billing.google.BonusPickerListener;
import app.billing.google.ErrorType;
import app.payment.PaymentFlow;
import app.payment.model.Denomination;

import java.util.List;

public final class DenominationSelectListener implements DenominationPicker.Listener {

    public final List denominations;

    public DenominationSelectListener(List denominations) {
        this.denominations = denominations;
    }

    @Override
    public void onSelected(Object tag) {
        // Rows are tagged with their Integer index into denominations.
        Integer position = (Integer) tag;
        // A selection is ignored while no flow is registered.
        if (position <= denominations.size() && PaymentHolder.flow != null) {
            Denomination denomination = (Denomination) this.denominations.get(position);
            PaymentFlow flow = ((BonusPickerListener) PaymentHolder.flow).flow;
            // The flow resumes at step 4 with the chosen denomination on its request.
            flow.step = 4;
            flow.request.denomination = denomination;
            flow.next();
            Logger.log("We have a denomination chosen %s Continue with payment next step", denomination.label);
        }
    }

    @Override
    public void onDismissed() {
        BonusPickerListener listener = (BonusPickerListener) PaymentHolder.flow;
        Logger.log("User Dismissed the Dialog Box. Therefore invoking failed to pay");
        // Closing the popup counts as a cancellation, so the flow fails with
        // PAYMENT_USER_CANCELLED.
        PaymentFlow.fail(listener.flow, ErrorType.PAYMENT_USER_CANCELLED);
    }
}
