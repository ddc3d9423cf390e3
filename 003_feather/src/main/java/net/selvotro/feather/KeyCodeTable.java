/*
 * Maps characters below 256 to fixed keyboard codes through a table filled once when the class
 * loads. Each letter shares its code with its other case. Each shifted symbol shares its code with
 * its unshifted partner: '!' and '1' both give 18, and ':' and ';' both give 41, so a lookup never
 * depends on Shift. lookupKeyCode is the only method that reads the table, and any character left
 * unassigned reports -1. KeyCodeEntry pairs a code with a character, but nothing in this class
 * builds one.
 */
package net.selvotro.feather;

import java.util.Arrays;

class KeyCodeTable {
  /**
   * Indexed directly by char value; with 256 slots, lookupKeyCode needs only an upper-bound check.
   */
  private static final short[] keyCodes = new short[256];

  static {
    // Filling with -1 first keeps unassigned characters from reading as 0, which is already the
    // code for 'a'.
    Arrays.fill(keyCodes, (short) -1);

    keyCodes[' '] = 49;
    // 10 is the newline character, the only control character given a code here.
    keyCodes[10] = 36;
    keyCodes[')'] = 29;
    keyCodes['0'] = 29;
    keyCodes['!'] = 18;
    keyCodes['1'] = 18;
    keyCodes['@'] = 19;
    keyCodes['2'] = 19;
    keyCodes['#'] = 20;
    keyCodes['3'] = 20;
    keyCodes['$'] = 21;
    keyCodes['4'] = 21;
    keyCodes['%'] = 23;
    keyCodes['5'] = 23;
    keyCodes['^'] = 22;
    keyCodes['6'] = 22;
    keyCodes['&'] = 26;
    keyCodes['7'] = 26;
    keyCodes['*'] = 28;
    keyCodes['8'] = 28;
    keyCodes['('] = 25;
    keyCodes['9'] = 25;
    keyCodes['A'] = 0;
    keyCodes['a'] = 0;
    keyCodes['B'] = 11;
    keyCodes['b'] = 11;
    keyCodes['C'] = 8;
    keyCodes['c'] = 8;
    keyCodes['D'] = 2;
    keyCodes['d'] = 2;
    keyCodes['E'] = 14;
    keyCodes['e'] = 14;
    keyCodes['F'] = 3;
    keyCodes['f'] = 3;
    keyCodes['G'] = 5;
    keyCodes['g'] = 5;
    keyCodes['H'] = 4;
    keyCodes['h'] = 4;
    keyCodes['I'] = 34;
    keyCodes['i'] = 34;
    keyCodes['J'] = 38;
    keyCodes['j'] = 38;
    keyCodes['K'] = 40;
    keyCodes['k'] = 40;
    keyCodes['L'] = 37;
    keyCodes['l'] = 37;
    keyCodes['M'] = 46;
    keyCodes['m'] = 46;
    keyCodes['N'] = 45;
    keyCodes['n'] = 45;
    keyCodes['O'] = 31;
    keyCodes['o'] = 31;
    keyCodes['P'] = 35;
    keyCodes['p'] = 35;
    keyCodes['Q'] = 12;
    keyCodes['q'] = 12;
    keyCodes['R'] = 15;
    keyCodes['r'] = 15;
    keyCodes['S'] = 1;
    keyCodes['s'] = 1;
    keyCodes['T'] = 17;
    keyCodes['t'] = 17;
    keyCodes['U'] = 32;
    keyCodes['u'] = 32;
    keyCodes['V'] = 9;
    keyCodes['v'] = 9;
    keyCodes['W'] = 13;
    keyCodes['w'] = 13;
    keyCodes['X'] = 7;
    keyCodes['x'] = 7;
    keyCodes['Y'] = 16;
    keyCodes['y'] = 16;
    keyCodes['Z'] = 6;
    keyCodes['z'] = 6;

    // Punctuation pairs follow the same rule as the digits: both characters of a pair get one
    // code, e.g. '<' and ',' both give 43.
    keyCodes[':'] = 41;
    keyCodes[';'] = 41;
    keyCodes['+'] = 24;
    keyCodes['='] = 24;
    keyCodes['<'] = 43;
    keyCodes[','] = 43;
    keyCodes['_'] = 27;
    keyCodes['-'] = 27;
    keyCodes['>'] = 47;
    keyCodes['.'] = 47;
    keyCodes['?'] = 44;
    keyCodes['/'] = 44;
    keyCodes['~'] = 50;
    keyCodes['`'] = 50;
    keyCodes['{'] = 33;
    keyCodes['['] = 33;
    keyCodes['|'] = 42;
    keyCodes['\\'] = 42;
    keyCodes['}'] = 30;
    keyCodes[']'] = 30;
    keyCodes['"'] = 39;
    keyCodes['\''] = 39;
  }


  /**
   * Immutable pair of a code and its character; the protected constructor limits creation to this
   * package and subclasses.
   */
  public static class KeyCodeEntry {
    final short code;
    final char character;
    protected KeyCodeEntry(short code, char character) {
      this.code = code;
      this.character = character;
    }
  }

  /**
   * Looks up the keyboard code for a character.
   *
   * @param str the character to look up
   * @return the key code, or -1 if the character has none
   */
  static int lookupKeyCode(char str) {
    // A char is unsigned, so no lower bound is needed; 'é' (233) is in range but unassigned and
    // gives -1, while '€' (8364) fails this check and also gives -1.
    if (str < keyCodes.length) {
      // The short widens to int with its sign kept, so -1 stays -1.
      return keyCodes[str];
    }
    return -1;
  }
}
