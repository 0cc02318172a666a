/*
 * Holds one portfolio record as eleven string fields and carries it across Android Parcel
 * boundaries. writeToParcel writes the fields in a fixed order, and CREATOR rebuilds an instance
 * through the Parcel constructor, which calls readFromParcel to read them back in that same order.
 * Parcel strings carry no names, so adding, removing or reordering a field means changing both
 * lists together. Getters and setters are plain field access with no checks.
 */
package soldelix.apiclass;

import android.os.Parcel;
import android.os.Parcelable;

public class PortFolioMyClass implements Parcelable {
	private String mEduCode;
	private String mTeamCode;
	private String mPfCode;
	private String mEduMisscode;
	private String mUserCode;
	private String mPfCount;
	private String mPfRegDate;
	private String mPfGroup;
	private String mMissCode;
	private String mPfImgUrl;
	private String mPfThemeType;
	
	
	/**
	 * Leaves every field null; Parcel.writeString accepts null and readString gives null back, so
	 * an unfilled instance still round-trips.
	 */
	public PortFolioMyClass() {
		
	}
	
	/**
	 * Reads from the parcel's current position, so the parcel must be positioned at the first
	 * string writeToParcel wrote.
	 */
	public PortFolioMyClass(Parcel source) {
		readFromParcel(source);
	}
	
	public String getEduCode() {
		return mEduCode;
	}

	public void setEduCode(String eduCode) {
		this.mEduCode = eduCode;
	}

	public String getTeamCode() {
		return mTeamCode;
	}

	public void setTeamCode(String teamCode) {
		this.mTeamCode = teamCode;
	}

	public String getPfCode() {
		return mPfCode;
	}

	public void setPfCode(String pfCode) {
		this.mPfCode = pfCode;
	}

	public String getEduMisscode() {
		return mEduMisscode;
	}

	public void setEduMisscode(String eduMisscode) {
		this.mEduMisscode = eduMisscode;
	}

	public String getUserCode() {
		return mUserCode;
	}

	public void setUserCode(String userCode) {
		this.mUserCode = userCode;
	}

	public String getPfCount() {
		return mPfCount;
	}

	public void setPfCount(String pfCount) {
		this.mPfCount = pfCount;
	}

	public String getPfRegDate() {
		return mPfRegDate;
	}

	public void setPfRegDate(String pfRegDate) {
		this.mPfRegDate = pfRegDate;
	}

	public String getPfGroup() {
		return mPfGroup;
	}

	public void setPfGroup(String pfGroup) {
		this.mPfGroup = pfGroup;
	}

	public String getMissCode() {
		return mMissCode;
	}

	public void setMissCode(String missCode) {
		this.mMissCode = missCode;
	}

	public String getPfImgUrl() {
		return mPfImgUrl;
	}

	public void setPfImgUrl(String pfImgUrl) {
		this.mPfImgUrl = pfImgUrl;
	}

	public String getPfThemeType() {
		return mPfThemeType;
	}

	public void setPfThemeType(String pfThemeType) {
		this.mPfThemeType = pfThemeType;
	}

	/**
	 * Returns zero because the object holds only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mEduCode);
		dest.writeString(mTeamCode);
		dest.writeString(mPfCode);
		dest.writeString(mEduMisscode);
		dest.writeString(mUserCode);
		dest.writeString(mPfCount);
		dest.writeString(mPfRegDate);
		dest.writeString(mPfGroup);
		dest.writeString(mMissCode);
		dest.writeString(mPfImgUrl);
		dest.writeString(mPfThemeType);
	}
	
	/**
	 * Parcelable requires a public static field with exactly this name; the framework looks it up
	 * to rebuild instances.
	 */
	public static final Parcelable.Creator<PortFolioMyClass> CREATOR = 
			new Parcelable.Creator<PortFolioMyClass>() {
		
		@Override
		public PortFolioMyClass[] newArray(int size) {
			return new PortFolioMyClass[size];
		}
		
		@Override
		public PortFolioMyClass createFromParcel(Parcel in) {
			return new PortFolioMyClass(in);
		}


	};

	/** Reads the fields in the same order writeToParcel writes them. */
	public void readFromParcel(Parcel source) {
		mEduCode = source.readString();
		mTeamCode = source.readString();
		mPfCode = source.readString();
		mEduMisscode = source.readString();
		mUserCode = source.readString();
		mPfCount = source.readString();
		mPfRegDate = source.readString();
		mPfGroup = source.readString();
		mMissCode = source.readString();
		mPfImgUrl = source.readString();
		mPfThemeType = source.readString();
	}

}
