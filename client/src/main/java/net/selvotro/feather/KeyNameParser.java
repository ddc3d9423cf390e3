/*
 * Turns a case-insensitive key name with a KEY_ prefix into a KeyCombo holding one key code. Names
 * it does not recognise return the caller's fallback.
 */
package net.selvotro.feather;

import java.util.Locale;

public final class KeyNameParser {
    private KeyNameParser() {}

    public static KeyCombo parseKey(String name, KeyCombo fallback) {
        // Uppercasing with Locale.ROOT keeps matching independent of the default locale. A null
        // name throws here.
        String key = name.toUpperCase(Locale.ROOT);
        if (!key.startsWith("KEY_")) {
            return fallback;
        } else {
            key = key.substring("KEY_".length());
            if (key.equals("NONE")) {
                // KEY_NONE gives an empty combo, not the fallback.
                return new KeyCombo(new int[0]);
            } else if (key.length() == 1 && (key.charAt(0) >= 'A' && key.charAt(0) <= 'Z' || key.charAt(0) >= '0' && key.charAt(0) <= '9')) {
                // A single letter or digit uses its own character value as the code, so KEY_a
                // becomes 'A', which is 65.
                return KeyCombo.ofKey(key.charAt(0));
            } else if (key.matches("F([1-9]|1[0-9])")) {
                int number = Integer.parseInt(key.substring(1));
                return KeyCombo.ofKey(number <= 12 ? 112 + number - 1 : '\uf000' + number - 13);
            } else if (key.matches("NUMPAD[0-9]")) {
                // The digit's offset from '0' is added to 96, so NUMPAD3 gives 96 + 51 - 48 = 99.
                return KeyCombo.ofKey(96 + key.charAt(6) - 48);
            } else {
                // The right-hand keys and the numpad enter and equals keys use their counterpart's
                // code here plus 10000, for example RSHIFT 10016 against LSHIFT 16.
                int code = switch (key) {
                    case "SPACE" -> 32;
                    case "APOSTROPHE" -> 222;
                    case "COMMA" -> 44;
                    case "MINUS" -> 45;
                    case "PERIOD" -> 46;
                    case "SLASH" -> 47;
                    case "SEMICOLON" -> 59;
                    case "EQUALS" -> 61;
                    case "LBRACKET" -> 91;
                    case "RBRACKET" -> 93;
                    case "BACKSLASH" -> 92;
                    case "GRAVE" -> 192;
                    case "ESCAPE" -> 27;
                    case "RETURN" -> 10;
                    case "TAB" -> 9;
                    case "BACK" -> 8;
                    case "INSERT" -> 155;
                    case "DELETE" -> 127;
                    case "RIGHT" -> 39;
                    case "LEFT" -> 37;
                    case "DOWN" -> 40;
                    case "UP" -> 38;
                    case "PGUP" -> 33;
                    case "PGDOWN" -> 34;
                    case "HOME" -> 36;
                    case "END" -> 35;
                    case "CAPITAL" -> 20;
                    case "SCROLL" -> 145;
                    case "NUMLOCK" -> 144;
                    case "PRINTSC" -> 154;
                    case "PAUSE" -> 19;
                    case "DECIMAL" -> 110;
                    case "DIVIDE" -> 111;
                    case "MULTIPLY" -> 106;
                    case "SUBTRACT" -> 109;
                    case "ADD" -> 107;
                    case "NUMPADENTER" -> 10010;
                    case "NUMPADEQUALS" -> 10061;
                    case "LSHIFT" -> 16;
                    case "RSHIFT" -> 10016;
                    case "LCONTROL" -> 17;
                    case "RCONTROL" -> 10017;
                    case "LMENU" -> 18;
                    case "RMENU" -> 10018;
                    case "LWINDOWS" -> 524;
                    case "RWINDOWS" -> 10524;
                    default -> {
                        yield -1;
                    }
                };
                // -1 marks an unknown name, which returns the fallback.
                return code == -1 ? fallback : KeyCombo.ofKey(code);
            }
        }
    }
}
