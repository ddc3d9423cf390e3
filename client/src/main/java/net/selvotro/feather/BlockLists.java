/*
 * Builds a server filter from every block-list supplier that ServiceLoader finds, fetching the
 * Mojang list directly and taking the others from their own suppliers. The lists are gathered
 * once, and the returned filter tests strings from each address against them, allowing a server
 * only when no list matches. If a fetch fails, that list is left out rather than failing the
 * filter.
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableSet;
import com.mojang.blocklist.BlockListSupplier;
import com.mojang.patchy.BlockedServers;
import com.mojang.patchy.MojangBlockListSupplier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Predicate;

import net.minecraft.class_6368;
import net.minecraft.class_639;
import net.minecraft.class_6394;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the server filter from every BlockListSupplier found by ServiceLoader.
 */
public final class BlockLists {
    private static final Logger logger = LoggerFactory2.createAllLevelLogger("WishBlockList");
    private static final String BLOCKED_SERVERS_URL = "https://sessionserver.mojang.com/blockedservers";
    private static final int TIMEOUT_MS = 10000;

    private BlockLists() {
    }

    public static class_6394 createServerFilter() {
        // Built once per call and captured by the returned filter, so later supplier changes are
        // not picked up.
        List<Predicate<String>> blockLists = new ArrayList<>();
        for (BlockListSupplier supplier : ServiceLoader.load(BlockListSupplier.class)) {
            // The Mojang list is fetched here with 10-second connect and read timeouts instead of
            // through its supplier. Other suppliers are used as they are.
            Predicate<String> blockList = supplier instanceof MojangBlockListSupplier
                    ? fetchMojangBlockList()
                    : supplier.createBlockList();
            // Null lists are skipped. With no lists left, every address is allowed.
            if (blockList != null) {
                blockLists.add(blockList);
            }
        }

        return new class_6394() {
            @Override
            public boolean method_37098(class_6368 address) {
                String hostName = address.method_36898();
                String hostIp = address.method_36900();
                // Both strings are tested against every list, and a match on either one from any
                // list rejects the address.
                return blockLists.stream()
                        .noneMatch(blockList -> blockList.test(hostName) || blockList.test(hostIp));
            }

            @Override
            public boolean method_37099(class_639 address) {
                String host = address.method_2952();
                // The same rule as above, applied to a single string.
                return blockLists.stream().noneMatch(blockList -> blockList.test(host));
            }
        };
    }

    @Nullable
    private static Predicate<String> fetchMojangBlockList() {
        try {
            URLConnection connection = new URL(BLOCKED_SERVERS_URL).openConnection();
            // Both timeouts are 10,000 ms; URLConnection's default of zero would let a stalled
            // server block indefinitely.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream(), BlockedServers.HASH_CHARSET))) {
                // Each line becomes one set entry, and repeated lines collapse in the immutable
                // set.
                return new BlockedServers(reader.lines()
                        .collect(ImmutableSet.toImmutableSet()));
            }
        } catch (IOException | RuntimeException e) {
            // Failures return null, which createServerFilter skips, so the filter is still built
            // and the Mojang list is not applied.
            logger.warn("Couldn't fetch the blocked-server list, continuing without it", e);
            return null;
        }
    }
}
