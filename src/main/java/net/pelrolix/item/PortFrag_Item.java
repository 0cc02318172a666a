/*
 * Holds five text values (img, team, pfcode, user, title) for one entry, each with a getter and
 * setter.
 */
package net.pelrolix.item;

public class PortFrag_Item {
	public String getPort_m_img() {
		return mPort_m_img;
	}
	public String getPort_m_team() {
		return mPort_m_team;
	}
	public String getPort_m_pfcode() {
		return mPort_m_pfcode;
	}
	public String getPort_m_user() {
		return mPort_m_user;
	}
	public String getPort_m_title() {
		return mPort_m_title;
	}
	public void setPort_m_img(String mPort_m_img) {
		this.mPort_m_img = mPort_m_img;
	}
	public void setPort_m_team(String mPort_m_team) {
		this.mPort_m_team = mPort_m_team;
	}
	public void setPort_m_pfcode(String mPort_m_pfcode) {
		this.mPort_m_pfcode = mPort_m_pfcode;
	}
	public void setPort_m_user(String mPort_m_user) {
		this.mPort_m_user = mPort_m_user;
	}
	public void setPort_m_title(String mPort_m_title) {
		this.mPort_m_title = mPort_m_title;
	}
	/**
	 * The fields are public, so code can set them directly and skip the setters. Both routes
	 * change the same value, and all five start null.
	 */
	public String mPort_m_img;
	public String mPort_m_team;
	public String mPort_m_pfcode;
	public String mPort_m_user;
	public String mPort_m_title;

}
