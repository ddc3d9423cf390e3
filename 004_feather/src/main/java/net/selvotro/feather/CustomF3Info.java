/*
 * Builds the text lines for a customisable debug overlay: getLeftLines gathers game, connection,
 * world and position details, and getRightLines gathers memory, hardware and targeted block, fluid
 * and entity details. Lines are switched on by booleans in DebugOverlaySettings and prefixed with
 * that section's color string, so clearing a flag just drops its line. Both methods read live
 * state through class_310.method_1551() and return a new list on each call. When method_1555() is
 * true, both return early with fewer lines. State carried between calls is the static allocation
 * tracker and the chunk position stored on the passed class_340.
 */
package net.selvotro.feather;

import com.google.common.collect.Lists;

import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.longs.LongSets;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.selvotro.feather.mixin.core.GameRendererAccessor;
import net.minecraft.class_1132;
import net.minecraft.class_124;
import net.minecraft.class_1266;
import net.minecraft.class_1297;
import net.minecraft.class_1311;
import net.minecraft.class_155;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_1944;
import net.minecraft.class_1948;
import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_2535;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2794;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3215;
import net.minecraft.class_3218;
import net.minecraft.class_340;
import net.minecraft.class_3532;
import net.minecraft.class_3610;
import net.minecraft.class_3965;
import net.minecraft.class_4076;
import net.minecraft.class_5321;
import net.minecraft.class_634;
import net.minecraft.class_6544;
import net.minecraft.class_6880;
import net.minecraft.class_7138;
import net.minecraft.class_7923;
import net.minecraft.class_8921;
import net.minecraft.client.ClientBrandRetriever;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class CustomF3Info {
    private static final Logger logger = DevLog.getLogger("FeatherCustomF3InfoGlue");

    /**
     * One static instance is handed the current used-heap figure on each getRightLines call that
     * shows allocation rate, so any state it keeps spans calls and frames rather than being
     * rebuilt each time.
     */
    private static final DebugOverlayModule.AllocationRateTracker allocationTracker = new DebugOverlayModule.AllocationRateTracker();

    /**
     * Short labels for the heightmap types printed in the CH and SH lines. The map holds six
     * entries; a type missing from it is printed as "?" through getOrDefault rather than failing.
     */
    private static final Map<class_2902.class_2903, String> heightmapAbbreviations = Map.of(
            class_2902.class_2903.field_13194, "SW",
            class_2902.class_2903.field_13202, "S",
            class_2902.class_2903.field_13195, "OW",
            class_2902.class_2903.field_13200, "O",
            class_2902.class_2903.field_13197, "M",
            class_2902.class_2903.field_13203, "ML"
    );

    /**
     * Produces the left column. It returns an empty list when method_1562() gives no connection,
     * because the tx/rx figures and the server line depend on it. Otherwise it builds the server
     * line first, since both the short and the full layouts reuse it. It then either returns the
     * short layout or goes on to position, chunk, light, heightmap, biome, difficulty,
     * world-generation, spawn, shader and mood lines. The order lines are added is the order they
     * appear.
     */
    public static List<String> getLeftLines(class_340 f3DebugHud, DebugOverlayModule.DebugOverlaySettings debugOverlaySettings) {
        class_1132 integratedServer = class_310.method_1551().method_1576();

        @Nullable class_634 clientConnection = class_310.method_1551().method_1562();
        if (clientConnection == null) {
            return Collections.emptyList();
        }
        class_2535 clientConnectionClientConnection = clientConnection.method_48296();

        // Transmit and receive figures from the connection, printed with no decimals as "tx" and
        // "rx" in the server line.
        float tx = clientConnectionClientConnection.method_10745();
        float rx = clientConnectionClientConnection.method_10762();

        // Suffix chosen from method_54752() first, then method_54754(); if the first is true the
        // second is not checked. Neither true leaves an empty suffix.
        String frozenString;
        class_8921 en = class_310.method_1551().field_1687.method_54719();
        if (en.method_54752()) {
            frozenString = " (frozen - stepping)";
        } else if (en.method_54754()) {
            frozenString = " (frozen)";
        } else {
            frozenString = "";
        }

        String serverTicks;
        if (integratedServer != null) {
            // When method_54670() is true, " (sprinting)" replaces any frozen suffix and the
            // tick-rate slot prints "-". Example: 12.34 from method_54832() and 50.0 from
            // method_54749(), not sprinting, not frozen, gives "Integrated server @ 12.3/50.0 ms,
            // 3 tx, 5 rx".
            boolean isServerRunning = integratedServer.method_54833().method_54670();
            if (isServerRunning) {
                frozenString = " (sprinting)";
            }

            String tickRate = isServerRunning ? "-" : String.format(Locale.ROOT, "%.1f", en.method_54749());
            serverTicks = String.format(Locale.ROOT, "Integrated server @ %.1f/%s ms%s, %.0f tx, %.0f rx", integratedServer.method_54832(), tickRate, frozenString, tx, rx);
        } else {
            // Without an integrated server the line instead quotes method_52790() from the
            // connection, e.g. "\"abc\" server, 3 tx, 5 rx".
            serverTicks = String.format(Locale.ROOT, "\"%s\" server%s, %.0f tx, %.0f rx", clientConnection.method_52790(), frozenString, tx, rx);
        }

        // Block position taken once and reused by the short layout and by every position, chunk,
        // light and biome line below.
        class_2338 pos = class_310.method_1551().method_1560().method_24515();

        // Reduced debug info: only a short set of lines is shown
        if (class_310.method_1551().method_1555()) {
            List<String> list = new ArrayList<>();

            String version = class_155.method_16673().comp_4025();

            if (debugOverlaySettings.showMinecraftVersion) {
                list.add(debugOverlaySettings.versionColor.toString + "Minecraft " + version + " (" + class_310.method_1551().method_1515() + "/" + ClientBrandRetriever.getClientModName() + ")");
            }

            if (debugOverlaySettings.showFps) {
                // A value of 260 from method_61937() is printed as "inf"; any other value is
                // printed as the number. " vsync" is appended only when that option reads true.
                list.add(debugOverlaySettings.fpsColor.toString + String.format(Locale.ROOT, "%d fps T: %s%s", class_310.method_1551().method_47599(), class_310.method_1551().method_61964().method_61937() == 260 ? "inf" : class_310.method_1551().method_61964().method_61937(), class_310.method_1551().field_1690.method_42433().method_41753() ? " vsync" : ""));
            }

            if (debugOverlaySettings.showServerTicks) {
                list.add(debugOverlaySettings.serverColor.toString + serverTicks);
            }

            if (debugOverlaySettings.showRenderCounts) {
                list.add(debugOverlaySettings.rendererColor.toString + class_310.method_1551().field_1769.method_3289());
            }

            if (debugOverlaySettings.showParticles) {
                list.add(debugOverlaySettings.particlesColor.toString + class_310.method_1551().field_1769.method_3272());
                // The second particles line combines the method_3052() text with method_18120()
                // after "P: " and ". T: ".
                String sounds = class_310.method_1551().field_1713.method_3052();
                list.add(debugOverlaySettings.particlesColor.toString + "P: " + sounds + ". T: " + class_310.method_1551().field_1687.method_18120());
            }

            if (debugOverlaySettings.showDimension) {
                list.add(debugOverlaySettings.dimensionColor.toString + class_310.method_1551().field_1687.method_31419());
                list.add("");
                // Masking with 15 keeps the low four bits, the position inside a 16-block cell;
                // for x = -17 that is -17 & 15 = 15, not 1, because the mask works on the
                // two's-complement bits.
                list.add(debugOverlaySettings.dimensionColor.toString + String.format(Locale.ROOT, "Chunk-relative: %d %d %d", pos.method_10263() & 15, pos.method_10264() & 15, pos.method_10260() & 15));
            }

            return list;
        }

        class_1297 entity = class_310.method_1551().method_1560();
        // The facing direction is mapped to a readable axis hint; directions other than the four
        // matched cases print "Invalid".
        class_2350 direction = entity.method_5735();
        String dir2;
        switch (direction) {
            case field_11043:
                dir2 = "Towards negative Z";
                break;
            case field_11035:
                dir2 = "Towards positive Z";
                break;
            case field_11039:
                dir2 = "Towards negative X";
                break;
            case field_11034:
                dir2 = "Towards positive X";
                break;
            default:
                dir2 = "Invalid";
        }
        // The HUD's stored chunk position is replaced, and method_1842() called, only when the
        // player's chunk differs from it. This happens before the method_1840, method_1836 and
        // method_1834 calls below, so those run after any change is recorded.
        class_1923 chunkPos = new class_1923(pos);
        if (!Objects.equals(f3DebugHud.field_2085, chunkPos)) {
            f3DebugHud.field_2085 = chunkPos;
            f3DebugHud.method_1842();
        }

        class_1937 world = f3DebugHud.method_1840();
        // Force-loaded chunk ids are only read when the world is a class_3218; otherwise an empty
        // set makes the FC count print 0.
        LongSet longSet = world instanceof class_3218 ? ((class_3218)world).method_17984() : LongSets.EMPTY_SET;

        List<String> list = new ArrayList<>();

        String version2 = class_155.method_16673().comp_4025();

        if (debugOverlaySettings.showMinecraftVersion) {
            // The method_1547() text is appended after a slash only when it is not "release",
            // compared ignoring case.
            list.add(debugOverlaySettings.versionColor.toString + "Minecraft " + version2 + " (" + class_310.method_1551().method_1515() + "/" + ClientBrandRetriever.getClientModName() + ("release".equalsIgnoreCase(class_310.method_1551().method_1547()) ? "" : "/" + class_310.method_1551().method_1547()) + ")");
        }

        if (debugOverlaySettings.showFps) {
            list.add(debugOverlaySettings.fpsColor.toString + String.format(Locale.ROOT, "%d fps T: %s%s", class_310.method_1551().method_47599(), class_310.method_1551().method_61964().method_61937() == 260 ? "inf" : class_310.method_1551().method_61964().method_61937(), class_310.method_1551().field_1690.method_42433().method_41753() ? " vsync" : ""));
        }

        if (debugOverlaySettings.showServerTicks) {
            list.add(debugOverlaySettings.serverColor.toString + serverTicks);
        }

        if (debugOverlaySettings.showRenderCounts) {
            list.add(debugOverlaySettings.rendererColor.toString + class_310.method_1551().field_1769.method_3289());
        }

        if (debugOverlaySettings.showParticles) {
            list.add(debugOverlaySettings.particlesColor.toString + class_310.method_1551().field_1769.method_3272());
            String sounds = class_310.method_1551().field_1713.method_3052();
            list.add(debugOverlaySettings.particlesColor.toString + "P: " + sounds + ". T: " + class_310.method_1551().field_1687.method_18120());
        }

        if (debugOverlaySettings.showDimension) {
            list.add(debugOverlaySettings.dimensionColor.toString + class_310.method_1551().field_1687.method_31419());
        }

        // A copy of the first lines so later sections extend allLines; the integrated world line
        // goes right after the client dimension line and only when method_20603() returns a world.
        List<String> allLines = Lists.newArrayList(list);
        class_3218 integratedServerWorld = f3DebugHud.method_20603();
        String integratedServerWorldDebug = integratedServerWorld != null ? integratedServerWorld.method_31419() : null;
        if (debugOverlaySettings.showDimension && integratedServerWorldDebug != null) {
            allLines.add(debugOverlaySettings.dimensionColor.toString + integratedServerWorldDebug);
        }

        class_5321<class_1937> dimension = class_310.method_1551().field_1687.method_27983();
        class_2960 resourceLocation = dimension.method_29177();

        if (debugOverlaySettings.showForceLoaded) {
            allLines.add(debugOverlaySettings.forceLoadedColor.toString + resourceLocation + " FC: " + ((LongSet)longSet).size());
        }

        // Empty entry separating the header group from the position group.
        allLines.add("");

        if (debugOverlaySettings.showXyz) {
            allLines.add(debugOverlaySettings.xyzColor.toString + String.format(Locale.ROOT, "XYZ: %.3f / %.5f / %.3f", class_310.method_1551().method_1560().method_23317(), class_310.method_1551().method_1560().method_23318(), class_310.method_1551().method_1560().method_23321()));
        }

        if (debugOverlaySettings.showBlock) {
            // Prints absolute block coordinates followed by the same values masked to 0..15.
            allLines.add(debugOverlaySettings.blockColor.toString + String.format(Locale.ROOT, "Block: %d %d %d [%d %d %d]", pos.method_10263(), pos.method_10264(), pos.method_10260(), pos.method_10263() & 15, pos.method_10264() & 15, pos.method_10260() & 15));
        }

        if (debugOverlaySettings.showChunk) {
            // The bracketed part uses method_17887/method_17888 for the in-region position and
            // method_17885/method_17886 for the region file name in the form r.X.Z.mca.
            allLines.add(debugOverlaySettings.chunkColor.toString + String.format(Locale.ROOT, "Chunk: %d %d %d [%d %d in r.%d.%d.mca]", chunkPos.field_9181, class_4076.method_18675(pos.method_10264()), chunkPos.field_9180, chunkPos.method_17887(), chunkPos.method_17888(), chunkPos.method_17885(), chunkPos.method_17886()));
        }

        if (debugOverlaySettings.showFacing) {
            // Yaw and pitch pass through class_3532.method_15393 and are shown with one decimal.
            allLines.add(debugOverlaySettings.facingColor.toString + String.format(Locale.ROOT, "Facing: %s (%s) (%.1f / %.1f)", direction, dir2, class_3532.method_15393(entity.method_36454()), class_3532.method_15393(entity.method_36455())));
        }

        class_2818 clientChunk = f3DebugHud.method_1836();
        // When method_12223() is true on the client chunk, the single line "Waiting for chunk..."
        // stands in for the light, heightmap, biome, difficulty and blending lines.
        if (clientChunk.method_12223()) {
            allLines.add("Waiting for chunk...");
        } else {
            // All three light values are computed even when showLight is off; they are used only
            // by the line below.
            int chunkLight = class_310.method_1551().field_1687.method_2935().method_12130().method_22363(pos, 0);
            int skyLight = class_310.method_1551().field_1687.method_8314(class_1944.field_9284, pos);
            int blockLight = class_310.method_1551().field_1687.method_8314(class_1944.field_9282, pos);

            if (debugOverlaySettings.showLight) {
                allLines.add(debugOverlaySettings.lightColor.toString + "Client Light: " + chunkLight + " (" + skyLight + " sky, " + blockLight + " block)");
            }

            class_2818 serverChunk = f3DebugHud.method_1834();

            // CH line lists client-chunk heights at the player's x/z for each type whose
            // method_16137() is true, e.g. "CH SW: 70 M: 68" when two types qualify.
            StringBuilder sbClient = new StringBuilder("CH");
            for (class_2902.class_2903 type : class_2902.class_2903.values()) {
                if (type.method_16137()) {
                    sbClient.append(" ").append(heightmapAbbreviations.getOrDefault(type, "?")).append(": ").append(clientChunk.method_12005(type, pos.method_10263(), pos.method_10260()));
                }
            }
            if (debugOverlaySettings.showChunkSections) {
                allLines.add(debugOverlaySettings.sectionColor.toString + sbClient.toString());
            }

            // The builder is cleared and reused for the SH line; without setLength(0) the CH text
            // would be repeated at its start.
            sbClient.setLength(0);
            sbClient.append("SH");
            for (class_2902.class_2903 type : class_2902.class_2903.values()) {
                if (type.method_20454()) {
                    sbClient.append(" ").append(heightmapAbbreviations.getOrDefault(type, "?")).append(": ");
                    // A missing server chunk still prints each qualifying label, with "??" in
                    // place of its height.
                    if (serverChunk != null) {
                        sbClient.append(serverChunk.method_12005(type, pos.method_10263(), pos.method_10260()));
                    } else {
                        sbClient.append("??");
                    }
                }
            }
            if (debugOverlaySettings.showChunkSections) {
                allLines.add(debugOverlaySettings.sectionColor.toString + sbClient.toString());
            }

            int height = class_310.method_1551().field_1687.method_31607();
            int maxHeight = class_310.method_1551().field_1687.method_31600();
            // Biome and difficulty lines appear only when y lies between method_31607() inclusive
            // and method_31600() exclusive; a y equal to the upper value is skipped.
            if (pos.method_10264() >= height && pos.method_10264() < maxHeight) {
                if (debugOverlaySettings.showBiome) {
                    class_6880<class_1959> biome = class_310.method_1551().field_1687.method_23753(pos);
                    allLines.add(debugOverlaySettings.biomeColor.toString + "Biome: " + getBiomeName(biome));
                }

                if (serverChunk != null) {
                    float moonBrightness;
                    // 0.5 is used when the world is not a class_3218, so the difficulty can still
                    // be computed.
                    if (world instanceof class_3218) {
                        moonBrightness = ((class_3218)world).method_76332(pos);
                    } else {
                        moonBrightness = 0.5F;
                    }

                    long inhabitedTime = serverChunk.method_12033();
                    // Built from the world's method_8407() and method_8532(), the server chunk's
                    // method_12033() value and the brightness above.
                    class_1266 localDifficulty = new class_1266(world.method_8407(), world.method_8532(), inhabitedTime, moonBrightness);

                    if (debugOverlaySettings.showLocalDifficulty) {
                        // Day number is method_8532() divided by 24000 with integer division, so
                        // 50000 prints Day 2.
                        allLines.add(debugOverlaySettings.difficultyColor.toString + String.format(Locale.ROOT, "Local Difficulty: %.2f // %.2f (Day %d)", localDifficulty.method_5457(), localDifficulty.method_5458(), class_310.method_1551().field_1687.method_8532() / 24000L));
                    }
                } else if (debugOverlaySettings.showLocalDifficulty) {
                    allLines.add(debugOverlaySettings.difficultyColor.toString + "Local Difficulty: ??");
                }
            }

            if (serverChunk != null && serverChunk.method_39297()) {
                allLines.add("Blending: Old");
            }
        }

        // World-generation and spawn lines are added only when method_20603() returns a world;
        // they come after all chunk-dependent lines.
        class_3218 serverWorld = f3DebugHud.method_20603();
        if (serverWorld != null) {
            class_3215 serverChunkManager = serverWorld.method_14178();
            class_2794 chunkGenerator = serverChunkManager.method_12129();
            class_7138 noiseConfig = serverChunkManager.method_41248();

            if (debugOverlaySettings.showChunkSections) {
                // The generator and sampler calls append their own lines straight into allLines,
                // so their text is controlled by those classes rather than by the color settings
                // here.
                chunkGenerator.method_40450(allLines, noiseConfig, pos);
            }

            class_6544.class_6552 multiNoiseBiomeSampler = noiseConfig.method_42371();
            class_1966 structureAccessor = chunkGenerator.method_12098();

            if (debugOverlaySettings.showBiome) {
                structureAccessor.method_38114(allLines, pos, multiNoiseBiomeSampler);
            }

            class_1948.class_5262 spawnDensityInfo = serverChunkManager.method_27908();
            if (debugOverlaySettings.showSpawnCounts) {
                if (spawnDensityInfo != null) {
                    Object2IntMap<class_1311> spawnCounts = spawnDensityInfo.method_27830();
                    int spawnChunkCount = spawnDensityInfo.method_27823();
                    // Each spawn type is shown by the upper-cased first character of its
                    // method_6133() name and its count; a name "abc" with count 3 yields "A: 3". A
                    // null density object prints "SC: N/A".
                    allLines.add(debugOverlaySettings.spawnColor.toString + "SC: " + spawnChunkCount + ", " + (String)Stream.of(class_1311.values()).map((spawnType) -> {
                        char initial = Character.toUpperCase(spawnType.method_6133().charAt(0));
                        return initial + ": " + spawnCounts.getInt(spawnType);
                    }).collect(Collectors.joining(", ")));
                } else {
                    allLines.add(debugOverlaySettings.spawnColor.toString + "SC: N/A");
                }
            }
        }

        GameRendererAccessor gr = (GameRendererAccessor) class_310.method_1551().field_1773;
        // The shader line needs both the setting and a non-null effect object from the accessor;
        // method_62906() is read only after that check.
        if (debugOverlaySettings.showShader && gr.feather$getEffectObject() != null) {
            String shaderEntryLocation = class_310.method_1551().field_1773.method_62906().toString();
            allLines.add(debugOverlaySettings.shaderColor.toString + "Shader: " + shaderEntryLocation);
        }

        String location = class_310.method_1551().method_1483().method_20305();
        if (debugOverlaySettings.showMood) {
            // Mood is rounded to a whole percent, so 0.456 prints "(Mood 46%)"; "%%" emits the
            // literal percent sign.
            allLines.add(debugOverlaySettings.moodColor.toString + location + String.format(Locale.ROOT, " (Mood %d%%)", Math.round(class_310.method_1551().field_1724.method_26269() * 100.0F)));
        }

        return allLines;
    }

    /**
     * Produces the right column: memory, allocation, CPU, display and GPU lines, then, unless
     * method_1555() is true, details about the targeted block, fluid and entity. Empty entries
     * separate the groups. Memory figures come from Runtime and are converted to megabytes by
     * dividing by 1048576.
     */
    public static List<String> getRightLines(class_340 f3DebugHud, DebugOverlayModule.DebugOverlaySettings debugOverlaySettings) {
        long l = Runtime.getRuntime().maxMemory();
        long m = Runtime.getRuntime().totalMemory();
        // Used heap is total minus free; l is the maximum the heap may grow to and m the heap
        // currently reserved.
        long n = m - Runtime.getRuntime().freeMemory();

        List<String> list = new ArrayList<>();

        if (debugOverlaySettings.showMemory) {
            // Percentage is used over maximum with integer division. With 1024 MB used of 4096 MB
            // it prints "Mem:  25% 1024/4096MB"; %03d pads values under 100 to three digits.
            list.add(debugOverlaySettings.memoryColor.toString + String.format(Locale.ROOT, "Mem: % 2d%% %03d/%03dMB", n * 100L / l, n / 1048576L, l / 1048576L));
        }

        if (debugOverlaySettings.showAllocationRate) {
            list.add(debugOverlaySettings.allocationColor.toString + String.format(Locale.ROOT, "Allocation rate: %03dMB /s", allocationTracker.bytesPerSecond(n) / 1048576L));
            // This line reports the reserved heap m against the maximum, not the used heap.
            list.add(debugOverlaySettings.allocationColor.toString + String.format(Locale.ROOT, "Allocated: % 2d%% %03dMB", m * 100L / l, m / 1048576L));
        }

        list.add("");

        if (debugOverlaySettings.showCpu) {
            list.add(debugOverlaySettings.cpuColor.toString + String.format(Locale.ROOT, "CPU: %s", GpuInfo.getCpuInfo()));
        }

        list.add("");

        if (debugOverlaySettings.showDisplay) {
            list.add(debugOverlaySettings.displayColor.toString + String.format(Locale.ROOT, "Display: %dx%d (%s)", class_310.method_1551().method_22683().method_4489(), class_310.method_1551().method_22683().method_4506(), GpuInfo.getVendor()));
        }

        if (debugOverlaySettings.showGpu) {
            list.add(debugOverlaySettings.gpuColor.toString + GpuInfo.getVersion());
        }

        if (debugOverlaySettings.showGpuDriver) {
            list.add(debugOverlaySettings.driverColor.toString + GpuInfo.getVersion());
        }

        // Returning here leaves out every targeted block, fluid and entity line.
        if (class_310.method_1551().method_1555()) {
            return list;
        }

        class_239 hitResult = class_310.method_1551().field_1765;
        // Only a hit of type field_1332 is cast to class_3965; other hit types skip the section
        // without a cast.
        if (debugOverlaySettings.showTargetedBlock && hitResult != null && hitResult.method_17783() == class_239.class_240.field_1332) {
            class_2338 blockPos = ((class_3965)hitResult).method_17777();
            class_2680 blockState = class_310.method_1551().field_1687.method_8320(blockPos);

            list.add("");
            class_124 color = class_124.field_1073;
            // The section's color string comes first, then class_124.field_1073, so the heading
            // carries both prefixes.
            list.add(debugOverlaySettings.targetColor.toString + color + "Targeted Block: " + blockPos.method_10263() + ", " + blockPos.method_10264() + ", " + blockPos.method_10260());
            list.add(debugOverlaySettings.targetColor.toString + String.valueOf(class_7923.field_41175.method_10221(blockState.method_26204())));

            // One line per property via propertyToString, followed by one "#"-prefixed line per
            // tag from method_40144().
            for (Map.Entry<class_2769<?>, Comparable<?>> entry : blockState.method_11656().entrySet()) {
                list.add(debugOverlaySettings.targetColor.toString + propertyToString(entry));
            }

            blockState.method_40144().map((tag) -> "#" + String.valueOf(tag.comp_327())).forEach(tagLine -> list.add(debugOverlaySettings.targetColor.toString + tagLine));
        }

        class_239 fluidHitResult = class_310.method_1551().field_1765;
        if (debugOverlaySettings.showTargetedBlock && fluidHitResult != null && fluidHitResult.method_17783() == class_239.class_240.field_1332) {
            // Uses the same hit position as the block section but reads the fluid state there, so
            // both sections appear for one hit.
            class_2338 blockPos = ((class_3965)fluidHitResult).method_17777();
            class_3610 fluidState = class_310.method_1551().field_1687.method_8316(blockPos);

            list.add("");
            class_124 color = class_124.field_1073;
            list.add(debugOverlaySettings.targetColor.toString + color + "Targeted Fluid: " + blockPos.method_10263() + ", " + blockPos.method_10264() + ", " + blockPos.method_10260());
            list.add(debugOverlaySettings.targetColor.toString + String.valueOf(class_7923.field_41173.method_10221(fluidState.method_15772())));

            for (Map.Entry<class_2769<?>, Comparable<?>> entry : fluidState.method_11656().entrySet()) {
                list.add(debugOverlaySettings.targetColor.toString + propertyToString(entry));
            }

            // Fluid tags are listed the same way as block tags, each prefixed with "#".
            fluidState.method_40181().map((tag) -> "#" + String.valueOf(tag.comp_327())).forEach(tagLine -> list.add(debugOverlaySettings.targetColor.toString + tagLine));
        }

        class_1297 entity = class_310.method_1551().field_1692;
        // Adds a heading and the registry id of the entity's method_5864() value when an entity is
        // set and the setting is on.
        if (debugOverlaySettings.showTargetedEntity && entity != null) {
            list.add("");
            list.add(debugOverlaySettings.entityColor.toString + String.valueOf(class_124.field_1073) + "Targeted Entity");
            list.add(String.valueOf(class_7923.field_41177.method_10221(entity.method_5864())));
        }

        return list;
    }

    /**
     * Returns the registry id text when method_40229() yields a key, or "[unregistered …]"
     * wrapping the value's string form otherwise; the two lambdas cover the two forms.
     */
    private static String getBiomeName(class_6880<class_1959> biome) {
        return (String)biome.method_40229().map((biomeKey) -> {
            return biomeKey.method_29177().toString();
        }, (biome2) -> {
            return "[unregistered " + String.valueOf(biome2) + "]";
        });
    }

    /**
     * Formats a property as "name: value" using method_11899() for the name. Boolean values are
     * prefixed with class_124.field_1060 when true and field_1061 when false, so "powered: true"
     * gets the first code before "true"; other values are printed unchanged.
     */
    private static String propertyToString(Map.Entry<?, ?> entry) {
        class_2769<?> property = (class_2769)entry.getKey();
        Comparable<?> comparable = (Comparable)entry.getValue();
        String string = property.method_11899();
        String string2 = comparable.toString();
        if (Boolean.TRUE.equals(comparable)) {
            string2 = "" + class_124.field_1060 + string2;
        } else if (Boolean.FALSE.equals(comparable)) {
            string2 = "" + class_124.field_1061 + string2;
        }

        return string + ": " + string2;
    }
}
