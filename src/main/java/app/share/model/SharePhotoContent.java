/*
 * Photo share content that adds an Open Graph action and a preview property name after the common
 * share fields.
 */
package app.share.model;

import android.os.Bundle;
import android.os.Parcel;

public final class SharePhotoContent extends ShareContent {

  public final ShareOpenGraphContent action;

  public final String previewPropertyName;

  public SharePhotoContent(Parcel in) {
    super(in);
    // action is rebuilt through a fresh builder instead of being kept as read, so it is never
    // null: a null in the parcel yields an action with an empty bundle.
    ShareOpenGraphContent.Builder builder = new ShareOpenGraphContent.Builder();
    ShareOpenGraphValueContainer content =
        (ShareOpenGraphContent) in.readParcelable(ShareOpenGraphContent.class.getClassLoader());
    if (content != null) {
      // copy the stored properties and carry the object type over explicitly
      builder.bundle.putAll((Bundle) content.params.clone());
      String type = content.params.getString("og:type");
      builder.bundle.putString("og:type", type);
    }
    this.action = new ShareOpenGraphContent(builder);
    // Read after the action because writeToParcel writes it after the action.
    this.previewPropertyName = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Base fields go first, then action and name, in the order the Parcel constructor reads them.
    super.writeToParcel(out, flags);
    out.writeParcelable(this.action, 0);
    out.writeString(this.previewPropertyName);
  }

  public static final Creator<SharePhotoContent> CREATOR =
      new Creator<SharePhotoContent>() {
        public SharePhotoContent createFromParcel(Parcel in) {
          return new SharePhotoContent(in);
        }

        public SharePhotoContent[] newArray(int size) {
          return new SharePhotoContent[size];
        }
      };
}
