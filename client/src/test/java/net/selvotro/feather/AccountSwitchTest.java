package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * An account switch from the web page under the host with the launcher's link on: the launcher answers the client's
 * ACCOUNT_SWITCH_DETAILS with the account it started the game with, so switching to it puts its session in place and
 * the client signs in to the backend again; an account the launcher does not hold is refused. The title's account selector
 * lists the launcher's two accounts after each switch between them, each with its head from the head avatars' replacement,
 * drawn on the page.
 */
class AccountSwitchTest {

    @Test
    void switchingToTheLaunchersAccountSignsInAgain() throws Exception {
        int port = freePort();
        StartTest.Result run = StartTest.runHost("""
                wait ACCOUNT_SWITCH_DETAILS","success
                join
                wait world joined
                key M
                ui {"requestId":1,"callType":"READY_FOR_MESSAGES","message":{}}
                ui {"requestId":2,"callType":"CHANGE_ACCOUNT","message":{"account":"a01e3843-e521-3998-958a-f459800e4d11"}}
                wait GET /api/v2/minecraft/has-joined/Player
                ui {"requestId":3,"callType":"CHANGE_ACCOUNT","message":{"account":"00000000-0000-0000-0000-000000000000"}}
                wait "requestId":3,"callType":"CHANGE_ACCOUNT","failure"
                quit
                """, "3", Map.of("feather/configuration", "{\"autotext\":{\"enabled\":\"true\"}}"),
                List.of("-Dwish.ipc.enabled=true", "-Dwish.ipc.port=" + port, "-Duser.home=" + Files.createTempDirectory("home"))); // the launcher's file in a home of its own
        String out = run.out();

        assertTrue(out.contains("\"callType\":\"ACCOUNT_SWITCH_DETAILS\",\"success\":{\"accounts\":[{\"uuid\":\"a01e3843"), out);
        assertFalse(out.contains("\"requestId\":2,\"callType\":\"CHANGE_ACCOUNT\",\"failure\""), out);
        assertEquals(2, out.split("GET /api/v2/minecraft/has-joined/Player", -1).length - 1, out);
        assertTrue(out.contains("\"requestId\":3,\"callType\":\"CHANGE_ACCOUNT\",\"failure\":{\"msg\":\"null\"}"), out);
    }

    @Test
    void theAccountSelectorListsBothAccountsAfterEachSwitch() throws Exception {
        // The launcher's file in a home of its own, where each wallet write takes a while, as on a slow disk (a trigger
        // rewrites 4 MB); the launcher adds its two accounts, Player (selected) and Alex.
        Path home = Files.createTempDirectory("home");
        Path file = Files.createDirectories(home.resolve(".local/share/.wish")).resolve("wish_client.sqlite");
        String rewrite = " ON wish_wallets BEGIN DELETE FROM pad; INSERT INTO pad WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n"
                + " WHERE i < 4000) SELECT randomblob(1000) FROM n; END;";
        assertEquals(0, new ProcessBuilder("sqlite3", file.toString(), "CREATE TABLE wish_wallets(account_id TEXT PRIMARY KEY, balance INTEGER"
                + " NOT NULL, updated_at INTEGER NOT NULL); CREATE TABLE pad(b BLOB); CREATE TRIGGER inserted AFTER INSERT" + rewrite
                + " CREATE TRIGGER updated AFTER UPDATE" + rewrite).inheritIO().start().waitFor());

        // The title's account chip opens the selector, whose second row's Wybierz switches to the other account, each time
        // only while the list read after the switch holds both.
        String switchBack = "click 400 317\nscreen\nwait \\[host\\] screen\n"; // the list laid out again before the next click
        StartTest.Result run = StartTest.runHost("wait Flow welcome overlay dismissed\nclick 400 261.5\nwait Opened WishAccountSelectorScreen\n"
                + switchBack.repeat(4) + "key F2\nwait Screenshot saved to\nquit\n", "3", Map.of("feather/configuration",
                "{\"**SelectedPresets**\":{\"module\":{\"id\":\"module\",\"version\":1,\"fallback\":false},\"background\":{\"id\":\"background\",\"version\":1,\"fallback\":false},"
                        + "\"nametag\":{\"id\":\"nametag\",\"version\":1,\"fallback\":false},\"flavor\":{\"id\":\"flavor\",\"version\":1,\"fallback\":false}}}"),
                List.of("-Dwish.ipc.enabled=true", "-Dwish.ipc.port=" + freePort(), "-Duser.home=" + home));

        assertEquals(2, run.out().split("Switching to: Alex", -1).length - 1, run.out());
        assertEquals(2, run.out().split("Switching to: Player", -1).length - 1, run.out());
        // Each row's head, fetched from the head avatars' replacement and kept in the skins cache, whence the row draws it:
        // the screenshot taken at the end (F2, the main render target) holds its skin's colour (the head's middle, below the eyes).
        BufferedImage screen = ImageIO.read(run.gameDir().resolve("screenshots").toFile().listFiles()[0]);
        Set<Integer> shown = new HashSet<>();
        for (int y = 0; y < screen.getHeight(); y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                shown.add(screen.getRGB(x, y) & 0xFFFFFF);
            }
        }
        for (String name : List.of("player", "alex")) {
            BufferedImage head = ImageIO.read(home.resolve(".minecraft/wish-cache/v1/skins/head_" + name + ".bin").toFile());
            assertEquals(64, head == null ? 0 : head.getWidth(), run.out());
            assertTrue(shown.contains(head.getRGB(32, 44) & 0xFFFFFF), name + "'s head not drawn: " + run.out());
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return free.getLocalPort();
        }
    }
}
