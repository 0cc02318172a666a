/*
 * Plain holder for one mission's text fields and its links; every string field stays null until
 * its setter runs, while myLinks starts as an empty list.
 */
package net.pelrolix.item;

import java.util.ArrayList;

/**
 * One mission of a theme (APIs 24, 101, 117) with its links and file links (API 101).
 * Not the row View MissionListItemView.
 */
public class MissionListItem {
    String missionLevel;
    String mMissionThumb;
    String missionTitle;
    String missionCode;
    String missionDesc;
    String cateCode;
    String missionImage;
    String themeType;
    String themeCode;
    /**
     * Starts empty, so an item with no links gives an empty list from getMyLinks rather than null.
     */
    ArrayList<MyLink> myLinks = new ArrayList<MyLink>();

    public String getMissionLevel() {
        return missionLevel;
    }

    public void setMissionLevel(String missionLevel) {
        this.missionLevel = missionLevel;
    }

    public String getmMissionThumb() {
        return mMissionThumb;
    }

    public void setmMissionThumb(String mMissionThumb) {
        this.mMissionThumb = mMissionThumb;
    }

    public String getMissionTitle() {
        return missionTitle;
    }

    public void setMissionTitle(String missionTitle) {
        this.missionTitle = missionTitle;
    }

    public String getMissionCode() {
        return missionCode;
    }

    public void setMissionCode(String missionCode) {
        this.missionCode = missionCode;
    }

    public String getMissionDesc() {
        return missionDesc;
    }

    public void setMissionDesc(String missionDesc) {
        this.missionDesc = missionDesc;
    }

    public String getCateCode() {
        return cateCode;
    }

    public void setCateCode(String cateCode) {
        this.cateCode = cateCode;
    }

    public String getMissionImage() {
        return missionImage;
    }

    public void setMissionImage(String missionImage) {
        this.missionImage = missionImage;
    }

    public String getThemeType() {
        return themeType;
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    public String getThemeCode() {
        return themeCode;
    }

    public void setThemeCode(String themeCode) {
        this.themeCode = themeCode;
    }

    /**
     * Returns the list itself, not a copy, so changes a caller makes to it change this item.
     */
    public ArrayList<MyLink> getMyLinks() {
        return myLinks;
    }

    /**
     * Appends at the end with no duplicate check, so links keep the order they were added in.
     */
    public void addMyLink(MyLink link) {
        myLinks.add(link);
    }
}
