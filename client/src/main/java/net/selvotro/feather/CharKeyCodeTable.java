/*
 * Maps characters to key codes using a static 256-entry lookup table that is filled once at class
 * load. The upper and lower case of each letter share a code. The shifted and unshifted characters
 * of each digit or punctuation key also share a code.
 */
package net.selvotro.feather;

import java.util.Arrays;

class CharKeyCodeTable {
	
	/**
	 * Indexed directly by char value; slots that are never assigned keep -1.
	 */
	private static final short[] KEY_CODES = new short[256];
	
	/**
	 * Pairs a key code with a character in package-visible final fields.
	 */
	public static class CharKeyMapping {
		
		final short keyCode;
		final char character;
		
		protected CharKeyMapping(short keyCode, char character) {
			this.keyCode = keyCode;
			this.character = character;
		}
	}
	
	static {
		Arrays.fill(KEY_CODES, (short) -1);
		KEY_CODES[' '] = 49;
		KEY_CODES['\n'] = 36;
		// The chained assignment stores one code in both slots, so ')' and '0' both read 29.
		KEY_CODES[')'] = KEY_CODES['0'] = 29;
		KEY_CODES['!'] = KEY_CODES['1'] = 18;
		KEY_CODES['@'] = KEY_CODES['2'] = 19;
		KEY_CODES['#'] = KEY_CODES['3'] = 20;
		KEY_CODES['$'] = KEY_CODES['4'] = 21;
		KEY_CODES['%'] = KEY_CODES['5'] = 23;
		KEY_CODES['^'] = KEY_CODES['6'] = 22;
		KEY_CODES['&'] = KEY_CODES['7'] = 26;
		KEY_CODES['*'] = KEY_CODES['8'] = 28;
		KEY_CODES['('] = KEY_CODES['9'] = 25;
		KEY_CODES['A'] = KEY_CODES['a'] = 0;
		KEY_CODES['B'] = KEY_CODES['b'] = 11;
		KEY_CODES['C'] = KEY_CODES['c'] = 8;
		KEY_CODES['D'] = KEY_CODES['d'] = 2;
		KEY_CODES['E'] = KEY_CODES['e'] = 14;
		KEY_CODES['F'] = KEY_CODES['f'] = 3;
		KEY_CODES['G'] = KEY_CODES['g'] = 5;
		KEY_CODES['H'] = KEY_CODES['h'] = 4;
		KEY_CODES['I'] = KEY_CODES['i'] = 34;
		KEY_CODES['J'] = KEY_CODES['j'] = 38;
		KEY_CODES['K'] = KEY_CODES['k'] = 40;
		KEY_CODES['L'] = KEY_CODES['l'] = 37;
		KEY_CODES['M'] = KEY_CODES['m'] = 46;
		KEY_CODES['N'] = KEY_CODES['n'] = 45;
		KEY_CODES['O'] = KEY_CODES['o'] = 31;
		KEY_CODES['P'] = KEY_CODES['p'] = 35;
		KEY_CODES['Q'] = KEY_CODES['q'] = 12;
		KEY_CODES['R'] = KEY_CODES['r'] = 15;
		KEY_CODES['S'] = KEY_CODES['s'] = 1;
		KEY_CODES['T'] = KEY_CODES['t'] = 17;
		KEY_CODES['U'] = KEY_CODES['u'] = 32;
		KEY_CODES['V'] = KEY_CODES['v'] = 9;
		KEY_CODES['W'] = KEY_CODES['w'] = 13;
		KEY_CODES['X'] = KEY_CODES['x'] = 7;
		KEY_CODES['Y'] = KEY_CODES['y'] = 16;
		KEY_CODES['Z'] = KEY_CODES['z'] = 6;
		KEY_CODES[':'] = KEY_CODES[';'] = 41;
		KEY_CODES['+'] = KEY_CODES['='] = 24;
		KEY_CODES['<'] = KEY_CODES[','] = 43;
		KEY_CODES['_'] = KEY_CODES['-'] = 27;
		KEY_CODES['>'] = KEY_CODES['.'] = 47;
		KEY_CODES['?'] = KEY_CODES['/'] = 44;
		KEY_CODES['~'] = KEY_CODES['`'] = 50;
		KEY_CODES['{'] = KEY_CODES['['] = 33;
		KEY_CODES['|'] = KEY_CODES['\\'] = 42;
		KEY_CODES['}'] = KEY_CODES[']'] = 30;
		KEY_CODES['"'] = KEY_CODES['\''] = 39;
	}
	
	/**
	 * Returns -1 for unmapped characters and for any char at or above 256, which would be out of
	 * bounds. For example, getKeyCode('a') is 0, getKeyCode('\t') is -1, and '€' takes the else
	 * branch. A char is never negative, so the single upper-bound check is enough.
	 */
	static int getKeyCode(char c) {
		if (c < KEY_CODES.length) {
			return KEY_CODES[c];
		} else {
			return -1;
		}
	}
}
