/*
 * Carries one link's title, url and type as strings and writes them to and reads them from a
 * Parcel.
 */
package net.pelrolix.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An editable link: title, url and type ("0" web page, "1" file). Parcelable so a list of them can
 * travel in an Intent.
 */
public class MyLink implements Parcelable {
	private String mTitle;
	private String mUrl;
	private String mType;

	public MyLink() {
	}

	public MyLink(String title, String url, String type) {
		mTitle = title;
		mUrl = url;
		mType = type;
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them; a field added or moved in one
	 * must be changed the same way in the other.
	 */
	protected MyLink(Parcel in) {
		mTitle = in.readString();
		mUrl = in.readString();
		mType = in.readString();
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mTitle);
		dest.writeString(mUrl);
		dest.writeString(mType);
	}

	/**
	 * Android uses CREATOR to rebuild MyLink objects and arrays when a Parcel is read.
	 */
	public static final Parcelable.Creator<MyLink> CREATOR = new Parcelable.Creator<MyLink>() {
		@Override
		public MyLink createFromParcel(Parcel in) {
			return new MyLink(in);
		}

		@Override
		public MyLink[] newArray(int size) {
			return new MyLink[size];
		}
	};
}
