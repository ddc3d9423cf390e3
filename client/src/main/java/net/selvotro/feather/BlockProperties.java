/*
 * Gives readable names to a fixed set of property constants, each of which simply aliases a static
 * field of class_2741, so callers can use them without naming that class.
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

public class BlockProperties {

    public static final class_2754<class_2742> BED_PART = class_2741.field_12483;

    public static final class_2754<class_2745> CHEST_TYPE = class_2741.field_12506;

    public static final class_2754<class_2764> SLAB_TYPE = class_2741.field_12492;

    public static final class_2746 FLAG = class_2741.field_12552;

    public static final class_2754<class_2350> HORIZONTAL_FACING = class_2741.field_12481;

    public static final class_2754<class_2350> FACING = class_2741.field_12525;

    public static final class_2754<class_2756> DOUBLE_BLOCK_HALF = class_2741.field_12533;

    /**
     * HALF and DOUBLE_BLOCK_HALF alias the same field, so both names give the identical property
     * object and can be used interchangeably.
     */
    public static final class_2754<class_2756> HALF = class_2741.field_12533;
}
