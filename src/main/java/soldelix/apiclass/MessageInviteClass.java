/*
 * Plain holder that pairs a team's code and name with a user's code and name and a checked flag;
 * fields start as null and false and change only through the setters, with no validation.
 */
package soldelix.apiclass;

public class MessageInviteClass {
    private String mTeamCode;
    private String mTeamName;
    private String mUserCode;
    private String mUserName;
    /**
     * Starts false; it is read through getIsChecked rather than an isX-style getter.
     */
    private boolean mIsChecked;

    public String getTeamCode() {
        return mTeamCode;
    }

    public void setTeamCode(String mTeamCode) {
        this.mTeamCode = mTeamCode;
    }

    public String getUserCode() {
        return mUserCode;
    }

    public void setUserCode(String mUserCode) {
        this.mUserCode = mUserCode;
    }

    public String getTeamName() {
        return mTeamName;
    }

    public void setTeamName(String mTeamName) {
        this.mTeamName = mTeamName;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public boolean getIsChecked() {
        return mIsChecked;
    }

    public void setIsChecked(boolean mIsChecked) {
        this.mIsChecked = mIsChecked;
    }
}
