/*
 * Drives one payment through a small state machine. launch() may auto-select a lone provider, then
 * shows a provider picker or an item picker, or starts the payment with the selected provider.
 * Results come back through deliverResult, which hands a LoginClient bundle to the hosting
 * GGPayActivity as the activity result and finishes it; failWith builds an error bundle and takes
 * the same path. Pickers live in static fields of DisplayConfig and PaymentHolder, so an earlier
 * picker is dismissed before a new one is shown. The activity, progress dialog and callback are
 * transient, so they must be set again on a restored flow before launch is called.
 */
package app.billing.google;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import app.auth.LoginClient;
import app.display.DisplayConfig;
import app.log.Logger;
import app.payment.model.Denomination;
import app.payment.picker.DenominationItem;
import app.payment.picker.DenominationPicker;
import app.payment.picker.DenominationSelectListener;
import app.payment.picker.MapSelectListener;
import app.payment.picker.PaymentHolder;
import app.payment.picker.PickerItem;
import app.payment.util.Strings;
import app.sdk.storage.StorageManager;

import bolts.Continuation;
import bolts.Task;

import com.ixtefen.pay.android.GGPayActivity;
import com.unity3d.player.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PaymentFlow implements Serializable {

  private static final long serialVersionUID = 5499993499619709132L;

  /**
   * The switch in launch has no case for INITIAL or FLOW_FINISHED. In those states it shows
   * nothing unless a selected provider first moves the state on.
   */
  private static final int INITIAL = 1;
  private static final int PROVIDER_CHOOSE = 2;
  private static final int ITEM_CHOOSE = 3;
  private static final int START_PAYMENT = 4;
  private static final int FLOW_FINISHED = 5;

  public interface FlowCallback {
  }

  /**
   * Transient fields are not serialized, so a deserialized flow has them null until they are set
   * again.
   */
  public transient GGPayActivity activity;
  public transient ProgressDialog progressDialog;
  /**
   * Must be a GGPayActivity.PaymentResultCallback, because deliverResult casts it to that type to
   * reach the activity.
   */
  public transient FlowCallback callback;
  public PaymentRequest request;
  /**
   * Keyed by provider id in insertion order, which is also the row order of the provider picker.
   */
  public LinkedHashMap<String, PaymentProvider> providers = new LinkedHashMap<String, PaymentProvider>();
  /**
   * Stays null until set; launch fills it only when exactly one provider exists and the state is
   * PROVIDER_CHOOSE.
   */
  public PaymentProvider selectedProvider = null;
  public int state = INITIAL;


  /**
   * Builds an error bundle from the flow's request, using the error type's own message, and
   * delivers it like any other result.
   */
  public static void failWith(PaymentFlow flow, ErrorType errorType) {
    LoginClient bundle = LoginClient.fromError(flow.request, errorType, errorType.message);
    flow.deliverResult(bundle);
  }

  public final void deliverResult(LoginClient bundle) {
    // A null bundle is ignored, and so is any bundle when no callback is set; in both cases the
    // activity stays open.
    if (bundle == null) {
      return;
    }

    if (callback != null) {

      GGPayActivity.PaymentResultCallback resultCallback = (GGPayActivity.PaymentResultCallback) this.callback;
      Logger.debug("Recd result after payment completion: %s", bundle.message);
      GGPayActivity payActivity = resultCallback.activity;
      PaymentRequest pendingRequest = payActivity.paymentRequest;
      if (pendingRequest != null) {
        Denomination selected = pendingRequest.selectedItem;
        if (selected != null) {
          String itemId = selected.itemId;
          // Creates the shared StorageManager lazily with double-checked locking on its class,
          // passing the application context rather than the activity.
          if (StorageManager.instance == null) {
            synchronized (StorageManager.class) {
              if (StorageManager.instance == null) {
                StorageManager.instance = new StorageManager(payActivity.getApplicationContext());
              }
            }
          }
          // The stored transaction id defaults to an empty string when the key is absent.
          String txnId = StorageManager.instance.prefs.getString("KEY_EVENT_TXN_ID", "");
          Logger.debug("For event: itemId = " + itemId + ", eventId = " + (String) null + ", txnId = " + txnId);
          if (LoginClient.isSuccess(bundle.status) && !ErrorType.PAYMENT_GENERAL_ERROR.code.equals(bundle.code)
            && !ErrorType.PAYMENT_ERROR_PENDING_TRANSACTION.code.equals(bundle.code) && !TextUtils.isEmpty(itemId)
            && !TextUtils.isEmpty(null) && !TextUtils.isEmpty(txnId)) {
            new HashMap<String, String>();
            throw null;
          }
        }
      }
      // The pending request is cleared before finishing, whether the payment succeeded or not.
      payActivity.paymentRequest = null;
      // A success status gives result code 0, and any other status gives -1.
      int resultCode = LoginClient.isSuccess(bundle.status) ? 0 : -1;
      Intent intent = new Intent();
      intent.putExtra("com.ixtefen.pay.android.extras.result", bundle);
      payActivity.setResult(resultCode, intent);
      payActivity.finish();
      // Uses no enter animation and a fade-out as the exit animation.
      payActivity.overridePendingTransition(0, android.R.anim.fade_out);
    }


  }

  public final void launch() {

    // With exactly one provider the chooser is skipped. Looping over the values is how the lone
    // entry is taken from the map.
    if (selectedProvider == null && providers.size() == 1 && state == PROVIDER_CHOOSE) {
      for (PaymentProvider p : providers.values()) {
        selectedProvider = p;
      }
    }

    // With a provider but no item, a provider whose details hold a null or empty item list goes
    // straight to payment; otherwise the item picker is shown. Null details count as having items.
    if (selectedProvider != null && request.selectedItem == null) {

      // a provider without items goes straight to payment
      boolean noItems = (selectedProvider.details == null) ? false :
        selectedProvider.details.items == null || selectedProvider.details.items.isEmpty();
      if (noItems) {
        state = START_PAYMENT;
      } else {
        request.items = selectedProvider.getItems();
        state = ITEM_CHOOSE;
      }

    }
    // Once an item is chosen, this overrides the choice just made: it reloads the item list and
    // moves to START_PAYMENT.
    if (selectedProvider != null && request.selectedItem != null) {
      request.items = selectedProvider.getItems();
      state = START_PAYMENT;
    }

    switch (state) {
      // Both picker kinds are dismissed first, because each sits in a static field and may still
      // be showing from an earlier step.
      case PROVIDER_CHOOSE: {
        if (DisplayConfig.picker != null)
          DisplayConfig.picker.dismiss(false);
        if (PaymentHolder.picker != null)
          PaymentHolder.picker.dismiss(false);
        // Each row's tag is the provider's map key, and the select listener is built from the same
        // map.
        DisplayConfig.listener = new ProviderListener(this);
        LinkedHashMap<String, PaymentProvider> providerMap = providers;
        if (DisplayConfig.picker != null)
          DisplayConfig.picker.dismiss(false);
        DenominationPicker picker = DisplayConfig.picker = new DenominationPicker(activity);
        picker.title = activity.getResources().getString(R.string.txt_choose_provider);
        for (Map.Entry<String, PaymentProvider> entry : providerMap.entrySet()) {
          String key = entry.getKey();
          PaymentProvider provider = entry.getValue();
          // Assumes every provider has details. Badge bits are tested in the order new (1), hot
          // (2), sale (4), so only the first match shows. For example, flags 6 give the hot text,
          // flags 4 give sale and flags 0 give no badge.
          int flags = provider.details.badgeFlags;
          String badge;
          if ((flags & 1) == 1) {
            badge = activity.getResources().getString(R.string.payment_item_new_text);
          } else if ((flags & 2) == 2) {
            badge = activity.getResources().getString(R.string.payment_item_hot_text);
          } else if ((flags & 4) != 4) {
            badge = "";
          } else {
            badge = activity.getResources().getString(R.string.payment_item_sale_text);
          }
          String label = provider.getLabel(activity);
          if (!Strings.isEmpty(null)) {
            String payText = activity.getResources().getString(R.string.text_pay);
            PickerItem item = new PickerItem();
            item.iconUrl = null;
            item.title = label;
            item.tag = key;
            item.actionText = payText;
            item.badge = badge;
            DisplayConfig.picker.items.add(item);
            continue;
          }
          // getFlags serves as the row's icon resource id, and the base class returns 0.
          int iconRes = provider.getFlags();
          String payText = activity.getResources().getString(R.string.text_pay);
          PickerItem item = new PickerItem();
          item.iconResId = iconRes;
          item.title = label;
          item.tag = key;
          item.actionText = payText;
          DisplayConfig.picker.items.add(item);
        }
        DisplayConfig.picker.selectListener = new MapSelectListener(providerMap);
        View view = activity.findViewById(R.id.main_layout);
        DenominationPicker shown = DisplayConfig.picker;
        // 8 is the value of View.GONE, so the footer is hidden before the picker is refreshed and
        // shown.
        shown.footerVisibility = 8;
        shown.refresh();
        DisplayConfig.picker.showAt(view);
        break;
      }
      case ITEM_CHOOSE: {
        if (DisplayConfig.picker != null)
          DisplayConfig.picker.dismiss(false);
        if (PaymentHolder.picker != null)
          PaymentHolder.picker.dismiss(false);


        // The item picker replaces any provider picker still open, and the flow is reached through
        // PaymentHolder.
        PaymentHolder.flow = new BonusPickerListener(this);
        List<Denomination> items = request.items;
        DenominationPicker picker = PaymentHolder.picker = new DenominationPicker(activity);
        picker.title = String.format(activity.getResources().getString(R.string.s_picker_header_text), new Object[]{null});
        int index = 0;
        for (Denomination denomination : items) {
          PickerItem item = new DenominationItem();
          item.iconUrl = denomination.iconUrl;
          item.title = denomination.name;
          // Each row's tag is its position in request.items, the same list handed to
          // DenominationSelectListener.
          item.tag = index;
          item.actionText = denomination.price;
          // Only a positive bonus adds a badge. The bonus must be non-null, since intValue is
          // called on it.
          if (denomination.bonus.intValue() > 0) {
            item.badge = activity.getString(R.string.txt_bonus, "" + denomination.bonus);
          }
          PaymentHolder.picker.items.add(item);
          index++;
        }
        PaymentHolder.picker.selectListener = new DenominationSelectListener(items);
        View view = activity.findViewById(R.id.main_layout);
        DenominationPicker shown = PaymentHolder.picker;
        shown.footerVisibility = 8;
        shown.refresh();
        PaymentHolder.picker.showAt(view);
        break;
      }
      case START_PAYMENT:
        // Without a selected provider, START_PAYMENT delivers a cannot-start error instead.
        if (selectedProvider != null) {
          showProgress();

          // request.selectedItem must be set here, since its itemId is read directly.
          String itemId = request.selectedItem.itemId;

          // The continuation given to the provider hides the progress dialog and maps a cancelled
          // task to false. The returned task is then handled on the UI thread: it delivers its
          // bundle, or on cancel, fault or a null result fails with PAYMENT_CANNOT_START_ACTIVITY.
          selectedProvider.startPayment(activity, itemId, new Continuation<Boolean, Boolean>() {
            @Override
            public Boolean then(Task<Boolean> task) {
              if (progressDialog != null) progressDialog.dismiss();

              return !task.isCancelled() && task.getResult();

            }
          }).continueWith(new Continuation<LoginClient, Void>() {
            @Override
            public Void then(Task<LoginClient> task) {
              if (task.isCancelled() || task.isFaulted() || task.getResult() == null) {
                failWith(PaymentFlow.this, ErrorType.PAYMENT_CANNOT_START_ACTIVITY);
              } else {
                deliverResult(task.getResult());
              }
              return null;
            }
          }, Task.UI_THREAD_EXECUTOR, null);

        } else {

          deliverResult(LoginClient.fromError(request, ErrorType.PAYMENT_CANNOT_START_ACTIVITY, "Cannot start payment activity"));
        }
        // Set right after the payment is started, before the asynchronous result arrives.
        state = FLOW_FINISHED;
        break;
    }
  }

  /**
   * Reuses one dialog per flow that the user cannot cancel. setContentView runs after show and
   * replaces the dialog's layout with a bare ProgressBar.
   */
  public final void showProgress() {
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(activity);
    }
    progressDialog.setCancelable(false);
    progressDialog.show();
    progressDialog.setContentView(new ProgressBar(activity));
  }


}
