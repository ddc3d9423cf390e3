/*
 * Declares only constants and no methods: char values from 0x00 to 0xCA, short values from 0x00 to
 * 0x7E, and 72 char values from U+F700 to U+F747. All are static final with constant initializers,
 * so the compiler inlines them into every class that reads them, and editing a value here has no
 * effect on already compiled callers until they are recompiled. The names carry only the hex
 * value, so what each code means is decided where it is used.
 */
package net.selvotro.feather;

/**
 * The class is package-private, so the public modifiers on its fields reach only classes in
 * net.selvotro.feather; being constant expressions, the fields can also serve as switch case
 * labels.
 */
final class KeyCodes2 {
    // Character constants
    public static final char CH_00 = 0x00;
    /**
     * char is an unsigned 16-bit type, so every constant in this group is non-negative and widens
     * to int unchanged, for example CH_20 == 32 holds.
     */
    public static final char CH_01 = 0x01;
    public static final char CH_03 = 0x03;
    public static final char CH_04 = 0x04;
    public static final char CH_05 = 0x05;

    /**
     * 0x02 and 0x06 have no char constant, so the run jumps from CH_01 to CH_03 and from CH_05 to
     * CH_07.
     */
    public static final char CH_07 = 0x07;
    public static final char CH_08 = 0x08;
    public static final char CH_09 = 0x09;
    public static final char CH_0A = 0x0A;
    public static final char CH_0B = 0x0B;
    /**
     * CH_0B_ALT has the same value as CH_0B, as do CH_0C_ALT and CH_1B_ALT with their partners, so
     * run-time code cannot tell a pair apart, and a switch using both members of a pair as case
     * labels fails to compile with a duplicate label.
     */
    public static final char CH_0B_ALT = 0x0B;

    public static final char CH_0C = 0x0C;
    public static final char CH_0C_ALT = 0x0C;
    public static final char CH_0D = 0x0D;
    public static final char CH_10 = 0x10;
    public static final char CH_11 = 0x11;
    public static final char CH_12 = 0x12;
    public static final char CH_13 = 0x13;
    public static final char CH_14 = 0x14;

    public static final char CH_1B = 0x1B;
    public static final char CH_1B_ALT = 0x1B;
    public static final char CH_1C = 0x1C;
    public static final char CH_1D = 0x1D;
    public static final char CH_1E = 0x1E;
    public static final char CH_1F = 0x1F;
    public static final char CH_20 = 0x20;
    /**
     * 0x7F is the top of the 7-bit range, so a test such as c < 0x80 admits every char constant
     * above but excludes CH_A5 and CH_CA.
     */
    public static final char CH_7F = 0x7F;

    /**
     * Cast to byte these two become negative (0xA5 gives -91, 0xCA gives -54), so comparing them
     * with byte data needs the byte masked with 0xFF first.
     */
    public static final char CH_A5 = 0xA5;
    public static final char CH_CA = 0xCA;

    // Key code constants
    public static final short SH_00 = 0x00;
    /**
     * short is signed, but every value in this group from 0x00 to 0x7E is positive, so widening
     * keeps the number; SH_20 == CH_20 is true because both promote to int.
     */
    public static final short SH_01 = 0x01;
    public static final short SH_02 = 0x02;
    public static final short SH_03 = 0x03;
    public static final short SH_04 = 0x04;
    public static final short SH_05 = 0x05;
    public static final short SH_06 = 0x06;
    public static final short SH_07 = 0x07;

    public static final short SH_08 = 0x08;
    public static final short SH_09 = 0x09;
    /**
     * The run skips 0x0A, going from SH_09 to SH_0B, so code indexing by value cannot assume a
     * constant exists for every code.
     */
    public static final short SH_0B = 0x0B;
    public static final short SH_0C = 0x0C;
    public static final short SH_0D = 0x0D;
    public static final short SH_0E = 0x0E;
    public static final short SH_0F = 0x0F;
    public static final short SH_10 = 0x10;
    public static final short SH_11 = 0x11;
    public static final short SH_12 = 0x12;
    public static final short SH_13 = 0x13;
    public static final short SH_14 = 0x14;
    public static final short SH_15 = 0x15;
    public static final short SH_16 = 0x16;
    public static final short SH_17 = 0x17;

