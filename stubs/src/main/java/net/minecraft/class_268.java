// Stand-in for the game class net.minecraft.class_268 (intermediary name), a team of the scoreboard: a plain stand-in
// written from the client's uses of it; it holds its name and the names of its players; no game logic.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashSet;

public class class_268 extends class_270 {
    private final String name;
    private final Collection<String> players = new LinkedHashSet<>();
    public class_268(class_269 scoreboard, String name) { this.name = name; }
    // The name as the team shows it (the stand-in team decorates nothing).
    public static class_2561 method_1142(class_268 a0, class_2561 a1) { return a1; }
    // Its colour: a new team's, none (reset).
    public class_124 method_1202() { return class_124.field_1070; }
    public class_2561 method_1144() { return null; }
    public class_2561 method_1136() { return null; }
    public String method_1197() { return name; }
    public Collection<String> players() { return players; }
}
