/*
 * Open Graph content that is a bundle of parameters, either built from a Builder, whose bundle the
 * base constructor clones, or read back from a Parcel.
 */
package app.share.model;

import android.os.Parcel;

public final class ShareOpenGraphContent
        extends ShareOpenGraphValueContainer<ShareOpenGraphContent, ShareOpenGraphContent.Builder>
{
    public ShareOpenGraphContent(Builder builder)
    {
        // Because of the clone, later puts into the builder's bundle do not reach this instance.
        super(builder);
    }

    public ShareOpenGraphContent(Parcel in)
    {
        super(in);
    }

    /**
     * readParcelable and the framework use CREATOR to rebuild instances from a parcel.
     */
    public static final Creator<ShareOpenGraphContent> CREATOR =
            new Creator<ShareOpenGraphContent>()
            {
                public ShareOpenGraphContent createFromParcel(Parcel in)
                {
                    return new ShareOpenGraphContent(in);
                }

                public ShareOpenGraphContent[] newArray(int size)
                {
                    return new ShareOpenGraphContent[size];
                }
            };

    /**
     * Builder class to construct the ShareOpenGraphContent object.
     */
    public static final class Builder
            extends ShareOpenGraphValueContainer.Builder<ShareOpenGraphContent, Builder>
    {
    }
}
