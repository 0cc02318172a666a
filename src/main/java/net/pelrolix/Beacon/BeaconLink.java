package net.pelrolix.Beacon;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A link attached to a beacon: title and url. Parcelable because it travels inside BeaconInfo and
 * as the result list of BeaconLinkInputActivity.
 */
public class BeaconLink implements Parcelable {
	private String mTitle;
	private String mUrl;

	public BeaconLink(String title, String url) {
		mTitle = title;
		mUrl = url;
	}

	/**
	 * Title then url, the same order writeToParcel uses.
	 */
	protected BeaconLink(Parcel in) {
		mTitle = in.readString();
		mUrl = in.readString();
	}

	public String getTitle() {
		return mTitle;
	}

	public String getUrl() {
		return mUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Keep this in step with the Parcel constructor; both must change together.
		dest.writeString(mTitle);
		dest.writeString(mUrl);
	}

	public static final Parcelable.Creator<BeaconLink> CREATOR = new Parcelable.Creator<BeaconLink>() {
		@Override
		public BeaconLink createFromParcel(Parcel in) {
			return new BeaconLink(in);
		}

		@Override
		public BeaconLink[] newArray(int size) {
			return new BeaconLink[size];
		}
	};
}
