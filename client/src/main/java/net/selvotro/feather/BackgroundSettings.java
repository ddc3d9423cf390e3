/*
 * Holds the background and border style of a HUD element as annotated settings;
 * ConfigurableElement.applyStyle reads these fields to set the component's paint color, its border
 * and whether any background content is set.
 */
package net.selvotro.feather;

import java.awt.Color;

public class BackgroundSettings extends AnchoredPosition {
    @SettingsGroup
    @Order(value = 0)
    public NamedEntry style = new NamedEntry("feather.titles.style");

    @SettingsGroup
    @Localized(id = "background",
            key = "feather.commonterm.background",
            type = @Order(value = 1),
            tooltip = "true"
    )
    public boolean background;

    /**
     * The color, border, border color and thickness settings each declare a dependency on the
     * background key.
     */
    @SettingsGroup
    @Localized(id = "backgroundColor",
            key = "feather.commonterm.backgroundcolor",
            meta = @Dependency(key = "background"),
            type = @Order(value = 2),
            tooltip = "7/7/7/146"
    )
    public Color backgroundColor;

    @SettingsGroup
    @Localized(id = "border",
            key = "feather.commonterm.border",
            type = @Order(value = 3),
            meta = @Dependency(key = "background"),
            tooltip = "false"
    )
    public boolean border;

    @SettingsGroup
    @Localized(id = "borderColor",
            key = "feather.commonterm.bordercolor",
            meta = @Dependency(key = "background"),
            tooltip = "0/0/0/255",
            type = @Order(value = 4)
    )
    public Color borderColor;

    /**
     * Range limits the thickness to 0.1 to 2.0; applyStyle passes it on as a float.
     */
    @SettingsGroup
    @Localized(id = "borderThickness1",
            key = "feather.commonterm.borderthickness",
            meta = @Dependency(key = "background"),
            tooltip = "1.0",
            type = @Order(value = 5)
    )
    @Range(min = 0.1, max = 2.0)
    public double borderThickness;

    /**
     * Copies the five style values only; the style entry and the inherited position fields keep
     * their own values, and the Color references are shared.
     */
    public void copyFrom(BackgroundSettings other) {
        this.background = other.background;
        this.border = other.border;
        this.borderThickness = other.borderThickness;
        this.backgroundColor = other.backgroundColor;
        this.borderColor = other.borderColor;
    }
}
