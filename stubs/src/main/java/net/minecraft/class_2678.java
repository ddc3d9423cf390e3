// Stand-in for the game class net.minecraft.class_2678 (intermediary name), the login (game join) packet: a plain
// placeholder holding whether the server enforces secure chat (the host's stand-in servers do not).
package net.minecraft;

public class class_2678 {
    private final boolean enforcesSecureChat;
    public class_2678() { this(false); }
    public class_2678(boolean enforcesSecureChat) { this.enforcesSecureChat = enforcesSecureChat; }
    public boolean comp_2200() { return enforcesSecureChat; }
}
