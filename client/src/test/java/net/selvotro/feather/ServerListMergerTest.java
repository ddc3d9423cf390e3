package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_641;
import net.minecraft.class_642;

import org.junit.jupiter.api.Test;

/**
 * Saving the multiplayer list: the order the server list screen holds is written into the game's
 * own server list, which is then saved, keeping the game's entries that the screen does not show.
 */
class ServerListMergerTest {

    private static class_642 server(String name, String address) {
        class_642 server = new class_642();
        server.field_3752 = name;
        server.field_3761 = address;
        return server;
    }

    private static List<String> names(List<class_642> servers) {
        return servers.stream().map(server -> server.field_3752).toList();
    }

    @Test
    void theScreensOrderIsSavedAndTheGamesOtherEntriesFollow() {
        int[] saves = {0};
        class_641 gameList = new class_641() {
            @Override
            public void method_2987() {
                saves[0]++;
            }
        };
        List<class_642> stored = new ArrayList<>(List.of(
                server("Hub", "hub.example.net"), server("Skyblock", "sb.example.net"), server("Home", "localhost")));

        ServerListMerger.mergeServerLists(gameList, stored, List.of(
                server("Home", "localhost"), server("Hub", "hub.example.net"), server("Unknown", "new.example.net")));

        // The screen's order first; a server the game's list doesn't hold is not added behind its back.
        assertEquals(List.of("Home", "Hub", "Skyblock"), names(stored));
        assertEquals(1, saves[0]);
    }

    @Test
    void aServerIsTheSameOnlyByNameAndAddressTogether() {
        List<class_642> stored = new ArrayList<>(List.of(server("Hub", "hub.example.net"), server("Hub", "hub2.example.net")));

        ServerListMerger.mergeServerLists(new class_641(), stored, List.of(server("Hub", "hub2.example.net")));

        assertEquals(List.of("hub2.example.net", "hub.example.net"), stored.stream().map(server -> server.field_3761).toList());
    }
}
