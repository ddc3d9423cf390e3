/*
 * Immutable value holding one on/off flag per red, green, blue and alpha channel, with shared
 * all-on and all-off instances.
 */
package net.selvotro.feather;

import lombok.Value;

@Value
public class ColorComponents {
    public static final ColorComponents ALL = new ColorComponents(true, true, true, true);
    public static final ColorComponents NONE = new ColorComponents(false, false, false, false);

    public boolean r;
    public boolean g;
    public boolean b;
    public boolean a;
}
