/*
 * Open Graph object that is a bare parameter bundle; it extends the raw container type and can be
 * created only from a Parcel, through its CREATOR.
 */
package app.share.model;

import android.os.Parcel;

/**
 * Describes an Open Graph object.
 */
public final class ShareOpenGraphObject
        extends ShareOpenGraphValueContainer
{
    public ShareOpenGraphObject(Parcel in)
    {
        super(in);
    }

    public static final Creator<ShareOpenGraphObject> CREATOR =
            new Creator<ShareOpenGraphObject>()
            {
                public ShareOpenGraphObject createFromParcel(Parcel in)
                {
                    return new ShareOpenGraphObject(in);
                }

                public ShareOpenGraphObject[] newArray(int size)
                {
                    return new ShareOpenGraphObject[size];
                }
            };
}
