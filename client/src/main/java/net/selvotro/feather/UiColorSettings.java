/*
 * Carries three UI color strings under hyphenated JSON names for Gson, and getAction tags it as a
 * SET_UI_COLORS message; the strings are kept as given, with no parsing or format check.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class UiColorSettings implements ActionProvider {
    @SerializedName("primary-contrast-color")
    @NotNull
    private final String primaryContrastColor;

    @SerializedName("primary-contrast-active-color")
    @NotNull
    private final String primaryContrastActiveColor;

    @SerializedName("secondary-contrast-color")
    @NotNull
    private final String secondaryContrastColor;

    public UiColorSettings(@NotNull String primaryColor, @NotNull String primaryActiveColor, @NotNull String secondaryColor) {
        this.primaryContrastColor = primaryColor;
        this.primaryContrastActiveColor = primaryActiveColor;
        this.secondaryContrastColor = secondaryColor;
    }

    @NotNull
    public String getPrimaryContrastColor() {
        return this.primaryContrastColor;
    }

    @NotNull
    public String getPrimaryContrastActiveColor() {
        return this.primaryContrastActiveColor;
    }

    @NotNull
    public String getSecondaryContrastColor() {
        return this.secondaryContrastColor;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        // The same constant is returned whatever the colors hold.
        return MessageType.SET_UI_COLORS;
    }
}
