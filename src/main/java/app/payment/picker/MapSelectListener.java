/*
 * Picker listener for choosing a payment provider by String id. It looks up the provider in the
 * given map, records it on the flow owned by the ProviderListener in DisplayConfig.listener, and
 * moves the flow on. Dismissing the picker fails that flow as cancelled by the user.
 */
package app.payment.picker;

import app.auth.util.Logger;
import app.display.DisplayConfig;
import app.billing.google.ErrorType;
import app.payment.PaymentFlow;
import app.billing.google.PaymentProvider;
import app.billing.google.ProviderListener;

import java.util.HashMap;

public final class MapSelectListener implements DenominationPicker.Listener {

    public final HashMap items;

    public MapSelectListener(HashMap items) {
        this.items = items;
    }

    @Override
    public void onSelected(Object tag) {
        // Rows are tagged with the provider id that is used as the map key.
        String id = (String) tag;
        // Nothing happens for a null id or when no shared listener is set.
        if (id != null && DisplayConfig.listener != null) {
            PaymentProvider provider = (PaymentProvider) this.items.get(id);
            ProviderListener providerListener = (ProviderListener) DisplayConfig.listener;
            PaymentFlow flow = providerListener.flow;
            // The flow resumes at step 3 with both the provider object and its id set on the
            // request.
            flow.step = 3;
            flow.provider = provider;
            flow.request.providerId = provider.getId();
            providerListener.flow.next();
        }
    }

    @Override
    public void onDismissed() {
        ProviderListener providerListener = (ProviderListener) DisplayConfig.listener;
        Logger.log("User Dismissed the Dialog Box. Therefore invoking failed to pay");
        PaymentFlow.fail(providerListener.flow, ErrorType.PAYMENT_USER_CANCELLED);
    }
}
