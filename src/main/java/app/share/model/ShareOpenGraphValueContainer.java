package app.share.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Abstract base class for content that results in objects that are meant to be treated as property
 * bags.
 */
public abstract class ShareOpenGraphValueContainer
        <P extends ShareOpenGraphValueContainer, E extends ShareOpenGraphValueContainer.Builder>
        implements Parcelable
{
    public final Bundle params;

    /**
     * The shallow clone keeps later builder edits out of this object, but mutable values inside
     * the bundle are shared.
     */
    public ShareOpenGraphValueContainer(Builder<P, E> builder)
    {
        this.params = (Bundle) builder.bundle.clone();
    }

    public ShareOpenGraphValueContainer(Parcel in)
    {
        // Parcelable values inside the bundle are loaded with the Builder's class loader.
        this.params = in.readBundle(Builder.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeBundle(this.params);
    }

    /**
     * Abstract builder for ShareOpenGraphValueContainers.
     */
    public abstract static class Builder
            <P extends ShareOpenGraphValueContainer, E extends ShareOpenGraphValueContainer.Builder>
    {
        /**
         * Public and mutable; each container copies it when built.
         */
        public Bundle bundle = new Bundle();
    }
}
