/*
 * Holds a map's index and image URL and carries them across parcels; only the URL has a getter
 * here, so the index travels in the parcel without being read by this class.
 */
package net.pelrolix.Beacon;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The map image the beacons of a mission are placed on: its index and image URL.
 */
public class BeaconMap implements Parcelable {
	private String mMapIndex;
	private String mMapUrl;

	public BeaconMap(String mapIndex, String mapUrl) {
		mMapIndex = mapIndex;
		mMapUrl = mapUrl;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them, index then URL; changing the order
	 * on one side only would swap the two strings.
	 */
	protected BeaconMap(Parcel in) {
		mMapIndex = in.readString();
		mMapUrl = in.readString();
	}

	public String getMapUrl() {
		return mMapUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mMapIndex);
		dest.writeString(mMapUrl);
	}

	public static final Parcelable.Creator<BeaconMap> CREATOR = new Parcelable.Creator<BeaconMap>() {
		@Override
		public BeaconMap createFromParcel(Parcel in) {
			return new BeaconMap(in);
		}

		@Override
		public BeaconMap[] newArray(int size) {
			return new BeaconMap[size];
		}
	};
}
