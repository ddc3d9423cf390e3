/*
 * Holds two sets of compile-time constants: char values whose names spell their own hexadecimal
 * value, and short values whose names spell their own decimal value. Each is a static final
 * primitive set from a literal, so code that uses one gets the value inlined at compile time.
 * Changing a value here therefore needs its users recompiled.
 */
package net.selvotro.feather;

/**
 * Key and character codes.
 */
final class KeyCodes {

    /**
     * Each KEY_ name is the four-digit hexadecimal form of its value; for example, KEY_001C holds
     * 0x001C, which is 28.
     */
    public static final char KEY_0000 = 0x0000;
    public static final char KEY_0001 = 0x0001;
    public static final char KEY_0003 = 0x0003;
    public static final char KEY_0004 = 0x0004;
    public static final char KEY_0005 = 0x0005;
    public static final char KEY_0007 = 0x0007;
    public static final char KEY_0008 = 0x0008;
    public static final char KEY_0009 = 0x0009;
    public static final char KEY_000A = 0x000A;
    public static final char KEY_000B = 0x000B;
    /**
     * Hexadecimal digits are case-insensitive, so 0x000b equals 0x000B and KEY_000B_2 holds the
     * same char as KEY_000B; KEY_000C_2 and KEY_001B_2 pair up the same way. Two constants of such
     * a pair cannot both be case labels in one switch, because that is a duplicate label.
     */
    public static final char KEY_000B_2 = 0x000b;
    public static final char KEY_000C = 0x000C;
    public static final char KEY_000C_2 = 0x000c;
    public static final char KEY_000D = 0x000D;

    /**
     * This run covers 0x0010 through 0x0014 with none skipped, whereas the group above has no
     * constant for 0x0002, 0x0006, 0x000E or 0x000F.
     */
    public static final char KEY_0010 = 0x0010;
    public static final char KEY_0011 = 0x0011;
    public static final char KEY_0012 = 0x0012;
    public static final char KEY_0013 = 0x0013;
    public static final char KEY_0014 = 0x0014;

    /**
     * KEY_001B and KEY_001B_2 are one value; no constant holds 0x0015 through 0x001A.
     */
    public static final char KEY_001B = 0x001B;
    public static final char KEY_001B_2 = 0x001b;

    public static final char KEY_001C = 0x001C;
    public static final char KEY_001D = 0x001D;
    public static final char KEY_001E = 0x001E;
    public static final char KEY_001F = 0x001F;
    public static final char KEY_0020 = 0x0020;

    /**
     * KEY_007F, like every value up to 0x001F above, is in Unicode general category Cc; KEY_0020,
     * KEY_00A5 and KEY_00CA are not.
     */
    public static final char KEY_007F = 0x007f;

    public static final char KEY_00A5 = 0x00a5;

    public static final char KEY_00CA = 0x00ca;

