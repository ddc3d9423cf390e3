package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The game's multiplayer screen, from the game's title (the Vanilla UI switch on): its list holds the servers saved in
 * servers.dat, and the row of the saved partner server draws the backend's server-list decoration's badge (the diamond,
 * ServerEntryMixin2 through CountryFlagRenderer).
 */
class MultiplayerScreenHostTest {

    @Test
    void theSavedPartnerServersRowDrawsItsBadge() throws Exception {
        // Once the decorations are loaded and the title is shown, its Multiplayer button.
        StartTest.Result run = StartTest.runHost("""
                wait serverlist-decorations
                wait screen net\\.minecraft\\.class_442$
                click 427 202
                wait gui item drawn
                quit
                """, "3", Map.of("config/wish_client.properties", "vanillaTheme=true\n",
                "servers.dat", serversDat("Sample Server", "mc.sample-server.net")));
        String out = run.out();
        assertTrue(out.contains("[host] server list: Sample Server (mc.sample-server.net)"), out);
        assertTrue(out.contains("[host] gui item drawn: item.minecraft.diamond"), out);
    }

    /** servers.dat as the game writes it, uncompressed NBT: a root compound whose list "servers" holds one compound with the
     *  server's name and address (its bytes all ASCII for these, so it is written as text). */
    private static String serversDat(String name, String ip) {
        return "\n" + utf("") + "\t" + utf("servers") + "\n\0\0\0\1" + "\b" + utf("name") + utf(name) + "\b" + utf("ip") + utf(ip) + "\0" + "\0";
    }

    /** A string as NBT writes it: its length in two bytes, then its characters. */
    private static String utf(String text) {
        return "\0" + (char) text.length() + text;
    }
}
