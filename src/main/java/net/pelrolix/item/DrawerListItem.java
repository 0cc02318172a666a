package net.pelrolix.item;

/**
 * One row of the side drawer: its text, its icon resource and whether it can be selected.
 */
public class DrawerListItem {
    /**
     * These fields have no getters, so only classes in this package can read them.
     */
    String text;
    int icon;
    boolean enabled;

    public DrawerListItem(String text, int icon, boolean enabled) {
        this.text = text;
        this.icon = icon;
        this.enabled = enabled;
    }
}
