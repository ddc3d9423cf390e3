/*
 * Maps key codes to the character each key produces, using a fixed table filled once in a static
 * block. Each entry pairs a short code with a character. getKeyChar indexes the table directly and
 * returns the character, or 0 when no entry is set.
 */
package net.selvotro.feather;

class KeyCodeTable extends KeyMapBase {

    /**
     * 349 slots, so valid indexes run from 0 to 348. Slots with no assignment below stay null and
     * read as unmapped.
     */
    private static final KeyEntry[] keyEntries = new KeyEntry[349];

    static {
        // Numbers
        keyEntries[48] = new KeyEntry((short)29, (char)0x0030);
        // The digit row maps index 48 through 57 to the characters '0' through '9', matching the
        // index value itself.
        keyEntries[49] = new KeyEntry((short)18, (char)0x0031);
        keyEntries[50] = new KeyEntry((short)19, (char)0x0032);
        keyEntries[51] = new KeyEntry((short)20, (char)0x0033);
        keyEntries[52] = new KeyEntry((short)21, (char)0x0034);
        keyEntries[53] = new KeyEntry((short)23, (char)0x0035);
        keyEntries[54] = new KeyEntry((short)22, (char)0x0036);
        keyEntries[55] = new KeyEntry((short)26, (char)0x0037);
        keyEntries[56] = new KeyEntry((short)28, (char)0x0038);
        keyEntries[57] = new KeyEntry((short)25, (char)0x0039);

        // Letters
        keyEntries[65] = new KeyEntry((short)0, (char)0x0061);
        // Indexes 65 to 90 map to lowercase 'a' to 'z'. The returned character therefore never
        // reflects shift or caps state.
        keyEntries[66] = new KeyEntry((short)11, (char)0x0062);
        keyEntries[67] = new KeyEntry((short)8, (char)0x0063);
        keyEntries[68] = new KeyEntry((short)2, (char)0x0064);
        keyEntries[69] = new KeyEntry((short)14, (char)0x0065);
        keyEntries[70] = new KeyEntry((short)3, (char)0x0066);
        keyEntries[71] = new KeyEntry((short)5, (char)0x0067);
        keyEntries[72] = new KeyEntry((short)4, (char)0x0068);
        keyEntries[73] = new KeyEntry((short)34, (char)0x0069);
        keyEntries[74] = new KeyEntry((short)38, (char)0x006a);
        keyEntries[75] = new KeyEntry((short)40, (char)0x006b);
        keyEntries[76] = new KeyEntry((short)37, (char)0x006c);
        keyEntries[77] = new KeyEntry((short)46, (char)0x006d);
        keyEntries[78] = new KeyEntry((short)45, (char)0x006e);
        keyEntries[79] = new KeyEntry((short)31, (char)0x006f);
        keyEntries[80] = new KeyEntry((short)35, (char)0x0070);
        keyEntries[81] = new KeyEntry((short)12, (char)0x0071);
        keyEntries[82] = new KeyEntry((short)15, (char)0x0072);
        keyEntries[83] = new KeyEntry((short)1, (char)0x0073);
        keyEntries[84] = new KeyEntry((short)17, (char)0x0074);
        keyEntries[85] = new KeyEntry((short)32, (char)0x0075);
        keyEntries[86] = new KeyEntry((short)9, (char)0x0076);
        keyEntries[87] = new KeyEntry((short)13, (char)0x0077);
        keyEntries[88] = new KeyEntry((short)7, (char)0x0078);
        keyEntries[89] = new KeyEntry((short)16, (char)0x0079);
        keyEntries[90] = new KeyEntry((short)6, (char)0x007a);

        // Named characters
        keyEntries[39] = new KeyEntry((short)39, (char)0x0027);
        // Punctuation entries also return the ASCII character equal to their index. For example,
        // index 44 returns ',' and index 47 returns '/'.
        keyEntries[92] = new KeyEntry((short)42, (char)0x005c);
        keyEntries[44] = new KeyEntry((short)43, (char)0x002c);
        keyEntries[61] = new KeyEntry((short)24, (char)0x003d);
        keyEntries[96] = new KeyEntry((short)50, (char)0x0060);
        keyEntries[91] = new KeyEntry((short)33, (char)0x005b);
        keyEntries[45] = new KeyEntry((short)27, (char)0x002d);
        keyEntries[46] = new KeyEntry((short)47, (char)0x002e);
        keyEntries[93] = new KeyEntry((short)30, (char)0x005d);
        keyEntries[59] = new KeyEntry((short)41, (char)0x003b);
        keyEntries[47] = new KeyEntry((short)44, (char)0x002f);

        // Non-printable characters
        keyEntries[161] = new KeyEntry((short)10, (char)0x0000);
        // Several non-printable keys map to control characters: 259 returns 0x08, 257 returns 0x0d
        // and 256 returns 0x1b. Others, such as 161 and 280, return 0, which getKeyChar cannot
        // tell apart from an unmapped slot.
        keyEntries[259] = new KeyEntry((short)51, (char)0x0008);
        keyEntries[280] = new KeyEntry((short)57, (char)0x0000);
        keyEntries[261] = new KeyEntry((short)117, (char)0x007f);
        // Private Use Area codepoints
        keyEntries[264] = new KeyEntry((short)125, (char)0xf701);
        // The 0xf7xx values used here and below are Private Use Area code points. They are never
        // printable text, so callers must treat them as key identifiers rather than characters to
        // insert.
        keyEntries[269] = new KeyEntry((short)119, (char)0xf72b);
        keyEntries[257] = new KeyEntry((short)36, (char)0x000d);
        keyEntries[256] = new KeyEntry((short)53, (char)0x001b);
        keyEntries[290] = new KeyEntry((short)122, (char)0xf704);
        keyEntries[291] = new KeyEntry((short)120, (char)0xf705);
        keyEntries[292] = new KeyEntry((short)99, (char)0xf706);
        keyEntries[293] = new KeyEntry((short)118, (char)0xf707);
        keyEntries[294] = new KeyEntry((short)96, (char)0xf708);
        keyEntries[295] = new KeyEntry((short)97, (char)0xf709);
        keyEntries[296] = new KeyEntry((short)98, (char)0xf70a);
        keyEntries[297] = new KeyEntry((short)100, (char)0xf70b);
        keyEntries[298] = new KeyEntry((short)101, (char)0xf70c);
        keyEntries[299] = new KeyEntry((short)109, (char)0xf70d);
        keyEntries[300] = new KeyEntry((short)103, (char)0xf70e);
        keyEntries[301] = new KeyEntry((short)111, (char)0xf70f);
        keyEntries[283] = new KeyEntry((short)105, (char)0xf710);
        keyEntries[303] = new KeyEntry((short)107, (char)0xf711);
        keyEntries[304] = new KeyEntry((short)113, (char)0xf712);
        keyEntries[305] = new KeyEntry((short)106, (char)0xf713);
        keyEntries[306] = new KeyEntry((short)64, (char)0xf714);
        keyEntries[307] = new KeyEntry((short)79, (char)0xf715);
        keyEntries[308] = new KeyEntry((short)80, (char)0xf716);
        keyEntries[309] = new KeyEntry((short)90, (char)0xf717);
        keyEntries[268] = new KeyEntry((short)115, (char)0xf729);
        keyEntries[260] = new KeyEntry((short)114, (char)0x0005);
        keyEntries[263] = new KeyEntry((short)123, (char)0xf702);

        // Modifier keys
        keyEntries[342] = new KeyEntry((short)58, (char)0x0000);
        // Every entry in this group returns 0. Their characters cannot be told apart from each
        // other or from a missing entry; only the short codes differ.
        keyEntries[341] = new KeyEntry((short)59, (char)0x0000);
        keyEntries[340] = new KeyEntry((short)56, (char)0x0000);
        keyEntries[343] = new KeyEntry((short)55, (char)0x0000);
        keyEntries[348] = new KeyEntry((short)110, (char)0x0000);

        // Index 282 returns 0x1b, the same character as 256, so two different indexes can yield
        // one character.
        keyEntries[282] = new KeyEntry((short)71, (char)0x001b);

        keyEntries[267] = new KeyEntry((short)121, (char)0xf72d); // GLFW_KEY_PAGE_DOWN
        keyEntries[266] = new KeyEntry((short)116, (char)0xf72c); // GLFW_KEY_PAGE_UP
        keyEntries[262] = new KeyEntry((short)124, (char)0xf703); // GLFW_KEY_RIGHT

        keyEntries[346] = new KeyEntry((short)61, (char)0x0000);
        keyEntries[345] = new KeyEntry((short)62, (char)0x0000);
        keyEntries[344] = new KeyEntry((short)60, (char)0x0000);
        keyEntries[347] = new KeyEntry((short)54, (char)0x0000);

        // Index 32 returns a space and 258 returns a tab (0x09).
        keyEntries[32] = new KeyEntry((short)49, (char)0x0020);
        keyEntries[258] = new KeyEntry((short)48, (char)0x0009);
        keyEntries[265] = new KeyEntry((short)126, (char)0xf700);

        // Keypad numbers
        keyEntries[320] = new KeyEntry((short)82, (char)0x0030);
        // Keypad digits 320 to 329 return the same '0' to '9' characters as the main digit row.
        // Only the short codes distinguish them.
        keyEntries[321] = new KeyEntry((short)83, (char)0x0031);
        keyEntries[322] = new KeyEntry((short)84, (char)0x0032);
        keyEntries[323] = new KeyEntry((short)85, (char)0x0033);
        keyEntries[324] = new KeyEntry((short)86, (char)0x0034);
        keyEntries[325] = new KeyEntry((short)87, (char)0x0035);
        keyEntries[326] = new KeyEntry((short)88, (char)0x0036);
        keyEntries[327] = new KeyEntry((short)89, (char)0x0037);
        keyEntries[328] = new KeyEntry((short)91, (char)0x0038);
        keyEntries[329] = new KeyEntry((short)92, (char)0x0039);

        // Keypad operators
        keyEntries[334] = new KeyEntry((short)69, (char)0x002b);
        // Keypad operators return their ASCII symbols. Index 335 returns 0x0d, the same character
        // as 257, and 336 returns '='.
        keyEntries[330] = new KeyEntry((short)65, (char)0x002e);
        keyEntries[331] = new KeyEntry((short)75, (char)0x002f);
        keyEntries[335] = new KeyEntry((short)76, (char)0x000d);
        keyEntries[336] = new KeyEntry((short)81, (char)0x003d);
        keyEntries[332] = new KeyEntry((short)67, (char)0x002a);
        keyEntries[333] = new KeyEntry((short)78, (char)0x002d);
    }

    /**
     * Only the character of an entry is read here; the short code stored alongside it is not used
     * by this method.
     */
    static char getKeyChar(int awtKeyCode) {
        // An index below 0 or above 348 is not range-checked and throws
        // ArrayIndexOutOfBoundsException.
        final KeyEntry keyEntry = keyEntries[awtKeyCode];

        // Example: getKeyChar(65) returns 'a', and getKeyChar(0) returns 0 because slot 0 is never
        // filled.
        return keyEntry != null ? keyEntry.character : (char)0x0000;
    }
}
