package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * A text paired with an enabled flag.
 */
public class FlaggedText {

    /**
     * The enabled flag.
     */
    private final boolean enabled;
    /**
     * The text.
     */
    @NotNull private final String text;

    /**
     * Create a flagged text with the given enabled status and text.
     * @param enabled The enabled flag.
     * @param text The text.
     */
    public FlaggedText(boolean enabled, @NotNull String text) {
        // Both fields are final, so an instance never changes; text is marked NotNull but is not
        // checked here.
        this.enabled = enabled;
        this.text = text;
    }

    /**
     * Get the enabled flag.
     * @return The enabled flag.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Get the text.
     * @return The text.
     */
    public String getText() {
        return text;
    }
}
