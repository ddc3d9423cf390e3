package net.selvotro.feather;

class GlfwKeyMap extends KeycodeTable {

    private static final KeycodeEntry[] keycodeTable;

    static {
        keycodeTable = new KeycodeEntry[349];

        keycodeTable[48] = new KeycodeEntry((short) 29, '0');
        keycodeTable[49] = new KeycodeEntry((short) 18, '1');
        keycodeTable[50] = new KeycodeEntry((short) 19, '2');
        keycodeTable[51] = new KeycodeEntry((short) 20, '3');
        keycodeTable[52] = new KeycodeEntry((short) 21, '4');
        keycodeTable[53] = new KeycodeEntry((short) 23, '5');
        keycodeTable[54] = new KeycodeEntry((short) 22, '6');
        keycodeTable[55] = new KeycodeEntry((short) 26, '7');
        keycodeTable[56] = new KeycodeEntry((short) 28, '8');
        keycodeTable[57] = new KeycodeEntry((short) 25, '9');
        keycodeTable[65] = new KeycodeEntry((short) 0, 'a');
        keycodeTable[66] = new KeycodeEntry((short) 11, 'b');
        keycodeTable[67] = new KeycodeEntry((short) 8, 'c');
        keycodeTable[68] = new KeycodeEntry((short) 2, 'd');
        keycodeTable[69] = new KeycodeEntry((short) 14, 'e');
        keycodeTable[70] = new KeycodeEntry((short) 3, 'f');
        keycodeTable[71] = new KeycodeEntry((short) 5, 'g');
        keycodeTable[72] = new KeycodeEntry((short) 4, 'h');
        keycodeTable[73] = new KeycodeEntry((short) 34, 'i');
        keycodeTable[74] = new KeycodeEntry((short) 38, 'j');
        keycodeTable[75] = new KeycodeEntry((short) 40, 'k');
        keycodeTable[76] = new KeycodeEntry((short) 37, 'l');
        keycodeTable[77] = new KeycodeEntry((short) 46, 'm');
        keycodeTable[78] = new KeycodeEntry((short) 45, 'n');
        keycodeTable[79] = new KeycodeEntry((short) 31, 'o');
        keycodeTable[80] = new KeycodeEntry((short) 35, 'p');
        keycodeTable[81] = new KeycodeEntry((short) 12, 'q');
        keycodeTable[82] = new KeycodeEntry((short) 15, 'r');
        keycodeTable[83] = new KeycodeEntry((short) 1, 's');
        keycodeTable[84] = new KeycodeEntry((short) 17, 't');
        keycodeTable[85] = new KeycodeEntry((short) 32, 'u');
        keycodeTable[86] = new KeycodeEntry((short) 9, 'v');
        keycodeTable[87] = new KeycodeEntry((short) 13, 'w');
        keycodeTable[88] = new KeycodeEntry((short) 7, 'x');
        keycodeTable[89] = new KeycodeEntry((short) 16, 'y');
        keycodeTable[90] = new KeycodeEntry((short) 6, 'z');
        keycodeTable[39] = new KeycodeEntry((short) 39, '\'');
        keycodeTable[92] = new KeycodeEntry((short) 42, '\\');
        keycodeTable[44] = new KeycodeEntry((short) 43, ',');
        keycodeTable[61] = new KeycodeEntry((short) 24, '=');
        keycodeTable[96] = new KeycodeEntry((short) 50, '`');
        keycodeTable[91] = new KeycodeEntry((short) 33, '[');
        keycodeTable[45] = new KeycodeEntry((short) 27, '-');
        keycodeTable[46] = new KeycodeEntry((short) 47, '.');
        keycodeTable[93] = new KeycodeEntry((short) 30, ']');
        keycodeTable[59] = new KeycodeEntry((short) 41, ';');
        keycodeTable[47] = new KeycodeEntry((short) 44, '/');
        keycodeTable[161] = new KeycodeEntry((short) 10, '\0');
        keycodeTable[259] = new KeycodeEntry((short) 51, '\b');
        keycodeTable[280] = new KeycodeEntry((short) 57, '\0');
        keycodeTable[261] = new KeycodeEntry((short) 117, '\u007f');
        keycodeTable[264] = new KeycodeEntry((short) 125, '\uf701');
        keycodeTable[269] = new KeycodeEntry((short) 119, '\uf72b');
        keycodeTable[257] = new KeycodeEntry((short) 36, '\r');
        keycodeTable[256] = new KeycodeEntry((short) 53, '\u001b');
        keycodeTable[290] = new KeycodeEntry((short) 122, '\uf704');
        keycodeTable[291] = new KeycodeEntry((short) 120, '\uf705');
        keycodeTable[292] = new KeycodeEntry((short) 99, '\uf706');
        keycodeTable[293] = new KeycodeEntry((short) 118, '\uf707');
        keycodeTable[294] = new KeycodeEntry((short) 96, '\uf708');
        keycodeTable[295] = new KeycodeEntry((short) 97, '\uf709');
        keycodeTable[296] = new KeycodeEntry((short) 98, '\uf70a');
        keycodeTable[297] = new KeycodeEntry((short) 100, '\uf70b');
        keycodeTable[298] = new KeycodeEntry((short) 101, '\uf70c');
        keycodeTable[299] = new KeycodeEntry((short) 109, '\uf70d');
        keycodeTable[300] = new KeycodeEntry((short) 103, '\uf70e');
        keycodeTable[301] = new KeycodeEntry((short) 111, '\uf70f');
        keycodeTable[283] = new KeycodeEntry((short) 105, '\uf710');
        keycodeTable[303] = new KeycodeEntry((short) 107, '\uf711');
        keycodeTable[304] = new KeycodeEntry((short) 113, '\uf712');
        keycodeTable[305] = new KeycodeEntry((short) 106, '\uf713');
        keycodeTable[306] = new KeycodeEntry((short) 64, '\uf714');
        keycodeTable[307] = new KeycodeEntry((short) 79, '\uf715');
        keycodeTable[308] = new KeycodeEntry((short) 80, '\uf716');
        keycodeTable[309] = new KeycodeEntry((short) 90, '\uf717');
        keycodeTable[268] = new KeycodeEntry((short) 115, '\uf729');
        keycodeTable[260] = new KeycodeEntry((short) 114, '\u0005');
        keycodeTable[263] = new KeycodeEntry((short) 123, '\uf702');
        keycodeTable[342] = new KeycodeEntry((short) 58, '\0');
        keycodeTable[341] = new KeycodeEntry((short) 59, '\0');
        keycodeTable[340] = new KeycodeEntry((short) 56, '\0');
        keycodeTable[343] = new KeycodeEntry((short) 55, '\0');
        keycodeTable[348] = new KeycodeEntry((short) 110, '\0');
        keycodeTable[282] = new KeycodeEntry((short) 71, '\u001b');
        keycodeTable[267] = new KeycodeEntry((short) 121, '\uf72d');
        keycodeTable[266] = new KeycodeEntry((short) 116, '\uf72c');
        keycodeTable[262] = new KeycodeEntry((short) 124, '\uf703');
        keycodeTable[346] = new KeycodeEntry((short) 61, '\0');
        keycodeTable[345] = new KeycodeEntry((short) 62, '\0');
        keycodeTable[344] = new KeycodeEntry((short) 60, '\0');
        keycodeTable[347] = new KeycodeEntry((short) 54, '\0');
        keycodeTable[32] = new KeycodeEntry((short) 49, ' ');
        keycodeTable[258] = new KeycodeEntry((short) 48, '\t');
        keycodeTable[265] = new KeycodeEntry((short) 126, '\uf700');
        keycodeTable[320] = new KeycodeEntry((short) 82, '0');
        keycodeTable[321] = new KeycodeEntry((short) 83, '1');
        keycodeTable[322] = new KeycodeEntry((short) 84, '2');
        keycodeTable[323] = new KeycodeEntry((short) 85, '3');
        keycodeTable[324] = new KeycodeEntry((short) 86, '4');
        keycodeTable[325] = new KeycodeEntry((short) 87, '5');
        keycodeTable[326] = new KeycodeEntry((short) 88, '6');
        keycodeTable[327] = new KeycodeEntry((short) 89, '7');
        keycodeTable[328] = new KeycodeEntry((short) 91, '8');
        keycodeTable[329] = new KeycodeEntry((short) 92, '9');
        keycodeTable[334] = new KeycodeEntry((short) 69, '+');
        keycodeTable[330] = new KeycodeEntry((short) 65, '.');
        keycodeTable[331] = new KeycodeEntry((short) 75, '/');
        keycodeTable[335] = new KeycodeEntry((short) 76, '\r');
        keycodeTable[336] = new KeycodeEntry((short) 81, '=');
        keycodeTable[332] = new KeycodeEntry((short) 67, '*');
        keycodeTable[333] = new KeycodeEntry((short) 78, '-');
    }

    static char getCharacter(int glfwKey) {
        KeycodeEntry keycode = keycodeTable[glfwKey];
        return keycode != null ? keycode.character : 0;
    }

    static short getScancode(int glfwKey) {
        KeycodeEntry keycode = keycodeTable[glfwKey];
        return keycode != null ? keycode.keycode : 0;
    }

}