    public static final short SH_18 = 0x18;
    public static final short SH_19 = 0x19;
    public static final short SH_1A = 0x1A;
    public static final short SH_1B = 0x1B;
    public static final short SH_1C = 0x1C;
    public static final short SH_1D = 0x1D;
    public static final short SH_1E = 0x1E;
    public static final short SH_1F = 0x1F;

    public static final short SH_20 = 0x20;
    public static final short SH_21 = 0x21;
    public static final short SH_22 = 0x22;
    public static final short SH_23 = 0x23;
    /**
     * 0x24 is skipped here and declared further down as SH_24; declaration order has no effect on
     * any value.
     */
    public static final short SH_25 = 0x25;
    public static final short SH_26 = 0x26;
    public static final short SH_27 = 0x27;
    public static final short SH_28 = 0x28;
    public static final short SH_29 = 0x29;
    public static final short SH_2A = 0x2A;
    public static final short SH_2B = 0x2B;
    public static final short SH_2C = 0x2C;
    public static final short SH_2D = 0x2D;
    public static final short SH_2E = 0x2E;
    public static final short SH_2F = 0x2F;

    /**
     * From here the values are sparse and the blocks are not in ascending order, for example SH_41
     * comes before SH_30, so finding a value means checking the whole list.
     */
    public static final short SH_32 = 0x32;
    public static final short SH_41 = 0x41;
    public static final short SH_43 = 0x43;
    public static final short SH_45 = 0x45;
    public static final short SH_47 = 0x47;
    public static final short SH_4B = 0x4B;
    public static final short SH_4C = 0x4C;
    public static final short SH_4E = 0x4E;

    public static final short SH_51 = 0x51;
    public static final short SH_52 = 0x52;
    public static final short SH_53 = 0x53;
    public static final short SH_54 = 0x54;
    public static final short SH_55 = 0x55;
    public static final short SH_56 = 0x56;
    public static final short SH_57 = 0x57;
    public static final short SH_58 = 0x58;
    public static final short SH_59 = 0x59;
    public static final short SH_5B = 0x5B;
    public static final short SH_5C = 0x5C;

    public static final short SH_24 = 0x24;

    public static final short SH_30 = 0x30;
    public static final short SH_31 = 0x31;

    public static final short SH_33 = 0x33;

    public static final short SH_35 = 0x35;

    public static final short SH_37 = 0x37;
    public static final short SH_38 = 0x38;
    public static final short SH_39 = 0x39;
    public static final short SH_3A = 0x3A;
    public static final short SH_3B = 0x3B;
    public static final short SH_3C = 0x3C;
    public static final short SH_3D = 0x3D;
    public static final short SH_3E = 0x3E;
    public static final short SH_3F = 0x3F;

    public static final short SH_40 = 0x40;
    public static final short SH_48 = 0x48;
    public static final short SH_49 = 0x49;
    public static final short SH_4A = 0x4A;

    public static final short SH_4F = 0x4F;
    public static final short SH_50 = 0x50;

    public static final short SH_5A = 0x5A;

    /**
     * Within 0x60 to 0x6F the codes 0x66, 0x68, 0x6C and 0x6E have no constant.
     */
    public static final short SH_60 = 0x60;
    public static final short SH_61 = 0x61;

    public static final short SH_62 = 0x62;

    public static final short SH_63 = 0x63;

    public static final short SH_64 = 0x64;

    public static final short SH_65 = 0x65;

    public static final short SH_67 = 0x67;
    public static final short SH_69 = 0x69;
    public static final short SH_6A = 0x6A;

    public static final short SH_6B = 0x6B;

    public static final short SH_6D = 0x6D;

    public static final short SH_6F = 0x6F;
    /**
     * SH_71 to SH_7E form one unbroken run of 14 values; 0x70 has no constant.
     */
    public static final short SH_71 = 0x71;
    public static final short SH_72 = 0x72;
    public static final short SH_73 = 0x73;
    public static final short SH_74 = 0x74;
    public static final short SH_75 = 0x75;
    public static final short SH_76 = 0x76;
    public static final short SH_77 = 0x77;
    public static final short SH_78 = 0x78;
    public static final short SH_79 = 0x79;
    public static final short SH_7A = 0x7A;
    public static final short SH_7B = 0x7B;
    public static final short SH_7C = 0x7C;
    public static final short SH_7D = 0x7D;
    public static final short SH_7E = 0x7E;

