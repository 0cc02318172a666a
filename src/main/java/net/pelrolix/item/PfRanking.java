/*
 * Carries one ranking entry's seven text values, among them a code, an image value, several names
 * and edu_miss_good, through plain getter and setter pairs with no checks.
 */
package net.pelrolix.item;

public class PfRanking {


	/**
	 * These fields are package-private, so other classes in net.pelrolix.item can read and write
	 * them without the accessors; all start null.
	 */
	String pf_code;
	String org_name;
	String miss_name;
	String edu_miss_good;
	String user_name;
	String party_name;
	String pf_img;


	public String getPf_img() {
		return pf_img;
	}
	public void setPf_img(String pf_img) {
		this.pf_img = pf_img;
	}
	public String getParty_name() {
		return party_name;
	}
	public void setParty_name(String party_name) {
		this.party_name = party_name;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getEdu_miss_good() {
		return edu_miss_good;
	}
	public void setEdu_miss_good(String edu_miss_good) {
		this.edu_miss_good = edu_miss_good;
	}
	public String getMiss_name() {
		return miss_name;
	}
	public void setMiss_name(String miss_name) {
		this.miss_name = miss_name;
	}
	public String getOrg_name() {
		return org_name;
	}
	public void setOrg_name(String org_name) {
		this.org_name = org_name;
	}
	public String getPf_code() {
		return pf_code;
	}
	public void setPf_code(String pf_code) {
		this.pf_code = pf_code;
	}





}
