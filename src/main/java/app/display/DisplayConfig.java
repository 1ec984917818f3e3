/*
 * Static holder for screen density and the provider picker currently shown, with its host, shared
 * across the payment screens.
 */
package app.display;

import android.content.Context;
import android.util.DisplayMetrics;

import app.payment.picker.DenominationPicker;
import app.payment.picker.PickerHost;

import java.lang.ref.WeakReference;

public final class DisplayConfig {

  public static float density;


  /**
   * Only one provider picker is held at a time; PaymentFlow dismisses the old one before replacing
   * it.
   */
  public static DenominationPicker picker;
  public static PickerHost listener;

  public static WeakReference<Context> contextRef;

  public static void setDisplayMetrics(DisplayMetrics dm) {
    density = dm.density;
    int dpi = dm.densityDpi;
  }
}
