/*
 * Holds ten string values for one row, mostly counts and averages kept as text. Each is read and
 * written through a getter and setter with no parsing or checks, and every field starts null.
 */
package net.pelrolix.item;

public class ProgressEduTeacher {
    String miss_name;
    /**
     * The count values stay as strings, so a caller that sums or compares them must parse them and
     * handle null or non-numeric text.
     */
    String avg_High_Count;
    String th_name;
    String avg_Low_Count;
    String avg_attend_Count;
    String avg_total_Count;
    String avg_all_score;
    String team_type;
    String team_count;
    /**
     * The image value is stored as given; nothing here loads or checks it.
     */
    String th_thum_img;

    public String getTh_thum_img() {
        return th_thum_img;
    }

    public void setTh_thum_img(String th_thum_img) {
        this.th_thum_img = th_thum_img;
    }

    public String getTeam_count() {
        return team_count;
    }

    public void setTeam_count(String team_count) {
        this.team_count = team_count;
    }

    public String getMiss_name() {
        return miss_name;
    }

    public void setMiss_name(String miss_name) {
        this.miss_name = miss_name;
    }

    public String getAvg_High_Count() {
        return avg_High_Count;
    }

    public void setAvg_High_Count(String avg_High_Count) {
        this.avg_High_Count = avg_High_Count;
    }

    public String getTh_name() {
        return th_name;
    }

    public void setTh_name(String th_name) {
        this.th_name = th_name;
    }

    public String getAvg_Low_Count() {
        return avg_Low_Count;
    }

    public void setAvg_Low_Count(String avg_Low_Count) {
        this.avg_Low_Count = avg_Low_Count;
    }

    /**
     * These accessor names drop the avg_ prefix: get/setAttend_Count, get/setTotal_Count and
     * get/setAll_Score read and write avg_attend_Count, avg_total_Count and avg_all_score. Search
     * by field name when tracing them.
     */
    public String getAttend_Count() {
        return avg_attend_Count;
    }

    public void setAttend_Count(String avg_attend_Count) {
        this.avg_attend_Count = avg_attend_Count;
    }

    public String getTotal_Count() {
        return avg_total_Count;
    }

    public void setTotal_Count(String avg_total_Count) {
        this.avg_total_Count = avg_total_Count;
    }

    public String getAll_Score() {
        return avg_all_score;
    }

    public void setAll_Score(String avg_all_score) {
        this.avg_all_score = avg_all_score;
    }

    public String getTeam_Type() {
        return team_type;
    }

    public void setTeam_Type(String team_type) {
        this.team_type = team_type;
    }


}
