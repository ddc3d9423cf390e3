// Stand-in for the game class net.minecraft.class_1076 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.SortedMap;
import java.util.TreeMap;

public class class_1076 {
    // The language chosen (the game's default, en_us, until one is set).
    private String code = "en_us";
    // The languages by code: the game's own, en_us (its resources hold no others here).
    private final SortedMap<String, class_1077> languages = new TreeMap<>(java.util.Map.of("en_us", new class_1077("United States", "English", false)));
    public SortedMap<String, class_1077> method_4665() { return languages; }
    public void method_4667(String a) { code = a; }
    public String method_4669() { return code; }
    // The resource reload's part: the languages of the resources (none here) are read.
    public void method_14491(class_3300 resourceManager) {}
}