    // Private-use character constants (U+F700 to U+F747)
    public static final char KEY_F700 = 0xF700;
    /**
     * These lie in the Unicode Private Use Area (U+E000 to U+F8FF), which assigns no standard
     * characters, so their meaning is set only by the code that produces or consumes them. Each
     * equals 0xF700 plus its offset, so (char) (KEY_F700 + n) gives the same value for n from 0 to
     * 0x47.
     */
    public static final char KEY_F701 = 0xF701;
    public static final char KEY_F702 = 0xF702;
    public static final char KEY_F703 = 0xF703;
    public static final char KEY_F704 = 0xF704;
    public static final char KEY_F705 = 0xF705;
    public static final char KEY_F706 = 0xF706;
    public static final char KEY_F707 = 0xF707;
    public static final char KEY_F708 = 0xF708;
    public static final char KEY_F709 = 0xF709;
    public static final char KEY_F70A = 0xF70A;
    public static final char KEY_F70B = 0xF70B;
    public static final char KEY_F70C = 0xF70C;
    public static final char KEY_F70D = 0xF70D;
    public static final char KEY_F70E = 0xF70E;
    public static final char KEY_F70F = 0xF70F;
    public static final char KEY_F710 = 0xF710;
    public static final char KEY_F711 = 0xF711;
    public static final char KEY_F712 = 0xF712;
    public static final char KEY_F713 = 0xF713;
    public static final char KEY_F714 = 0xF714;
    public static final char KEY_F715 = 0xF715;
    public static final char KEY_F716 = 0xF716;
    public static final char KEY_F717 = 0xF717;
    public static final char KEY_F718 = 0xF718;
    public static final char KEY_F719 = 0xF719;
    public static final char KEY_F71A = 0xF71A;
    public static final char KEY_F71B = 0xF71B;
    public static final char KEY_F71C = 0xF71C;
    public static final char KEY_F71D = 0xF71D;
    public static final char KEY_F71E = 0xF71E;
    public static final char KEY_F71F = 0xF71F;
    public static final char KEY_F720 = 0xF720;
    public static final char KEY_F721 = 0xF721;
    public static final char KEY_F722 = 0xF722;
    public static final char KEY_F723 = 0xF723;
    public static final char KEY_F724 = 0xF724;
    public static final char KEY_F725 = 0xF725;
    public static final char KEY_F726 = 0xF726;
    public static final char KEY_F727 = 0xF727;
    public static final char KEY_F728 = 0xF728;
    public static final char KEY_F729 = 0xF729;
    public static final char KEY_F72A = 0xF72A;
    public static final char KEY_F72B = 0xF72B;
    public static final char KEY_F72C = 0xF72C;
    public static final char KEY_F72D = 0xF72D;
    public static final char KEY_F72E = 0xF72E;
    public static final char KEY_F72F = 0xF72F;
    public static final char KEY_F730 = 0xF730;
    public static final char KEY_F731 = 0xF731;
    public static final char KEY_F732 = 0xF732;
    public static final char KEY_F733 = 0xF733;
    public static final char KEY_F734 = 0xF734;
    public static final char KEY_F735 = 0xF735;
    public static final char KEY_F736 = 0xF736;
    public static final char KEY_F737 = 0xF737;
    public static final char KEY_F738 = 0xF738;
    public static final char KEY_F739 = 0xF739;
    public static final char KEY_F73A = 0xF73A;
    public static final char KEY_F73B = 0xF73B;
    public static final char KEY_F73C = 0xF73C;
    public static final char KEY_F73D = 0xF73D;
    public static final char KEY_F73E = 0xF73E;
    public static final char KEY_F73F = 0xF73F;
    public static final char KEY_F740 = 0xF740;
    public static final char KEY_F741 = 0xF741;
    public static final char KEY_F742 = 0xF742;
    public static final char KEY_F743 = 0xF743;
    public static final char KEY_F744 = 0xF744;
    public static final char KEY_F745 = 0xF745;
    public static final char KEY_F746 = 0xF746;
    /**
     * A range test c >= KEY_F700 && c <= KEY_F747 matches all 72 of these and no other constant in
     * the class, because every CH and SH value is below 0x100.
     */
    public static final char KEY_F747 = 0xF747;
}
