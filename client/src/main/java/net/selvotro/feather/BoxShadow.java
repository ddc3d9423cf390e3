/*
 * Immutable shadow description; ofSpread builds one with no offset or blur, just a spread width
 * and color, not inset.
 */
package net.selvotro.feather;

import lombok.Value;

@Value
public class BoxShadow {

    public static BoxShadow ofSpread(float width, int color) {
        return new BoxShadow(0f, 0f, 0f, width, color, false);
    }

    float offsetX;
    float offsetY;
    float blur;
    float spread;
    int color;
    boolean inset;

}
