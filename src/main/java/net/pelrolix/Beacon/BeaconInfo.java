package net.pelrolix.Beacon;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One beacon placed on a mission map: its position on the original map image (beaconX/Y, px),
 * its position on the displayed map (centerX/Y, set by the screen), its index, tag and links.
 * Parcelable because lists of it travel as the "beaconDpInfoList" extra.
 */
public class BeaconInfo implements Parcelable {
	private int mBeaconX;
	private int mBeaconY;
	private int mCenterX;
	private int mCenterY;
	private String mBeaconIndex;
	private String mBeaconTag;
	private ArrayList<BeaconLink> mBeaconLinkList;

	public BeaconInfo() {
	}

	/**
	 * Reads one element of the API 86 beacon_data array. x and y are required; the links are set
	 * apart by the caller.
	 */
	public BeaconInfo(JSONObject json) throws JSONException {
		// A missing or non-numeric x or y throws JSONException; an absent index or tag becomes an
		// empty string. centerX/Y stay 0 until the screen sets them.
		mBeaconX = json.getInt("x");
		mBeaconY = json.getInt("y");
		mBeaconIndex = json.optString("beacon_index");
		mBeaconTag = json.optString("beacon_tag");
	}

	/**
	 * Fields are read in the exact order writeToParcel writes them. Changing one side without the
	 * other scrambles every field after the change.
	 */
	protected BeaconInfo(Parcel in) {
		mBeaconX = in.readInt();
		mBeaconY = in.readInt();
		mCenterX = in.readInt();
		mCenterY = in.readInt();
		mBeaconIndex = in.readString();
		mBeaconTag = in.readString();
		// A link list written as null comes back null, not empty.
		mBeaconLinkList = in.createTypedArrayList(BeaconLink.CREATOR);
	}

	public int getBeaconX() {
		return mBeaconX;
	}

	public void setBeaconX(int beaconX) {
		mBeaconX = beaconX;
	}

	public int getBeaconY() {
		return mBeaconY;
	}

	public void setBeaconY(int beaconY) {
		mBeaconY = beaconY;
	}

	public int getCenterX() {
		return mCenterX;
	}

	public void setCenterX(int centerX) {
		mCenterX = centerX;
	}

	public int getCenterY() {
		return mCenterY;
	}

	public void setCenterY(int centerY) {
		mCenterY = centerY;
	}

	public String getBeaconIndex() {
		return mBeaconIndex;
	}

	public void setBeaconIndex(String beaconIndex) {
		mBeaconIndex = beaconIndex;
	}

	public String getBeaconTag() {
		return mBeaconTag;
	}

	public void setBeaconTag(String beaconTag) {
		mBeaconTag = beaconTag;
	}

	public ArrayList<BeaconLink> getBeaconLinkList() {
		return mBeaconLinkList;
	}

	public void setBeaconLinkList(ArrayList<BeaconLink> beaconLinkList) {
		mBeaconLinkList = beaconLinkList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mBeaconX);
		dest.writeInt(mBeaconY);
		dest.writeInt(mCenterX);
		dest.writeInt(mCenterY);
		dest.writeString(mBeaconIndex);
		dest.writeString(mBeaconTag);
		dest.writeTypedList(mBeaconLinkList);
	}

	public static final Parcelable.Creator<BeaconInfo> CREATOR = new Parcelable.Creator<BeaconInfo>() {
		@Override
		public BeaconInfo createFromParcel(Parcel in) {
			return new BeaconInfo(in);
		}

		@Override
		public BeaconInfo[] newArray(int size) {
			return new BeaconInfo[size];
		}
	};
}
