package net.pelrolix.item;

/**
 * The three theme category tabs of the basic textbook list (theme_cate "1", "2", "3").
 */
public enum Category {
    /**
     * Constants are in tab order, so their ordinals are 0, 1, 2. Reordering them changes any value
     * taken from ordinal().
     */
    SMART_ADVENTURE,
    SCHOOL,
    CREATION
}
