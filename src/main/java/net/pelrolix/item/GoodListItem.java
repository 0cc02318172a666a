/*
 * Holds six string values for one list entry, each set and read through its own setter and getter
 * pair. Nothing is checked or converted, so every getter returns null until its setter has been
 * called.
 */
package net.pelrolix.item;

public class GoodListItem {

	private String mGoodThumb=null;
	private String mGoodTitle = null;
	private String mGoodParty = null;
	private String mGoodUser = null;
	/**
	 * The count is kept as text, so a caller that needs a number must parse it and handle null.
	 */
	private String mGoodCount = null;
	private String mGoodPFolio = null;

	public GoodListItem(String thumb, String pTitle, String party, String User,
			String GoodCount) {

	}

	public GoodListItem() {

	}

	public String getmGoodThumb() {
		return mGoodThumb;
	}
	public void setmGoodThumb(String thumb) {
		 this.mGoodThumb = thumb;
	}
	
	
	public String getmGoodTitle() {
		return mGoodTitle;
	}

	public void setmGoodTitle(String title) {
		this.mGoodTitle = title;
	}

	public String getmGoodParty() {
		return mGoodParty;
	}

	public void setmGoodParty(String party) {
		this.mGoodParty = party;
	}

	public String getmGoodUser() {
		return mGoodUser;
	}

	public void setmGoodUser(String user) {
		this.mGoodUser = user;
	}

	public String getmGoodCount() {
		return mGoodCount;
	}

	public void setmGoodCount(String count) {
		this.mGoodCount = count;
	}

	public String getmGoodPFolio() {
		return mGoodPFolio;
	}

	public void setmGoodPFolio(String pfolio) {
		this.mGoodPFolio = pfolio;
	}

}
