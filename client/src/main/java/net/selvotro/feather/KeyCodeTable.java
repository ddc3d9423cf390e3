package net.selvotro.feather;

import java.util.Arrays;

/**
 * Bidirectional mapping between keyboard scan codes and GLFW key codes.
 *
 * <p>Each scan code maps to its GLFW key code, or -1 when it has none. The reverse table maps each
 * GLFW key code back to its scan code. Both tables are indexed directly by scan code or key code.
 */
public class KeyCodeTable {

    /**
     * Sized to exceed the largest scan code assigned below (349, menu). Any new scan code must
     * stay under 512.
     */
    public static final short[] scancodeToKey = new short[512];
    /**
     * Sized one past the largest key code stored (348, menu). A key code of 349 or more would make
     * the reverse loop throw ArrayIndexOutOfBoundsException.
     */
    public static final short[] keyToScancode = new short[349];

    static {
        // Every scan code not assigned below reads -1, meaning no key.
        Arrays.fill(scancodeToKey, (short) -1);
        Arrays.fill(scancodeToKey, (short) -1);

        // Digits: scan code 11 is '0' (key 48), and scan codes 2 to 10 are '1' to '9' (keys 49 to
        // 57). Printable GLFW key codes equal their ASCII characters.
        scancodeToKey[11] = 48;
        scancodeToKey[2] = 49;
        scancodeToKey[3] = 50;
        scancodeToKey[4] = 51;
        scancodeToKey[5] = 52;
        scancodeToKey[6] = 53;
        scancodeToKey[7] = 54;
        scancodeToKey[8] = 55;
        scancodeToKey[9] = 56;
        scancodeToKey[10] = 57;

        // Letters map to keys 65 to 90 ('A' to 'Z'), listed alphabetically, so the scan codes jump
        // around with the physical rows.
        scancodeToKey[30] = 65;
        scancodeToKey[48] = 66; // B
        scancodeToKey[46] = 67;
        scancodeToKey[32] = 68;
        scancodeToKey[18] = 69;
        scancodeToKey[33] = 70;
        scancodeToKey[34] = 71;
        scancodeToKey[35] = 72;
        scancodeToKey[23] = 73;
        scancodeToKey[36] = 74;
        scancodeToKey[37] = 75;
        scancodeToKey[38] = 76;
        scancodeToKey[50] = 77;
        scancodeToKey[49] = 78;
        scancodeToKey[24] = 79;
        scancodeToKey[25] = 80;
        scancodeToKey[16] = 81;
        scancodeToKey[19] = 82;
        scancodeToKey[31] = 83;
        scancodeToKey[20] = 84;
        scancodeToKey[22] = 85;
        scancodeToKey[47] = 86;
        scancodeToKey[17] = 87;
        scancodeToKey[45] = 88;
        scancodeToKey[21] = 89;
        scancodeToKey[44] = 90;

        scancodeToKey[40] = 39;  // '
        scancodeToKey[43] = 92;  // backslash
        scancodeToKey[51] = 44;  // ,
        scancodeToKey[13] = 61;  // =
        scancodeToKey[41] = 96;  // `
        scancodeToKey[26] = 91;  // [
        scancodeToKey[12] = 45;  // -
        scancodeToKey[52] = 46;  // .
        scancodeToKey[27] = 93;  // ]
        scancodeToKey[39] = 59;  // ;
        scancodeToKey[53] = 47;  // /
        scancodeToKey[86] = 162; // backslash_2

        scancodeToKey[14] = 259; // backspace
        scancodeToKey[339] = 261; // delete
        scancodeToKey[335] = 269; // end
        scancodeToKey[28] = 257;  // enter
        scancodeToKey[1] = 256;   // esc
        scancodeToKey[327] = 268; // home
        scancodeToKey[338] = 260; // insert
        scancodeToKey[349] = 348; // menu
        scancodeToKey[337] = 267; // page_down
        scancodeToKey[329] = 266; // page_up
        scancodeToKey[69] = 284;  // pause
        scancodeToKey[57] = 32;   // space
        scancodeToKey[15] = 258;  // tab
        scancodeToKey[58] = 280;  // caps_lock

        scancodeToKey[325] = 282; // num_lock
        scancodeToKey[70] = 281;  // scroll_lock

        scancodeToKey[59] = 290; // f1
        scancodeToKey[60] = 291; // f2
        scancodeToKey[61] = 292; // f3
        scancodeToKey[62] = 293; // f4
        scancodeToKey[63] = 294; // f5
        scancodeToKey[64] = 295; // f6
        scancodeToKey[65] = 296; // f7
        scancodeToKey[66] = 297; // f8
        scancodeToKey[67] = 298; // f9
        scancodeToKey[68] = 299; // f10
        scancodeToKey[87] = 300; // f11
        scancodeToKey[88] = 301; // f12
        scancodeToKey[100] = 302; // f13
        scancodeToKey[101] = 303; // f14
        scancodeToKey[102] = 304; // f15
        scancodeToKey[103] = 305; // f16
        scancodeToKey[104] = 306; // f17
        scancodeToKey[105] = 307; // f18
        scancodeToKey[106] = 308; // f19
        scancodeToKey[107] = 309; // f20
        scancodeToKey[108] = 310; // f21
        scancodeToKey[109] = 311; // f22
        scancodeToKey[110] = 312; // f23
        scancodeToKey[118] = 313; // f24

        scancodeToKey[56] = 342;  // l_alt
        scancodeToKey[29] = 341;  // l_control
        scancodeToKey[42] = 340;  // l_shift
        scancodeToKey[347] = 343; // l_win  -> LeftSuper
        scancodeToKey[311] = 283; // print_screen -> PrintScreen
        scancodeToKey[312] = 346; // r_alt
        scancodeToKey[285] = 345; // r_control
        scancodeToKey[54] = 344;  // r_shift
        scancodeToKey[348] = 347; // r_win -> RightSuper

        scancodeToKey[336] = 264; // down -> GLFW_KEY_DOWN
        scancodeToKey[331] = 263; // left -> GLFW_KEY_LEFT
        scancodeToKey[333] = 262; // right -> GLFW_KEY_RIGHT
        scancodeToKey[328] = 265; // up -> GLFW_KEY_UP

        scancodeToKey[82] = 320;  // kp_0
        scancodeToKey[79] = 321;  // kp_1
        scancodeToKey[80] = 322;  // kp_2
        scancodeToKey[81] = 323;  // kp_3
        scancodeToKey[75] = 324;  // kp_4
        scancodeToKey[76] = 325;  // kp_5
        scancodeToKey[77] = 326;  // kp_6
        scancodeToKey[71] = 327;  // kp_7
        scancodeToKey[72] = 328;  // kp_8
        scancodeToKey[73] = 329;  // kp_9
        scancodeToKey[78] = 334;  // kp_add
        scancodeToKey[83] = 330;  // kp_decimal
        scancodeToKey[309] = 331; // kp_divide
        scancodeToKey[284] = 335; // kp_enter
        scancodeToKey[89] = 336;  // kp_equal
        scancodeToKey[55] = 332;  // kp_multiply
        scancodeToKey[74] = 333;  // kp_subtract

        // Builds the reverse table from the forward one, so only the forward table is edited by
        // hand. k is a short so it stores directly into the short array.
        for (short k = 0; k < 512; k++) {
            // Skips the -1 entries, which would be an invalid index. If two scan codes shared a
            // key, the higher scan code would win. Key codes never reached here keep the array
            // default 0, and no key maps from scan code 0.
            if (scancodeToKey[k] > 0) {
                keyToScancode[scancodeToKey[k]] = k;
            }
        }
    }
}
