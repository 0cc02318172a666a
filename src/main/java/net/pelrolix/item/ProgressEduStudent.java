package net.pelrolix.item;

/**
 * One theme row of the student progress (API 146). Scores are integer strings and are null
 * until set.
 */
public class ProgressEduStudent {
    /**
     * Callers must parse the scores as integers and handle null, because nothing here checks them.
     */
    String all_score;
    String my_score;
    String th_name;
    String th_thum_img;

    public String getAll_score() {
        return all_score;
    }

    public void setAll_score(String all_score) {
        this.all_score = all_score;
    }

    public String getMy_score() {
        return my_score;
    }

    public void setMy_score(String my_score) {
        this.my_score = my_score;
    }

    public String getTh_name() {
        return th_name;
    }

    public void setTh_name(String th_name) {
        this.th_name = th_name;
    }

    public String getTh_thum_img() {
        return th_thum_img;
    }

    public void setTh_thum_img(String th_thum_img) {
        this.th_thum_img = th_thum_img;
    }
}
