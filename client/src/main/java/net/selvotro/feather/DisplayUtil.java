/*
 * Maps true to Yoga's FLEX display and false to NONE.
 */
package net.selvotro.feather;

import org.appliedenergistics.yoga.YogaDisplay;

public class DisplayUtil {

    public static YogaDisplay toDisplay(boolean val) {
        return val ? YogaDisplay.FLEX : YogaDisplay.NONE;
    }
}
