// Stand-in for the game class net.minecraft.class_5223 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_5223 {
    // Walks the string's code points with their char index, until the visitor answers false.
    public static boolean method_27479(String a0, class_2583 a1, class_5224 a2) {
        for (int i = 0; i < a0.length(); ) {
            int cp = a0.codePointAt(i);
            if (!a2.accept(i, a1, cp)) return false;
            i += Character.charCount(cp);
        }
        return true;
    }
}
