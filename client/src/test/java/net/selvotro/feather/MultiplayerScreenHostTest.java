package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The game's multiplayer screen, from the game's title (the Vanilla UI switch on): its list holds the servers saved in
 * servers.dat, and the row of the saved partner server draws the backend's server-list decoration's badge (the diamond,
 * ServerEntryMixin2 through CountryFlagRenderer); a row dragged onto another moves its server there, saved so
 * (ServerEntryListMixin, ServerListClickHandler), and the search field lists the rows holding its word, and every row
 * again once Backspaces clear it (JoinMultiplayerScreenMixin2, ServerListManager).
 */
class MultiplayerScreenHostTest {

    @Test
    void theSavedPartnerServersRowDrawsItsBadge() throws Exception {
        String out = multiplayerScreen("""
                wait gui item drawn
                quit
                """, "Sample Server", "mc.sample-server.net").out();
        assertTrue(out.contains("[host] server list: Sample Server (mc.sample-server.net)"), out);
        assertTrue(out.contains("[host] gui item drawn: item.minecraft.diamond"), out);
    }

    @Test
    void aRowDraggedOntoAnotherMovesItsServerAndTheSearchListsTheRowsHoldingItsWord() throws Exception {
        // Under the pinned partner server's row (35 to 71), the saved servers' rows: Alpha at 71, Beta at 107, Other at 143.
        // Alpha's dragged onto Other's, then a word typed into the search field, then one that no name holds, then six
        // Backspaces that clear it.
        StartTest.Result run = multiplayerScreen("""
                wait server list
                down 427 89
                move 427 161
                up 427 161
                screen
                wait host\\] screen
                click 427 29
                key O
                key T
                key H
                key E
                key R
                screen
                wait host\\] screen
                key X
                screen
                wait host\\] screen
                key BACKSPACE
                key BACKSPACE
                key BACKSPACE
                key BACKSPACE
                key BACKSPACE
                key BACKSPACE
                screen
                wait host\\] screen
                quit
                """, "Alpha Server", "alpha.example", "Beta Server", "beta.example", "Other Place", "other.example");
        String out = run.out();
        assertTrue(out.contains("[host] screen net.minecraft.class_500: widgets wish.searchBox; texts drawn: Sample Server | Beta Server | Other Place | Alpha Server | multiplayer.title\n"), out);
        String saved = Files.readString(run.gameDir().resolve("servers.dat"), StandardCharsets.ISO_8859_1);
        assertTrue(saved.matches("(?s).*Beta Server.*Other Place.*Alpha Server.*"), saved);
        assertTrue(out.contains("[host] screen net.minecraft.class_500: widgets wish.searchBox; texts drawn: Other Place | multiplayer.title\n"), out);
        String none = "[host] screen net.minecraft.class_500: widgets wish.searchBox; texts drawn: multiplayer.title\n";
        assertTrue(out.contains(none), out);
        assertTrue(out.substring(out.indexOf(none)).contains("[host] screen net.minecraft.class_500: widgets wish.searchBox; texts drawn: Sample Server | Beta Server | Other Place | Alpha Server | multiplayer.title\n"), out);
    }

    /** The host's run with these servers saved (names and addresses in pairs): once the decorations are loaded and the
     *  title is shown, its Multiplayer button, then the lines given. */
    private static StartTest.Result multiplayerScreen(String lines, String... namesAndIps) throws Exception {
        return StartTest.runHost("wait serverlist-decorations\nwait screen net\\.minecraft\\.class_442$\nclick 427 202\n" + lines, "3",
                Map.of("config/wish_client.properties", "vanillaTheme=true\n", "servers.dat", serversDat(namesAndIps)));
    }

    /** servers.dat as the game writes it, uncompressed NBT: a root compound whose list "servers" holds a compound for each
     *  server with its name and address (their bytes all ASCII for these, so it is written as text). */
    private static String serversDat(String... namesAndIps) {
        StringBuilder servers = new StringBuilder();
        for (int i = 0; i < namesAndIps.length; i += 2) {
            servers.append("\b").append(utf("name")).append(utf(namesAndIps[i])).append("\b").append(utf("ip")).append(utf(namesAndIps[i + 1])).append("\0");
        }
        return "\n" + utf("") + "\t" + utf("servers") + "\n\0\0\0" + (char) (namesAndIps.length / 2) + servers + "\0";
    }

    /** A string as NBT writes it: its length in two bytes, then its characters. */
    private static String utf(String text) {
        return "\0" + (char) text.length() + text;
    }
}
