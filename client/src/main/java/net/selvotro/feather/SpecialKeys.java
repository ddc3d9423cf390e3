/*
 * Holds char and short constants, each named by its own hexadecimal value. All are static final
 * primitives, so callers inline them at compile time and must be recompiled when a value changes.
 */
package net.selvotro.feather;

/**
 * Key characters and key codes, named after their values.
 */
final class SpecialKeys {

	/**
	 * The char range is sparse: for example there is no CHAR_02 or CHAR_06, so lookups by name
	 * must expect gaps.
	 */
	public static final char CHAR_00 = 0x00;
	public static final char CHAR_01 = 0x01;
	public static final char CHAR_03 = 0x03;
	public static final char CHAR_04 = 0x04;
	public static final char CHAR_05 = 0x05;
	public static final char CHAR_07 = 0x07;
	public static final char CHAR_08 = 0x08;
	public static final char CHAR_09 = 0x09;
	public static final char CHAR_0A = 0x0a;
	public static final char CHAR_0B = 0x0b;
	/**
	 * Each alias holds the same value as the constant before it, so both cannot appear as case
	 * labels in one switch.
	 */
	public static final char CHAR_0B_ALIAS = 0x0b;
	public static final char CHAR_0C = 0x0c;
	public static final char CHAR_0C_ALIAS = 0x0c;
	public static final char CHAR_0D = 0x0d;
	public static final char CHAR_10 = 0x10;
	public static final char CHAR_11 = 0x11;
	public static final char CHAR_12 = 0x12;
	public static final char CHAR_13 = 0x13;
	public static final char CHAR_14 = 0x14;
	public static final char CHAR_1B = 0x1b;
	public static final char CHAR_1B_ALIAS = 0x1b;
	public static final char CHAR_1C = 0x1c;
	public static final char CHAR_1D = 0x1d;
	public static final char CHAR_1E = 0x1e;
	public static final char CHAR_1F = 0x1f;
	public static final char CHAR_20 = 0x20;
	public static final char CHAR_7F = 0x7f;
	/**
	 * These two chars lie above 0x7F, unlike the rest of this first group.
	 */
	public static final char CHAR_A5 = 0xa5;
	public static final char CHAR_CA = 0xca;
	/**
	 * Key codes are shorts. Because char and short both widen to int in comparisons, CHAR_1B ==
	 * KEY_CODE_1B is true; nothing checks which group a value came from.
	 */
	public static final short KEY_CODE_00 = 0x0;
	public static final short KEY_CODE_01 = 0x1;
	public static final short KEY_CODE_02 = 0x2;
	public static final short KEY_CODE_03 = 0x3;
	public static final short KEY_CODE_04 = 0x4;
	public static final short KEY_CODE_05 = 0x5;
	public static final short KEY_CODE_06 = 0x6;
	public static final short KEY_CODE_07 = 0x7;
	public static final short KEY_CODE_08 = 0x8;
	public static final short KEY_CODE_09 = 0x9;
	/**
	 * KEY_CODE_0A is absent, so the key codes also have gaps.
	 */
	public static final short KEY_CODE_0B = 0xb;
	public static final short KEY_CODE_0C = 0xc;
	public static final short KEY_CODE_0D = 0xd;
	public static final short KEY_CODE_0E = 0xe;
	public static final short KEY_CODE_0F = 0xf;
	public static final short KEY_CODE_10 = 0x10;
	public static final short KEY_CODE_11 = 0x11;
	public static final short KEY_CODE_12 = 0x12;
	public static final short KEY_CODE_13 = 0x13;
	public static final short KEY_CODE_14 = 0x14;
	public static final short KEY_CODE_15 = 0x15;
	public static final short KEY_CODE_16 = 0x16;
	public static final short KEY_CODE_17 = 0x17;
	public static final short KEY_CODE_18 = 0x18;
	public static final short KEY_CODE_19 = 0x19;
	public static final short KEY_CODE_1A = 0x1a;
	public static final short KEY_CODE_1B = 0x1b;
	public static final short KEY_CODE_1C = 0x1c;
	public static final short KEY_CODE_1D = 0x1d;
	public static final short KEY_CODE_1E = 0x1e;
	public static final short KEY_CODE_1F = 0x1f;
	public static final short KEY_CODE_20 = 0x20;
	public static final short KEY_CODE_21 = 0x21;
	public static final short KEY_CODE_22 = 0x22;
	public static final short KEY_CODE_23 = 0x23;
	public static final short KEY_CODE_25 = 0x25;
	public static final short KEY_CODE_26 = 0x26;
	public static final short KEY_CODE_27 = 0x27;
	public static final short KEY_CODE_28 = 0x28;
	public static final short KEY_CODE_29 = 0x29;
	public static final short KEY_CODE_2A = 0x2a;
	public static final short KEY_CODE_2B = 0x2b;
	public static final short KEY_CODE_2C = 0x2c;
	public static final short KEY_CODE_2D = 0x2d;
	public static final short KEY_CODE_2E = 0x2e;
	public static final short KEY_CODE_2F = 0x2f;
	public static final short KEY_CODE_32 = 0x32;
	public static final short KEY_CODE_41 = 0x41;
	public static final short KEY_CODE_43 = 0x43;
	public static final short KEY_CODE_45 = 0x45;
	public static final short KEY_CODE_47 = 0x47;
	public static final short KEY_CODE_4B = 0x4b;
	public static final short KEY_CODE_4C = 0x4c;
	public static final short KEY_CODE_4E = 0x4e;
	public static final short KEY_CODE_51 = 0x51;
	public static final short KEY_CODE_52 = 0x52;
	public static final short KEY_CODE_53 = 0x53;
	public static final short KEY_CODE_54 = 0x54;
	public static final short KEY_CODE_55 = 0x55;
	public static final short KEY_CODE_56 = 0x56;
	public static final short KEY_CODE_57 = 0x57;
	public static final short KEY_CODE_58 = 0x58;
	public static final short KEY_CODE_59 = 0x59;
	public static final short KEY_CODE_5B = 0x5b;
	public static final short KEY_CODE_5C = 0x5c;
	/**
	 * Declaration order is not numeric from here on: KEY_CODE_24 follows KEY_CODE_5C. Do not rely
	 * on field order to sort the values.
	 */
	public static final short KEY_CODE_24 = 0x24;
	public static final short KEY_CODE_30 = 0x30;
	public static final short KEY_CODE_31 = 0x31;
	public static final short KEY_CODE_33 = 0x33;
	public static final short KEY_CODE_35 = 0x35;
	public static final short KEY_CODE_37 = 0x37;
	public static final short KEY_CODE_38 = 0x38;
	public static final short KEY_CODE_39 = 0x39;
	public static final short KEY_CODE_3A = 0x3a;
	public static final short KEY_CODE_3B = 0x3b;
	public static final short KEY_CODE_3C = 0x3c;
	public static final short KEY_CODE_3D = 0x3d;
	public static final short KEY_CODE_3E = 0x3e;
	public static final short KEY_CODE_3F = 0x3f;
	public static final short KEY_CODE_40 = 0x40;
	public static final short KEY_CODE_48 = 0x48;
	public static final short KEY_CODE_49 = 0x49;
	public static final short KEY_CODE_4A = 0x4a;
	public static final short KEY_CODE_4F = 0x4f;
	public static final short KEY_CODE_50 = 0x50;
	public static final short KEY_CODE_5A = 0x5a;
	public static final short KEY_CODE_60 = 0x60;
	public static final short KEY_CODE_61 = 0x61;
	public static final short KEY_CODE_62 = 0x62;
	public static final short KEY_CODE_63 = 0x63;
	public static final short KEY_CODE_64 = 0x64;
	public static final short KEY_CODE_65 = 0x65;
	public static final short KEY_CODE_67 = 0x67;
	public static final short KEY_CODE_69 = 0x69;
	public static final short KEY_CODE_6A = 0x6a;
	public static final short KEY_CODE_6B = 0x6b;
	public static final short KEY_CODE_6D = 0x6d;
	public static final short KEY_CODE_6F = 0x6f;
	public static final short KEY_CODE_71 = 0x71;
	public static final short KEY_CODE_72 = 0x72;
	public static final short KEY_CODE_73 = 0x73;
	public static final short KEY_CODE_74 = 0x74;
	public static final short KEY_CODE_75 = 0x75;
	public static final short KEY_CODE_76 = 0x76;
	public static final short KEY_CODE_77 = 0x77;
	public static final short KEY_CODE_78 = 0x78;
	public static final short KEY_CODE_79 = 0x79;
	public static final short KEY_CODE_7A = 0x7a;
	public static final short KEY_CODE_7B = 0x7b;
	public static final short KEY_CODE_7C = 0x7c;
	public static final short KEY_CODE_7D = 0x7d;
	public static final short KEY_CODE_7E = 0x7e;
	/**
	 * A run of 72 consecutive chars, from 0xf700 through 0xf747, with no gaps.
	 */
	public static final char CHAR_F700 = 0xf700;
	public static final char CHAR_F701 = 0xf701;
	public static final char CHAR_F702 = 0xf702;
	public static final char CHAR_F703 = 0xf703;
	public static final char CHAR_F704 = 0xf704;
	public static final char CHAR_F705 = 0xf705;
	public static final char CHAR_F706 = 0xf706;
	public static final char CHAR_F707 = 0xf707;
	public static final char CHAR_F708 = 0xf708;
	public static final char CHAR_F709 = 0xf709;
	public static final char CHAR_F70A = 0xf70a;
	public static final char CHAR_F70B = 0xf70b;
	public static final char CHAR_F70C = 0xf70c;
	public static final char CHAR_F70D = 0xf70d;
	public static final char CHAR_F70E = 0xf70e;
	public static final char CHAR_F70F = 0xf70f;
	public static final char CHAR_F710 = 0xf710;
	public static final char CHAR_F711 = 0xf711;
	public static final char CHAR_F712 = 0xf712;
	public static final char CHAR_F713 = 0xf713;
	public static final char CHAR_F714 = 0xf714;
	public static final char CHAR_F715 = 0xf715;
	public static final char CHAR_F716 = 0xf716;
	public static final char CHAR_F717 = 0xf717;
	public static final char CHAR_F718 = 0xf718;
	public static final char CHAR_F719 = 0xf719;
	public static final char CHAR_F71A = 0xf71a;
	public static final char CHAR_F71B = 0xf71b;
	public static final char CHAR_F71C = 0xf71c;
	public static final char CHAR_F71D = 0xf71d;
	public static final char CHAR_F71E = 0xf71e;
	public static final char CHAR_F71F = 0xf71f;
	public static final char CHAR_F720 = 0xf720;
	public static final char CHAR_F721 = 0xf721;
	public static final char CHAR_F722 = 0xf722;
	public static final char CHAR_F723 = 0xf723;
	public static final char CHAR_F724 = 0xf724;
	public static final char CHAR_F725 = 0xf725;
	public static final char CHAR_F726 = 0xf726;
	public static final char CHAR_F727 = 0xf727;
	public static final char CHAR_F728 = 0xf728;
	public static final char CHAR_F729 = 0xf729;
	public static final char CHAR_F72A = 0xf72a;
	public static final char CHAR_F72B = 0xf72b;
	public static final char CHAR_F72C = 0xf72c;
	public static final char CHAR_F72D = 0xf72d;
	public static final char CHAR_F72E = 0xf72e;
	public static final char CHAR_F72F = 0xf72f;
	public static final char CHAR_F730 = 0xf730;
	public static final char CHAR_F731 = 0xf731;
	public static final char CHAR_F732 = 0xf732;
	public static final char CHAR_F733 = 0xf733;
	public static final char CHAR_F734 = 0xf734;
	public static final char CHAR_F735 = 0xf735;
	public static final char CHAR_F736 = 0xf736;
	public static final char CHAR_F737 = 0xf737;
	public static final char CHAR_F738 = 0xf738;
	public static final char CHAR_F739 = 0xf739;
	public static final char CHAR_F73A = 0xf73a;
	public static final char CHAR_F73B = 0xf73b;
	public static final char CHAR_F73C = 0xf73c;
	public static final char CHAR_F73D = 0xf73d;
	public static final char CHAR_F73E = 0xf73e;
	public static final char CHAR_F73F = 0xf73f;
	public static final char CHAR_F740 = 0xf740;
	public static final char CHAR_F741 = 0xf741;
	public static final char CHAR_F742 = 0xf742;
	public static final char CHAR_F743 = 0xf743;
	public static final char CHAR_F744 = 0xf744;
	public static final char CHAR_F745 = 0xf745;
	public static final char CHAR_F746 = 0xf746;
	public static final char CHAR_F747 = 0xf747;
}
