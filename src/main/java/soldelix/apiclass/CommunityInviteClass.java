package soldelix.apiclass;

/**
 * Community invite row: MessageInviteClass (user code, name, check mark) plus the user's type
 * ("1" teacher, "2" student, "3" parent), e-mail, organisation, class and, for parents, the child
 * list text.
 */
public class CommunityInviteClass extends MessageInviteClass {
    /**
     * Same type codes as the user_type sent at sign-up: "1", "2", "3".
     */
    private String mUserType;
    private String mUserEmail;
    private String mOrgName;
    private String mPartyName;
    /**
     * Only filled for parents; for other users it stays null unless set.
     */
    private String mChildList;

    public String getUserType() {
        return mUserType;
    }

    public void setUserType(String mUserType) {
        this.mUserType = mUserType;
    }

    public String getUserEmail() {
        return mUserEmail;
    }

    public void setUserEmail(String mUserEmail) {
        this.mUserEmail = mUserEmail;
    }

    public String getOrgName() {
        return mOrgName;
    }

    public void setOrgName(String mOrgName) {
        this.mOrgName = mOrgName;
    }

    public String getPartyName() {
        return mPartyName;
    }

    public void setPartyName(String mPartyName) {
        this.mPartyName = mPartyName;
    }

    public String getChildList() {
        return mChildList;
    }

    public void setChildList(String mChildList) {
        this.mChildList = mChildList;
    }
}
