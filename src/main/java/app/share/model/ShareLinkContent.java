/*
 * Link share that adds a description, title, image URL and quote to the common share fields,
 * parcelled after those base fields.
 */
package app.share.model;

import android.net.Uri;
import android.os.Parcel;

public final class ShareLinkContent extends ShareContent {

  @Deprecated
  public final String contentDescription;

  @Deprecated
  public final String contentTitle;

  @Deprecated
  public final Uri imageUrl;

  public final String quote;

  /**
   * super has already read the base fields, so these four must follow in the order writeToParcel
   * writes them.
   */
  public ShareLinkContent(Parcel in) {
    super(in);
    this.contentDescription = in.readString();
    this.contentTitle = in.readString();
    this.imageUrl = in.readParcelable(Uri.class.getClassLoader());
    this.quote = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Writing the base fields first keeps the layout that the Parcel constructor expects.
    super.writeToParcel(out, flags);
    out.writeString(this.contentDescription);
    out.writeString(this.contentTitle);
    out.writeParcelable(this.imageUrl, 0);
    out.writeString(this.quote);
  }

  public static final Creator<ShareLinkContent> CREATOR =
      new Creator<ShareLinkContent>() {
        public ShareLinkContent createFromParcel(Parcel in) {
          return new ShareLinkContent(in);
        }

        public ShareLinkContent[] newArray(int size) {
          return new ShareLinkContent[size];
        }
      };
}
