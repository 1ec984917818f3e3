/*
 * Base parcelable for the common share fields. Its constructor reads them from a Parcel in exactly
 * the order writeToParcel writes them, so subclasses call super first and then read or write their
 * own fields after it.
 */
package app.share.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The base class for meta data that can be shared. */
public abstract class ShareContent<P extends ShareContent, E> implements Parcelable {
  public final Uri contentUrl;
  public final List<String> peopleIds;
  public final String placeId;
  public final String pageId;
  public final String ref;
  public final ShareHashtag hashtag;

  public ShareContent(Parcel in) {
    this.contentUrl = in.readParcelable(Uri.class.getClassLoader());

    List<String> ids = new ArrayList<String>();
    in.readStringList(ids);
    // An empty list is stored as null, so an empty list and a missing one read back the same.
    this.peopleIds = (ids.size() == 0) ? null : Collections.unmodifiableList(ids);
    this.placeId = in.readString();
    this.ref = in.readString();
    this.pageId = in.readString();
    // hashtag is never null after reading: a null in the parcel yields a ShareHashtag whose text
    // is null.
    ShareHashtag.Builder hashtagBuilder = new ShareHashtag.Builder();
    ShareHashtag hashtag = in.readParcelable(ShareHashtag.class.getClassLoader());
    if (hashtag != null) {
      hashtagBuilder.hashtag = hashtag.hashtag;
    }
    this.hashtag = new ShareHashtag(hashtagBuilder);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The order must match the constructor exactly: url, people ids, placeId, ref, pageId,
    // hashtag.
    out.writeParcelable(this.contentUrl, 0);
    out.writeStringList(this.peopleIds);
    out.writeString(this.placeId);
    out.writeString(this.ref);
    out.writeString(this.pageId);
    out.writeParcelable(this.hashtag, 0);
  }
}
