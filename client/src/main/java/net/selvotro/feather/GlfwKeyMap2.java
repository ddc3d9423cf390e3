/*
 * Translates an int key code into another key-code numbering through a single switch, and keeps no
 * state between calls. Many codes pass through unchanged, several contiguous input runs shift by a
 * fixed offset, and the rest are mapped one by one. Any code without a case yields 0, and no case
 * returns 0, so a caller can read 0 as unmapped.
 */
package net.selvotro.feather;

/** Maps GLFW keycodes to virtual-key codes. */
final class GlfwKeyMap2 {
    /**
     * Static holder only: the throw stops instantiation even through reflection, because a
     * reflective call still runs this body.
     */
    private GlfwKeyMap2() {
        throw new AssertionError();
    }

    /**
     * A pure lookup on glfwKey. Each arrow case returns directly, so nothing falls through between
     * cases, and negative or out-of-range inputs reach the default.
     */
    static int toVulkanKey(final int glfwKey) {
        switch (glfwKey) {
            // Input 32 passes through as 32. Inputs 33 to 38, 40 to 43, 58, 60 and 62 to 64 have
            // no case and return 0.
            case 32 -> {
                return 32;
            }
            case 39 -> {
                return 222;
            }
            case 44 -> {
                return 188;
            }
            case 45 -> {
                return 189;
            }
            case 46 -> {
                return 190;
            }
            case 47 -> {
                return 191;
            }
            // Inputs 48 to 57 map to themselves, so 53 returns 53.
            case 48 -> {
                return 48;
            }
            case 49 -> {
                return 49;
            }
            case 50 -> {
                return 50;
            }
            case 51 -> {
                return 51;
            }
            case 52 -> {
                return 52;
            }
            case 53 -> {
                return 53;
            }
            case 54 -> {
                return 54;
            }
            case 55 -> {
                return 55;
            }
            case 56 -> {
                return 56;
            }
            case 57 -> {
                return 57;
            }
            case 59 -> {
                return 186;
            }
            case 61 -> {
                return 187;
            }
            // Inputs 65 to 90 also map to themselves, one case each; from 91 up, values are
            // remapped.
            case 65 -> {
                return 65;
            }
            case 66 -> {
                return 66;
            }
            case 67 -> {
                return 67;
            }
            case 68 -> {
                return 68;
            }
            case 69 -> {
                return 69;
            }
            case 70 -> {
                return 70;
            }
            case 71 -> {
                return 71;
            }
            case 72 -> {
                return 72;
            }
            case 73 -> {
                return 73;
            }
            case 74 -> {
                return 74;
            }
            case 75 -> {
                return 75;
            }
            case 76 -> {
                return 76;
            }
            case 77 -> {
                return 77;
            }
            case 78 -> {
                return 78;
            }
            case 79 -> {
                return 79;
            }
            case 80 -> {
                return 80;
            }
            case 81 -> {
                return 81;
            }
            case 82 -> {
                return 82;
            }
            case 83 -> {
                return 83;
            }
            case 84 -> {
                return 84;
            }
            case 85 -> {
                return 85;
            }
            case 86 -> {
                return 86;
            }
            case 87 -> {
                return 87;
            }
            case 88 -> {
                return 88;
            }
            case 89 -> {
                return 89;
            }
            case 90 -> {
                return 90;
            }
            // Inputs 91 to 93 shift up by 128, giving 219 to 221; 94 and 95 have no case.
            case 91 -> {
                return 219;
            }
            case 92 -> {
                return 220;
            }
            case 93 -> {
                return 221;
            }
            // 96 maps to 192, while 97 to 160 have no case and return 0.
            case 96 -> {
                return 192;
            }
            // 161 and 162 do not share an offset: 161 gives 223 and 162 gives 226.
            case 161 -> {
                return 223;
            }
            case 162 -> {
                return 226;
            }
            case 256 -> {
                return 27;
            }
            // Two inputs, 257 and 335, map to the same 13, so the mapping is not one-to-one and 13
            // cannot be inverted.
            case 257, 335 -> {
                return 13;
            }
            case 258 -> {
                return 9;
            }
            case 259 -> {
                return 8;
            }
            case 260 -> {
                return 45;
            }
            case 261 -> {
                return 46;
            }
            // Inputs 262 to 265 return 39, 37, 40 and 38, so the output order differs from the
            // input order and no offset formula fits this run.
            case 262 -> {
                return 39;
            }
            case 263 -> {
                return 37;
            }
            case 264 -> {
                return 40;
            }
            case 265 -> {
                return 38;
            }
            // Inputs 266 to 269 give 33, 34, 36 and 35, which again is not monotone.
            case 266 -> {
                return 33;
            }
            case 267 -> {
                return 34;
            }
            case 268 -> {
                return 36;
            }
            case 269 -> {
                return 35;
            }
            // Among 280 to 284, only 283 has no case; 270 to 279 and 285 to 289 also return 0.
            case 280 -> {
                return 20;
            }
            case 281 -> {
                return 145;
            }
            case 282 -> {
                return 144;
            }
            case 284 -> {
                return 19;
            }
            // Inputs 290 to 313 form one run shifted down by 178: 300 gives 300 - 178 = 122, and
            // 313 gives 135. Inputs 314 to 319 return 0.
            case 290 -> {
                return 112;
            }
            case 291 -> {
                return 113;
            }
            case 292 -> {
                return 114;
            }
            case 293 -> {
                return 115;
            }
            case 294 -> {
                return 116;
            }
            case 295 -> {
                return 117;
            }
            case 296 -> {
                return 118;
            }
            case 297 -> {
                return 119;
            }
            case 298 -> {
                return 120;
            }
            case 299 -> {
                return 121;
            }
            case 300 -> {
                return 122;
            }
            case 301 -> {
                return 123;
            }
            case 302 -> {
                return 124;
            }
            case 303 -> {
                return 125;
            }
            case 304 -> {
                return 126;
            }
            case 305 -> {
                return 127;
            }
            case 306 -> {
                return 128;
            }
            case 307 -> {
                return 129;
            }
            case 308 -> {
                return 130;
            }
            case 309 -> {
                return 131;
            }
            case 310 -> {
                return 132;
            }
            case 311 -> {
                return 133;
            }
            case 312 -> {
                return 134;
            }
            case 313 -> {
                return 135;
            }
            // Inputs 320 to 329 shift down by 224, so 325 gives 101. The next five, 330 to 334,
            // break that offset and map to 110, 111, 106, 109 and 107.
            case 320 -> {
                return 96;
            }
            case 321 -> {
                return 97;
            }
            case 322 -> {
                return 98;
            }
            case 323 -> {
                return 99;
            }
            case 324 -> {
                return 100;
            }
            case 325 -> {
                return 101;
            }
            case 326 -> {
                return 102;
            }
            case 327 -> {
                return 103;
            }
            case 328 -> {
                return 104;
            }
            case 329 -> {
                return 105;
            }
            case 330 -> {
                return 110;
            }
            case 331 -> {
                return 111;
            }
            case 332 -> {
                return 106;
            }
            case 333 -> {
                return 109;
            }
            case 334 -> {
                return 107;
            }
            // In 340 to 348 the outputs interleave: 340, 341 and 342 give 160, 162 and 164, while
            // 344, 345 and 346 give 161, 163 and 165. Inputs 343, 347 and 348 give 91, 92 and 93.
            case 340 -> {
                return 160;
            }
            case 341 -> {
                return 162;
            }
            case 342 -> {
                return 164;
            }
            case 343 -> {
                return 91;
            }
            case 344 -> {
                return 161;
            }
            case 345 -> {
                return 163;
            }
            case 346 -> {
                return 165;
            }
            case 347 -> {
                return 92;
            }
            case 348 -> {
                return 93;
            }
            // Reached by 0, by negative inputs, by gaps such as 283 and by anything above 348.
            default -> {
                /* Unmapped key. */
                return 0;
            }
        }
    }
}
