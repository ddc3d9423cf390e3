package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * A data class containing a key code value and its common key code equivalent.
 */
public class KeyCodeMapping {

    /**
     * Both codes are final and fixed at construction.
     */
    private final int keyCode;

    private final int commonKeyCode;

    /**
     * Creates a new KeyCodeMapping.
     *
     * @param keyCode       The key code value for this key.
     * @param commonKeyCode The common key code value for this key.
     */
    public KeyCodeMapping(int keyCode, int commonKeyCode) {
        this.keyCode = keyCode;
        this.commonKeyCode = commonKeyCode;
    }

    /**
     * Gets the name of this key code.
     *
     * @return The name of this key code.
     */
    @NotNull
    public String getName() {
        // The name is looked up from KeyNames on each call rather than stored.
        return KeyNames.getKeyName(this);
    }

    /**
     * Gets the key code value for this key.
     *
     * @return The key code value for this key.
     */
    public int getKeyCode() {
        return keyCode;
    }

    /**
     * Gets the common key code value for this key.
     *
     * @return The common key code value for this key.
     */
    public int getCommonKeyCode() {
        return commonKeyCode;
    }
}
