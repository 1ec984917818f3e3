/*
 * Photo share item that adds a bitmap, an image URL, a user-generated flag and a caption to the
 * parameter bundle its base reads.
 */
package app.share.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;

public final class SharePhoto extends ShareMedia
{
    public final Bitmap bitmap;
    public final Uri imageUrl;
    public final boolean userGenerated;
    public final String caption;

    public SharePhoto(Parcel in) {
        // The base constructor reads the bundle first, which is why writeToParcel writes params
        // itself before the other fields.
        super(in);
        this.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        this.imageUrl = in.readParcelable(Uri.class.getClassLoader());
        // The flag is written as byte 1 or 0, and any nonzero byte reads back as true.
        this.userGenerated = in.readByte() != 0;
        this.caption = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The bundle comes first here to match what the base constructor reads.
        out.writeBundle(this.params);
        out.writeParcelable(this.bitmap, 0);
        out.writeParcelable(this.imageUrl, 0);
        out.writeByte(this.userGenerated ? (byte)(1): (byte)(0));
        out.writeString(this.caption);
    }

    public static final Creator<SharePhoto> CREATOR =
            new Creator<SharePhoto>() {
                public SharePhoto createFromParcel(Parcel in) {
                    return new SharePhoto(in);
                }

                public SharePhoto[] newArray(int size) {
                    return new SharePhoto[size];
                }
            };
}
