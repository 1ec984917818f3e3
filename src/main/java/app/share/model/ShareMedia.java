package app.share.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base class for media content to be shared.
 */
public abstract class ShareMedia implements Parcelable {
  public final Bundle params;

    /**
     * Only the bundle is read here; subclasses read their fields after it.
     */
    public ShareMedia(Parcel in)
    {
        this.params = in.readBundle();
    }

}
