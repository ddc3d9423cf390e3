/*
 * Builds a fixed 256-entry lookup table once in a static initializer and answers single-character
 * queries against it through lookup. The shifted and unshifted characters of one key share one
 * code, so for example 'A' and 'a', or '!' and '1', give equal results. KeycodeEntry pairs a
 * keycode with a character.
 */
package net.selvotro.feather;

import java.util.Arrays;

class KeycodeTable {

    // Maps ASCII characters to macOS key codes, -1 where none is known.
    private static final short[] keycodes = new short[256];

    static {
        // Filling with -1 first means every slot the initializer does not assign, including all
        // values from 128 to 255, reports no key.
        Arrays.fill(keycodes, (short) -1);
        // Every character cast here is below 128, so its byte value is non-negative and widens
        // back to the same array index.
        keycodes[(byte) ' '] = 49;
        keycodes[(byte) '\n'] = 36;
        // Chained assignment writes the same code to both characters of one key.
        keycodes[(byte) ')'] = keycodes[(byte) '0'] = 29;
        keycodes[(byte) '!'] = keycodes[(byte) '1'] = 18;
        keycodes[(byte) '@'] = keycodes[(byte) '2'] = 19;
        keycodes[(byte) '#'] = keycodes[(byte) '3'] = 20;
        keycodes[(byte) '$'] = keycodes[(byte) '4'] = 21;
        keycodes[(byte) '%'] = keycodes[(byte) '5'] = 23;
        keycodes[(byte) '^'] = keycodes[(byte) '6'] = 22;
        keycodes[(byte) '&'] = keycodes[(byte) '7'] = 26;
        keycodes[(byte) '*'] = keycodes[(byte) '8'] = 28;
        keycodes[(byte) '('] = keycodes[(byte) '9'] = 25;
        keycodes[(byte) 'A'] = keycodes[(byte) 'a'] = 0;
        keycodes[(byte) 'B'] = keycodes[(byte) 'b'] = 11;
        keycodes[(byte) 'C'] = keycodes[(byte) 'c'] = 8;
        keycodes[(byte) 'D'] = keycodes[(byte) 'd'] = 2;
        keycodes[(byte) 'E'] = keycodes[(byte) 'e'] = 14;
        keycodes[(byte) 'F'] = keycodes[(byte) 'f'] = 3;
        keycodes[(byte) 'G'] = keycodes[(byte) 'g'] = 5;
        keycodes[(byte) 'H'] = keycodes[(byte) 'h'] = 4;
        keycodes[(byte) 'I'] = keycodes[(byte) 'i'] = 34;
        keycodes[(byte) 'J'] = keycodes[(byte) 'j'] = 38;
        keycodes[(byte) 'K'] = keycodes[(byte) 'k'] = 40;
        keycodes[(byte) 'L'] = keycodes[(byte) 'l'] = 37;
        keycodes[(byte) 'M'] = keycodes[(byte) 'm'] = 46;
        keycodes[(byte) 'N'] = keycodes[(byte) 'n'] = 45;
        keycodes[(byte) 'O'] = keycodes[(byte) 'o'] = 31;
        keycodes[(byte) 'P'] = keycodes[(byte) 'p'] = 35;
        keycodes[(byte) 'Q'] = keycodes[(byte) 'q'] = 12;
        keycodes[(byte) 'R'] = keycodes[(byte) 'r'] = 15;
        keycodes[(byte) 'S'] = keycodes[(byte) 's'] = 1;
        keycodes[(byte) 'T'] = keycodes[(byte) 't'] = 17;
        keycodes[(byte) 'U'] = keycodes[(byte) 'u'] = 32;
        keycodes[(byte) 'V'] = keycodes[(byte) 'v'] = 9;
        keycodes[(byte) 'W'] = keycodes[(byte) 'w'] = 13;
        keycodes[(byte) 'X'] = keycodes[(byte) 'x'] = 7;
        keycodes[(byte) 'Y'] = keycodes[(byte) 'y'] = 16;
        keycodes[(byte) 'Z'] = keycodes[(byte) 'z'] = 6;

        keycodes[(byte) ':'] = keycodes[(byte) ';'] = 41;
        keycodes[(byte) '+'] = keycodes[(byte) '='] = 24;
        keycodes[(byte) '<'] = keycodes[(byte) ','] = 43;
        keycodes[(byte) '_'] = keycodes[(byte) '-'] = 27;
        keycodes[(byte) '>'] = keycodes[(byte) '.'] = 47;
        keycodes[(byte) '?'] = keycodes[(byte) '/'] = 44;
        keycodes[(byte) '~'] = keycodes[(byte) '`'] = 50;

        keycodes[(byte) '{'] = keycodes[(byte) '['] = 33;
        keycodes[(byte) '|'] = keycodes[(byte) '\\'] = 42;
        keycodes[(byte) '}'] = keycodes[(byte) ']'] = 30;

        keycodes[(byte) '"'] = keycodes[(byte) '\''] = 39;
    }

    static int lookup(char chr) {
        // A char of 256 or more returns -1 instead of indexing past the array; a char below 256
        // returns the stored value, which is -1 for unassigned slots. For example lookup('q')
        // returns 12.
        if(chr < keycodes.length) {
            return keycodes[chr];
        }
        return -1;
    }

    public static class KeycodeEntry {

        final short keycode;
        final char character;

        protected KeycodeEntry(short macKeycode, char character) {
            this.keycode = macKeycode;
            this.character = character;
        }
    }
}
