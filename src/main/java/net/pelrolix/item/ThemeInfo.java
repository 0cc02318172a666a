package net.pelrolix.item;

/**
 * Title and description of the theme the user selected on the home screen.
 */
public class ThemeInfo {
    /**
     * Both values are null until set.
     */
    String usel_theme_title;
    String usel_theme_desc;

    public String getUsel_theme_title() {
        return usel_theme_title;
    }

    public void setUsel_theme_title(String usel_theme_title) {
        this.usel_theme_title = usel_theme_title;
    }

    public String getUsel_theme_desc() {
        return usel_theme_desc;
    }

    public void setUsel_theme_desc(String usel_theme_desc) {
        this.usel_theme_desc = usel_theme_desc;
    }
}