    /**
     * The KEY_F7 run is contiguous from 0xF700 through 0xF747, 72 constants in all. A check such
     * as c >= KEY_F700 && c <= KEY_F747 therefore matches exactly these, and c − KEY_F700 gives an
     * offset from 0 to 71; for example, KEY_F70A gives 10. These values lie in Unicode's Private
     * Use Area, where the standard assigns no characters.
     */
    public static final char KEY_F700 = 0xf700;
    public static final char KEY_F701 = 0xf701;
    public static final char KEY_F702 = 0xf702;
    public static final char KEY_F703 = 0xf703;
    public static final char KEY_F704 = 0xf704;
    public static final char KEY_F705 = 0xf705;
    public static final char KEY_F706 = 0xf706;
    public static final char KEY_F707 = 0xf707;
    public static final char KEY_F708 = 0xf708;
    public static final char KEY_F709 = 0xf709;
    public static final char KEY_F70A = 0xf70a;
    public static final char KEY_F70B = 0xf70b;
    public static final char KEY_F70C = 0xf70c;
    public static final char KEY_F70D = 0xf70d;
    public static final char KEY_F70E = 0xf70e;
    public static final char KEY_F70F = 0xf70f;
    public static final char KEY_F710 = 0xf710;
    public static final char KEY_F711 = 0xf711;
    public static final char KEY_F712 = 0xf712;
    public static final char KEY_F713 = 0xf713;
    public static final char KEY_F714 = 0xf714;
    public static final char KEY_F715 = 0xf715;
    public static final char KEY_F716 = 0xf716;
    public static final char KEY_F717 = 0xf717;
    public static final char KEY_F718 = 0xf718;
    public static final char KEY_F719 = 0xf719;
    public static final char KEY_F71A = 0xf71a;
    public static final char KEY_F71B = 0xf71b;
    public static final char KEY_F71C = 0xf71c;
    public static final char KEY_F71D = 0xf71d;
    public static final char KEY_F71E = 0xf71e;
    public static final char KEY_F71F = 0xf71f;
    public static final char KEY_F720 = 0xf720;
    public static final char KEY_F721 = 0xf721;
    public static final char KEY_F722 = 0xf722;
    public static final char KEY_F723 = 0xf723;
    public static final char KEY_F724 = 0xf724;
    public static final char KEY_F725 = 0xf725;
    public static final char KEY_F726 = 0xf726;
    public static final char KEY_F727 = 0xf727;
    public static final char KEY_F728 = 0xf728;
    public static final char KEY_F729 = 0xf729;
    public static final char KEY_F72A = 0xf72a;
    public static final char KEY_F72B = 0xf72b;
    public static final char KEY_F72C = 0xf72c;
    public static final char KEY_F72D = 0xf72d;
    public static final char KEY_F72E = 0xf72e;
    public static final char KEY_F72F = 0xf72f;
    public static final char KEY_F730 = 0xf730;
    public static final char KEY_F731 = 0xf731;
    public static final char KEY_F732 = 0xf732;
    public static final char KEY_F733 = 0xf733;
    public static final char KEY_F734 = 0xf734;
    public static final char KEY_F735 = 0xf735;
    public static final char KEY_F736 = 0xf736;
    public static final char KEY_F737 = 0xf737;
    public static final char KEY_F738 = 0xf738;
    public static final char KEY_F739 = 0xf739;
    public static final char KEY_F73A = 0xf73a;
    public static final char KEY_F73B = 0xf73b;
    public static final char KEY_F73C = 0xf73c;
    public static final char KEY_F73D = 0xf73d;
    public static final char KEY_F73E = 0xf73e;
    public static final char KEY_F73F = 0xf73f;
    public static final char KEY_F740 = 0xf740;
    public static final char KEY_F741 = 0xf741;
    public static final char KEY_F742 = 0xf742;
    public static final char KEY_F743 = 0xf743;
    public static final char KEY_F744 = 0xf744;
    public static final char KEY_F745 = 0xf745;
    public static final char KEY_F746 = 0xf746;
    public static final char KEY_F747 = 0xf747;

