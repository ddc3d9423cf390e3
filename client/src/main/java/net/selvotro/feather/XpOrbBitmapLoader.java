/*
 * Turns a per-shape text bitmap from the resource manager into points through BitmapPointParser,
 * with one built-in shape as the fallback.
 */
package net.selvotro.feather;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

import org.apache.logging.log4j.Logger;

public final class XpOrbBitmapLoader {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("ClientXpOrbBitmapLoader");
    /**
     * Three rows of three cells, parsed again on every fallback rather than stored as points.
     */
    private static final List<String> FALLBACK_SHAPE = List.of(".#.", "###", ".#.");

    private XpOrbBitmapLoader() {
    }

    /**
     * Loads mcpvp:xp_shapes/<serialized name>.xpbitmap. A missing, unreadable or rejected resource
     * is logged and falls back to a small plus-shaped bitmap instead of throwing.
     */
    public static List<class_243> loadShapeBitmap(class_310 client, SymbolType shape) {
        class_2960 resourceId = class_2960.method_60655("mcpvp",
                "xp_shapes/" + shape.serializedName() + ".xpbitmap");
        // orElse(null) turns the Optional lookup into the null check below.
        class_3298 resource = client.method_1478().method_14486(resourceId).orElse(null);
        if (resource == null) {
            logger.error("Missing XP orb bitmap resource {}", resourceId);
            return BitmapPointParser.parseBitmap(FALLBACK_SHAPE);
        }

        // Try-with-resources closes the reader whether parsing succeeds or throws.
        try (BufferedReader reader = resource.method_43039()) {
            return BitmapPointParser.parseBitmap(reader.lines().toList());
        } catch (IOException | IllegalArgumentException exception) {
            logger.error("Could not load XP orb bitmap resource {}", resourceId, exception);
            return BitmapPointParser.parseBitmap(FALLBACK_SHAPE);
        }
    }
}
