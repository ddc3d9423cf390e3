/*
 * Keeps resource packs whose id contains the managed prefix selected only on the title screen or
 * while connected to an allowed host, and removes them everywhere else, including singleplayer.
 * init hooks the check to join, leave and every twentieth end-phase tick, then runs it once; all
 * state is static. applyPackSelection acts only when "a managed pack is selected" differs from
 * "one is wanted". When enabling finds no managed pack installed, a 600-tick cooldown holds off
 * retries and repeated warnings.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_3288;
import net.minecraft.class_642;

import org.apache.logging.log4j.Logger;

public final class McpvpResourcePacks {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("ResourcePacks");

    private static final String MANAGED_PACK_PREFIX = "dawn-mcpvp-managed-";
    private static final String HOSTS_PROPERTY = "wish.mcpvp.hosts";
    private static final String[] DEFAULT_HOSTS = {"mcpvp.com"};
    private static final int RECHECK_TICKS = 20;
    private static final int WARN_COOLDOWN_TICKS = 600;

    /**
     * Starts at 0, so the first END tick takes it to -1 and checks at once; after that it is reset
     * to 20, giving a check every 20 ticks.
     */
    private static int tickCounter;
    /**
     * While positive, enabling is skipped, though disabling still proceeds.
     */
    private static int cooldownTicks;
    private static boolean initialized;

    private McpvpResourcePacks() {
    }

    public static void init() {
        // The initialized flag keeps the listeners from being registered twice.
        if (!EditionFlags.isMcpvpEdition() || initialized) {
            return;
        }

        initialized = true;

        PlayerHandlerListener.joinEvent.register((selfPlayer, networkHandler) -> applyPackSelection());
        PlayerHandlerListener.leaveEvent.register((selfPlayer, networkHandler) -> applyPackSelection());

        TickEvents.TICK_LISTENERS.register(phase -> {
            if (phase != TickEvents.Phase.END) {
                return;
            }

            // Counts down on every END tick, not only on check ticks, so 600 means 600 ticks.
            if (cooldownTicks > 0) {
                cooldownTicks--;
            }

            if (--tickCounter > 0) {
                return;
            }

            tickCounter = RECHECK_TICKS;
            applyPackSelection();
        });

        applyPackSelection();
    }

    private static void applyPackSelection() {
        class_310 client = class_310.method_1551();
        if (client == null || client.method_1520() == null) {
            return;
        }

        String host = currentHost(client);
        // The title screen always wants the packs; in game, a null host (singleplayer or no server
        // entry) never does.
        boolean wanted = !isInGame(client) || (host != null && isAllowedHost(host));

        try {
            // A mutable copy, edited and then written back through method_14447.
            List<String> selected = new ArrayList<>(client.method_1520().method_29210());
            boolean present = selected.stream().anyMatch(McpvpResourcePacks::isManagedPack);
            // Returning on a match means method_1521 only runs when the selection really changes.
            if (present == wanted) {
                return;
            }

            if (wanted) {
                if (cooldownTicks > 0) {
                    return;
                }

                client.method_1520().method_14445();
                for (class_3288 pack : (Collection<class_3288>) (Collection) client.method_1520().method_14441()) {
                    // Appends every managed pack id from method_14441 that is not already
                    // selected, after the existing entries.
                    if (isManagedPack(pack.method_14463()) && !selected.contains(pack.method_14463())) {
                        selected.add(pack.method_14463());
                    }
                }

                // Nothing installed: set the cooldown, warn and leave the selection unwritten.
                if (selected.stream().noneMatch(McpvpResourcePacks::isManagedPack)) {
                    cooldownTicks = WARN_COOLDOWN_TICKS;
                    logger.warn("no pack named {}* is installed, so there is nothing to enable for {}", MANAGED_PACK_PREFIX, describeTarget(client, host));
                    return;
                }

                cooldownTicks = 0;
            } else {
                selected.removeIf(McpvpResourcePacks::isManagedPack);
            }

            client.method_1520().method_14447(selected);
            client.method_1521();
            logger.info("MCPVP packs {} for {}", wanted ? "enabled" : "disabled", describeTarget(client, host));
        } catch (Exception e) {
            logger.error("could not apply the MCPVP pack selection", e);
        }
    }

    private static boolean isInGame(class_310 client) {
        // Both method_1562 and field_1687 must be non-null to count as in game.
        return client.method_1562() != null && client.field_1687 != null;
    }

    private static String currentHost(class_310 client) {
        if (!isInGame(client)) {
            return null;
        }

        class_642 server = client.method_1558();
        return server == null ? null : hostOf(server.field_3761);
    }

    private static String describeTarget(class_310 client, String host) {
        if (!isInGame(client)) {
            return "the title screen";
        }

        return host == null ? "singleplayer" : host;
    }

    /**
     * Matches the prefix anywhere in the id, not only at its start.
     */
    private static boolean isManagedPack(String packId) {
        return packId.contains(MANAGED_PACK_PREFIX);
    }

    /**
     * Example: "Play.MCPVP.com:25565" gives "play.mcpvp.com"; "::1" has two colons and is only
     * lowercased; null or empty gives null.
     */
    private static String hostOf(String address) {
        if (address == null || address.isEmpty()) {
            return null;
        }

        String host = address;
        int colon = host.lastIndexOf(':');
        // Only strip the port when it is the only colon (a bare hostname or IPv4),
        // so a raw IPv6 address is left untouched
        if (colon > 0 && host.indexOf(':') == colon) {
            host = host.substring(0, colon);
        }

        return host.toLowerCase(Locale.ROOT);
    }

    /**
     * Matches the host itself or any subdomain on a dot boundary: "eu.mcpvp.com" matches
     * "mcpvp.com", "notmcpvp.com" does not.
     */
    private static boolean isAllowedHost(String host) {
        for (String allowed : getAllowedHosts()) {
            if (host.equals(allowed) || host.endsWith("." + allowed)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Read on every check, so a changed property applies at the next one. Example: " A.com, b.net"
     * yields ["a.com", "b.net"].
     */
    private static String[] getAllowedHosts() {
        String override = System.getProperty(HOSTS_PROPERTY);
        if (override == null || override.trim().isEmpty()) {
            return DEFAULT_HOSTS;
        }

        String[] hosts = override.toLowerCase(Locale.ROOT).split(",");
        for (int i = 0; i < hosts.length; i++) {
            hosts[i] = hosts[i].trim();
        }

        return hosts;
    }

}
