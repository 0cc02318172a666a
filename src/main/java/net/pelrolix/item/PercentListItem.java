/*
 * Holds one team's code, title, progress rate and type as strings for a list entry, read and
 * written through getter and setter pairs.
 */
package net.pelrolix.item;

public class PercentListItem {

    private String mTeamCode = null;
    private String mTeamTitle = null;
    /**
     * The progress rate is stored as text and starts null, so readers must handle null and parse
     * it themselves.
     */
    private String mProgressRate = null;
    private String mTeamType = null;

    public PercentListItem() {

    }

    public String getmTeamCode() {
        return mTeamCode;
    }

    public void setmTeamCode(String mTeamCode) {
        this.mTeamCode = mTeamCode;
    }

    public String getmTeamTitle() {
        return mTeamTitle;
    }

    public void setmTeamTitle(String mTeamTitle) {
        this.mTeamTitle = mTeamTitle;
    }

    public String getmProgressRate() {
        return mProgressRate;
    }

    public void setmProgressRate(String mProgressRate) {
        this.mProgressRate = mProgressRate;
    }

    public String getmTeamType() {
        return mTeamType;
    }

    public void setmTeamType(String mTeamType) {
        this.mTeamType = mTeamType;
    }
}
