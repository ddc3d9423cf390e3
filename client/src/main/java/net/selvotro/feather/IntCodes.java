/*
 * Holds integer constants, each named CODE_ followed by its own value, in a holder class that
 * cannot be instantiated. The class is package-private, so its public fields are reachable only
 * from net.selvotro.feather.
 */
package net.selvotro.feather;

final class IntCodes {
    /**
     * These are compile-time constants, so Java inlines them into callers; changing a value needs
     * every user recompiled. The name repeats the value, so changing a value also means renaming
     * the constant.
     */
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_16 = 16;
    public static final int CODE_17 = 17;
    public static final int CODE_18 = 18;
    public static final int CODE_19 = 19;
    public static final int CODE_20 = 20;
    public static final int CODE_21 = 21;
    /**
     * Has the same value as CODE_21. Using both as case labels in one switch is a compile error
     * for a duplicate label.
     */
    public static final int CODE_21_B = 21;
    public static final int CODE_23 = 23;
    public static final int CODE_24 = 24;
    public static final int CODE_25 = 25;
    /**
     * Has the same value as CODE_25, with the same duplicate-label limit in a switch.
     */
    public static final int CODE_25_B = 25;
    public static final int CODE_27 = 27;
    public static final int CODE_28 = 28;
    public static final int CODE_29 = 29;
    public static final int CODE_30 = 30;
    public static final int CODE_31 = 31;
    public static final int CODE_32 = 32;
    public static final int CODE_33 = 33;
    public static final int CODE_34 = 34;
    public static final int CODE_35 = 35;
    public static final int CODE_36 = 36;
    public static final int CODE_37 = 37;
    public static final int CODE_38 = 38;
    public static final int CODE_39 = 39;
    public static final int CODE_40 = 40;
    public static final int CODE_41 = 41;
    public static final int CODE_42 = 42;
    public static final int CODE_43 = 43;
    public static final int CODE_44 = 44;
    public static final int CODE_45 = 45;
    public static final int CODE_46 = 46;
    public static final int CODE_47 = 47;
    public static final int CODE_48 = 48;
    public static final int CODE_49 = 49;
    public static final int CODE_50 = 50;
    public static final int CODE_51 = 51;
    public static final int CODE_52 = 52;
    public static final int CODE_53 = 53;
    public static final int CODE_54 = 54;
    public static final int CODE_55 = 55;
    public static final int CODE_56 = 56;
    public static final int CODE_57 = 57;
    /**
     * The values rise in order but skip ranges, for example nothing between 57 and 65 or between
     * 135 and 144.
     */
    public static final int CODE_65 = 65;
    public static final int CODE_66 = 66;
    public static final int CODE_67 = 67;
    public static final int CODE_68 = 68;
    public static final int CODE_69 = 69;
    public static final int CODE_70 = 70;
    public static final int CODE_71 = 71;
    public static final int CODE_72 = 72;
    public static final int CODE_73 = 73;
    public static final int CODE_74 = 74;
    public static final int CODE_75 = 75;
    public static final int CODE_76 = 76;
    public static final int CODE_77 = 77;
    public static final int CODE_78 = 78;
    public static final int CODE_79 = 79;
    public static final int CODE_80 = 80;
    public static final int CODE_81 = 81;
    public static final int CODE_82 = 82;
    public static final int CODE_83 = 83;
    public static final int CODE_84 = 84;
    public static final int CODE_85 = 85;
    public static final int CODE_86 = 86;
    public static final int CODE_87 = 87;
    public static final int CODE_88 = 88;
    public static final int CODE_89 = 89;
    public static final int CODE_90 = 90;
    public static final int CODE_91 = 91;
    public static final int CODE_92 = 92;
    public static final int CODE_93 = 93;
    public static final int CODE_95 = 95;
    public static final int CODE_96 = 96;
    public static final int CODE_97 = 97;
    public static final int CODE_98 = 98;
    public static final int CODE_99 = 99;
    public static final int CODE_100 = 100;
    public static final int CODE_101 = 101;
    public static final int CODE_102 = 102;
    public static final int CODE_103 = 103;
    public static final int CODE_104 = 104;
    public static final int CODE_105 = 105;
    public static final int CODE_106 = 106;
    public static final int CODE_107 = 107;
    public static final int CODE_108 = 108;
    public static final int CODE_109 = 109;
    public static final int CODE_110 = 110;
    public static final int CODE_111 = 111;
    public static final int CODE_112 = 112;
    public static final int CODE_113 = 113;
    public static final int CODE_114 = 114;
    public static final int CODE_115 = 115;
    public static final int CODE_116 = 116;
    public static final int CODE_117 = 117;
    public static final int CODE_118 = 118;
    public static final int CODE_119 = 119;
    public static final int CODE_120 = 120;
    public static final int CODE_121 = 121;
    public static final int CODE_122 = 122;
    public static final int CODE_123 = 123;
    public static final int CODE_124 = 124;
    public static final int CODE_125 = 125;
    public static final int CODE_126 = 126;
    public static final int CODE_127 = 127;
    public static final int CODE_128 = 128;
    public static final int CODE_129 = 129;
    public static final int CODE_130 = 130;
    public static final int CODE_131 = 131;
    public static final int CODE_132 = 132;
    public static final int CODE_133 = 133;
    public static final int CODE_134 = 134;
    public static final int CODE_135 = 135;
    public static final int CODE_144 = 144;
    public static final int CODE_145 = 145;
    public static final int CODE_160 = 160;
    public static final int CODE_161 = 161;
    public static final int CODE_162 = 162;
    public static final int CODE_163 = 163;
    public static final int CODE_164 = 164;
    public static final int CODE_165 = 165;
    public static final int CODE_166 = 166;
    public static final int CODE_167 = 167;
    public static final int CODE_168 = 168;
    public static final int CODE_169 = 169;
    public static final int CODE_170 = 170;
    public static final int CODE_171 = 171;
    public static final int CODE_172 = 172;
    public static final int CODE_173 = 173;
    public static final int CODE_174 = 174;
    public static final int CODE_175 = 175;
    public static final int CODE_176 = 176;
    public static final int CODE_177 = 177;
    public static final int CODE_178 = 178;
    public static final int CODE_179 = 179;
    public static final int CODE_180 = 180;
    public static final int CODE_181 = 181;
    public static final int CODE_182 = 182;
    public static final int CODE_183 = 183;
    public static final int CODE_186 = 186;
    public static final int CODE_187 = 187;
    public static final int CODE_188 = 188;
    public static final int CODE_189 = 189;
    public static final int CODE_190 = 190;
    public static final int CODE_191 = 191;
    public static final int CODE_192 = 192;
    public static final int CODE_219 = 219;
    public static final int CODE_220 = 220;
    public static final int CODE_221 = 221;
    public static final int CODE_222 = 222;
    public static final int CODE_223 = 223;
    public static final int CODE_226 = 226;
    public static final int CODE_229 = 229;
    public static final int CODE_231 = 231;
    public static final int CODE_243 = 243;
    public static final int CODE_244 = 244;
    public static final int CODE_246 = 246;
    public static final int CODE_247 = 247;
    public static final int CODE_248 = 248;
    public static final int CODE_249 = 249;
    public static final int CODE_250 = 250;
    public static final int CODE_251 = 251;
    public static final int CODE_252 = 252;
    public static final int CODE_253 = 253;
    public static final int CODE_254 = 254;

    /**
     * Throws even when the constructor is reached by reflection, so no instance ever exists.
     */
    private IntCodes() {
        throw new AssertionError();
    }
}
