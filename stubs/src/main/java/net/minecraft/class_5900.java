// Stand-in for the game class net.minecraft.class_5900 (intermediary name), the server's team packet: a plain stand-in
// written from the client's uses of it; it holds a team added, by its name, and the names of its players.
package net.minecraft;

import java.util.Collection;

public class class_5900 {
    public final String name;
    public final Collection<String> players;
    public class_5900(String name, Collection<String> players) {
        this.name = name;
        this.players = players;
    }
}