    /**
     * Each CODE_ constant equals the number in its name, typed as short. A short compared with an
     * int is widened to int, so CODE_n == n holds for every constant here.
     */
    public static final short CODE_0 = 0;
    public static final short CODE_1 = 1;
    public static final short CODE_2 = 2;
    public static final short CODE_3 = 3;
    public static final short CODE_4 = 4;
    public static final short CODE_5 = 5;
    public static final short CODE_6 = 6;
    public static final short CODE_7 = 7;
    public static final short CODE_8 = 8;
    public static final short CODE_9 = 9;
    public static final short CODE_11 = 11;
    public static final short CODE_12 = 12;
    public static final short CODE_13 = 13;
    public static final short CODE_14 = 14;
    public static final short CODE_15 = 15;
    public static final short CODE_16 = 16;
    public static final short CODE_17 = 17;
    public static final short CODE_18 = 18;
    public static final short CODE_19 = 19;
    public static final short CODE_20 = 20;
    public static final short CODE_21 = 21;
    public static final short CODE_22 = 22;
    public static final short CODE_23 = 23;
    public static final short CODE_24 = 24;
    public static final short CODE_25 = 25;
    public static final short CODE_26 = 26;
    public static final short CODE_27 = 27;
    public static final short CODE_28 = 28;
    public static final short CODE_29 = 29;
    public static final short CODE_30 = 30;
    public static final short CODE_31 = 31;
    public static final short CODE_32 = 32;
    public static final short CODE_33 = 33;
    public static final short CODE_34 = 34;
    public static final short CODE_35 = 35;
    public static final short CODE_37 = 37;
    public static final short CODE_38 = 38;
    public static final short CODE_39 = 39;
    public static final short CODE_40 = 40;
    public static final short CODE_41 = 41;
    public static final short CODE_42 = 42;
    public static final short CODE_43 = 43;
    public static final short CODE_44 = 44;
    public static final short CODE_45 = 45;
    public static final short CODE_46 = 46;
    public static final short CODE_47 = 47;
    /**
     * After CODE_47 this first group jumps to 50 and then holds scattered values up to 92; some of
     * the values in between are held by the second group below.
     */
    public static final short CODE_50 = 50;
    public static final short CODE_65 = 65;
    public static final short CODE_67 = 67;
    public static final short CODE_69 = 69;
    public static final short CODE_71 = 71;
    public static final short CODE_75 = 75;
    public static final short CODE_76 = 76;
    public static final short CODE_78 = 78;
    public static final short CODE_81 = 81;
    public static final short CODE_82 = 82;
    public static final short CODE_83 = 83;
    public static final short CODE_84 = 84;
    public static final short CODE_85 = 85;
    public static final short CODE_86 = 86;
    public static final short CODE_87 = 87;
    public static final short CODE_88 = 88;
    public static final short CODE_89 = 89;
    public static final short CODE_91 = 91;
    public static final short CODE_92 = 92;

    /**
     * The second group is not ordered with the first and shares no value with it. Together they
     * cover every integer from 0 to 126 except 10, 52, 54, 66, 68, 70, 77, 93, 94, 95, 102, 104,
     * 108, 110 and 112, for 112 constants in all.
     */
    public static final short CODE_36 = 36;
    public static final short CODE_48 = 48;
    public static final short CODE_49 = 49;
    public static final short CODE_51 = 51;
    public static final short CODE_53 = 53;
    public static final short CODE_55 = 55;
    public static final short CODE_56 = 56;
    public static final short CODE_57 = 57;
    public static final short CODE_58 = 58;
    public static final short CODE_59 = 59;
    public static final short CODE_60 = 60;
    public static final short CODE_61 = 61;
    public static final short CODE_62 = 62;
    public static final short CODE_63 = 63;
    public static final short CODE_64 = 64;
    public static final short CODE_72 = 72;
    public static final short CODE_73 = 73;
    public static final short CODE_74 = 74;
    public static final short CODE_79 = 79;
    public static final short CODE_80 = 80;
    public static final short CODE_90 = 90;
    /**
     * From 96 on this group reaches 126; every value from 113 through 126 is present.
     */
    public static final short CODE_96 = 96;
    public static final short CODE_97 = 97;
    public static final short CODE_98 = 98;
    public static final short CODE_99 = 99;
    public static final short CODE_100 = 100;
    public static final short CODE_101 = 101;
    public static final short CODE_103 = 103;
    public static final short CODE_105 = 105;
    public static final short CODE_106 = 106;
    public static final short CODE_107 = 107;
    public static final short CODE_109 = 109;
    public static final short CODE_111 = 111;
    public static final short CODE_113 = 113;
    public static final short CODE_114 = 114;
    public static final short CODE_115 = 115;
    public static final short CODE_116 = 116;
    public static final short CODE_117 = 117;
    public static final short CODE_118 = 118;
    public static final short CODE_119 = 119;
    public static final short CODE_120 = 120;
    public static final short CODE_121 = 121;
    public static final short CODE_122 = 122;
    public static final short CODE_123 = 123;
    public static final short CODE_124 = 124;
    public static final short CODE_125 = 125;
    public static final short CODE_126 = 126;
}
