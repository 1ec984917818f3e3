/*
 * Parcelable wrapper around one hashtag string, built either from a Builder or from a Parcel that
 * holds only that string.
 */
package app.share.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareHashtag implements Parcelable {


  public final String hashtag;

  public ShareHashtag(Builder builder) {
    this.hashtag = builder.hashtag;
  }

  public ShareHashtag(Parcel in) {
    this.hashtag = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(hashtag);
  }

  public static final Parcelable.Creator<ShareHashtag> CREATOR =
      new Parcelable.Creator<ShareHashtag>() {
        public ShareHashtag createFromParcel(Parcel in) {
        return new ShareHashtag(in);
      }

        public ShareHashtag[] newArray(int size) {
          return new ShareHashtag[size];
        }
      };

  /**
   * A mutable holder that the first constructor copies from, so later changes to it do not reach
   * an instance that is already built.
   */
  public static class Builder {
    public String hashtag;
  }
}
