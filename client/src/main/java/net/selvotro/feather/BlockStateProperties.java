/*
 * Gives other code short names for block-state property constants by aliasing fields of
 * class_2741. Each constant is the very object held in its source field.
 */
package net.selvotro.feather;

import net.minecraft.class_2350;
import net.minecraft.class_2741;
import net.minecraft.class_2742;
import net.minecraft.class_2745;
import net.minecraft.class_2746;
import net.minecraft.class_2754;
import net.minecraft.class_2756;
import net.minecraft.class_2764;

public class BlockStateProperties {
    public final static class_2754<class_2742> typeProperty = class_2741.field_12483;
    public final static class_2754<class_2745> modeProperty = class_2741.field_12506;
    public final static class_2754<class_2764> levelProperty = class_2741.field_12492;
    public final static class_2746 poweredProperty = class_2741.field_12552;
    public final static class_2754<class_2350> facingProperty = class_2741.field_12481;
    public final static class_2754<class_2350> horizontalFacingProperty = class_2741.field_12525;
    public final static class_2754<class_2756> shapeProperty = class_2741.field_12533;
    /**
     * Aliases the same field as shapeProperty, so the two constants are identical and
     * interchangeable.
     */
    public final static class_2754<class_2756> shapeAltProperty = class_2741.field_12533;

}
