/*
 * Builds the two columns of a customised F3 debug overlay as lists of strings, each prefixed with
 * a color code string from an F3Settings object. getLeftDebugLines gathers tick rate, network,
 * counts, position, chunk, light, heightmap, biome, difficulty, spawn, shader and sound lines.
 * getRightDebugLines gathers memory, allocation, CPU, display and GPU lines, then details of the
 * targeted block, fluid and entity. Most lines are added only when their show flag is set, and the
 * order of additions is the order on screen. When class_310.method_1551().method_1555() is true,
 * both methods return a shorter list, and the static allocationTracker keeps its state between
 * calls to getRightDebugLines.
 */
package net.selvotro.feather;

import com.google.common.collect.Lists;

import net.selvotro.feather.mixin.core.GameRendererAccessor;

import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.longs.LongSets;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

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
import net.minecraft.class_634;
import net.minecraft.class_6544;
import net.minecraft.class_6880;
import net.minecraft.class_7138;
import net.minecraft.class_7923;
import net.minecraft.class_8921;
import net.minecraft.client.ClientBrandRetriever;

public class F3DebugText {

    /**
     * One tracker is shared by every call, so each calculate call sees the values passed on
     * earlier calls; it is only called while showAllocation is on.
     */
    private static final CustomF3.AllocationTracker allocationTracker = new CustomF3.AllocationTracker();

    /**
     * @return Left side of the F3 screen
     */
    public static List<String> getLeftDebugLines(class_340 hud, CustomF3.F3Settings settings) {
        // minecraftServer may be null, and null selects the quoted-name form of the server line
        // below instead of the integrated form.
        class_1132 minecraftServer = class_310.method_1551().method_1576();
        class_634 clientPlayNetworkHandler = class_310.method_1551().method_1562();
        class_2535 clientConnection = clientPlayNetworkHandler.method_48296();
        class_8921 clientTickRateManager = class_310.method_1551().field_1687.method_54719();
        // f and g end up as the tx and rx figures, printed with no decimals by %.0f.
        float f = clientConnection.method_10745();
        float g = clientConnection.method_10762();
        String string;
        // The chain picks the first match, so the stepping text wins over the plain frozen text;
        // with neither, the suffix is empty.
        if (clientTickRateManager.method_54752()) {
            string = " (frozen - stepping)";
        } else if (clientTickRateManager.method_54754()) {
            string = " (frozen)";
        } else {
            string = "";
        }

        String string2;
        if (minecraftServer != null) {
            boolean bl = minecraftServer.method_54833().method_54670();
            // While bl is true the suffix becomes " (sprinting)", replacing any frozen suffix
            // chosen above, and the tick time is shown as "-".
            if (bl) {
                string = " (sprinting)";
            }

            // For example, method_54749 returning 50.0 formats as "50.0", while a sprinting server
            // gives "-".
            String string3 = bl ? "-" : String.format(Locale.ROOT, "%.1f", clientTickRateManager.method_54749());
            // With method_54832 = 12.34, string3 "50.0", no suffix, f = 4 and g = 7, this gives
            // "Integrated server @ 12.3/50.0 ms, 4 tx, 7 rx".
            string2 = String.format(
                    Locale.ROOT, "Integrated server @ %.1f/%s ms%s, %.0f tx, %.0f rx",
                    minecraftServer.method_54832(), string3, string, f, g
            );
        } else {
            // The name from method_52790 is wrapped in quotes, and the same tick suffix and tx/rx
            // figures follow.
            string2 = String.format(Locale.ROOT, "\"%s\" server%s, %.0f tx, %.0f rx", clientPlayNetworkHandler.method_52790(), string, f, g);
        }

        // blockPos is taken once and reused for every coordinate, chunk, light, heightmap and
        // biome value, so all of them describe the same block.
        class_2338 blockPos = class_310.method_1551().method_1560().method_24515();
        // Short branch: it builds at most eight lines and returns without the direction, chunk
        // refresh, light, heightmap or server-side sections.
        if (class_310.method_1551().method_1555()) {
            List<String> list = new ArrayList<>();
            String version = class_155.method_16673().comp_4025();
            // Writes the version color string to the debug log on every call of this branch.
            DebugLogger.INSTANCE.debug("CustomF3", "Color stuff: " + settings.versionColor.toString);
            if (settings.showVersion) {
                list.add(settings.versionColor.toString + "Minecraft " + version + " (" + class_310.method_1551().method_1515() + "/" + ClientBrandRetriever.getClientModName() + ")");
            }
            if (settings.showFps) {
                list.add(settings.fpsColor.toString + class_310.method_1551().field_1770);
            }
            if (settings.showServer) {
                list.add(settings.serverColor.toString + string2);
            }
            if (settings.showChunks) {
                list.add(settings.chunksColor.toString + class_310.method_1551().field_1769.method_3289());
            }
            if (settings.showEntities) {
                list.add(settings.entitiesColor.toString + class_310.method_1551().field_1769.method_3272());
                String string4 = class_310.method_1551().field_1713.method_3052();
                list.add(settings.entitiesColor.toString + "P: " + string4 + ". T: " + class_310.method_1551().field_1687.method_18120());
            }
            if (settings.showWorldInfo) {
                list.add(settings.worldInfoColor.toString + class_310.method_1551().field_1687.method_31419());
                // Here the blank separator is added only together with the world info lines.
                list.add("");
                // Masking with 15 gives the position inside a 16-block chunk, for example x = 37
                // gives 5 and x = -3 gives 13, because of two's complement.
                list.add(settings.worldInfoColor.toString + String.format(Locale.ROOT, "Chunk-relative: %d %d %d", blockPos.method_10263() & 15, blockPos.method_10264() & 15, blockPos.method_10260() & 15));
            }

            return list;
        } else {
            // Full branch: entity is the same object blockPos came from, and its facing and
            // rotation feed the Facing line.
            class_1297 entity = class_310.method_1551().method_1560();
            class_2350 direction = entity.method_5735();
            String string5;
            // Only the four horizontal values get axis text, and any other value of method_5735
            // falls to "Invalid".
            switch (direction) {
                case field_11043:
                    string5 = "Towards negative Z";
                    break;
                case field_11035:
                    string5 = "Towards positive Z";
                    break;
                case field_11039:
                    string5 = "Towards negative X";
                    break;
                case field_11034:
                    string5 = "Towards positive X";
                    break;
                default:
                    string5 = "Invalid";
            }

            class_1923 chunkPos = new class_1923(blockPos);
            // The hud's stored chunk is updated and method_1842 is called only when the block has
            // moved into a different chunk. This runs before method_1840, method_1836, method_1834
            // and method_20603 are read below.
            if (!Objects.equals(hud.field_2085, chunkPos)) {
                hud.field_2085 = chunkPos;
                hud.method_1842();
            }

            class_1937 world = hud.method_1840();
            // Falls back to an empty set when the world is not a class_3218, so the FC count on
            // the dimension line reads 0.
            LongSet longSet = (LongSet) (world instanceof class_3218 ? ((class_3218) world).method_17984() : LongSets.EMPTY_SET);
            List<String> list = new ArrayList<>();
            String version = class_155.method_16673().comp_4025();

            if (settings.showVersion) {
                // Adds "/" plus the method_1547 value unless that value equals "release" ignoring
                // case, so a value of "snapshot" ends the line with "/snapshot)".
                list.add(settings.versionColor.toString + "Minecraft " + version + " (" + class_310.method_1551().method_1515() + "/" + ClientBrandRetriever.getClientModName() + ("release".equalsIgnoreCase(class_310.method_1551().method_1547()) ? "" : "/" + class_310.method_1551().method_1547()) + ")");
            }
            if (settings.showFps) {
                list.add(settings.fpsColor.toString + class_310.method_1551().field_1770);
            }
            if (settings.showServer) {
                list.add(settings.serverColor.toString + string2);
            }
            if (settings.showChunks) {
                list.add(settings.chunksColor.toString + class_310.method_1551().field_1769.method_3289());
            }
            if (settings.showEntities) {
                list.add(settings.entitiesColor.toString + class_310.method_1551().field_1769.method_3272());
                String particleCount = class_310.method_1551().field_1713.method_3052();
                list.add(settings.entitiesColor.toString + "P: " + particleCount + ". T: " + class_310.method_1551().field_1687.method_18120());
            }
            if (settings.showWorldInfo) {
                list.add(settings.worldInfoColor.toString + class_310.method_1551().field_1687.method_31419());
            }

            // From here on, lines go into list2, a copy of list, and list2 is what this branch
            // returns.
            List<String> list2 = Lists.newArrayList(list);
            String igName = hud.method_27871();
            if (settings.showWorldInfo) {
                // A null name from method_27871 adds no line, even with showWorldInfo on.
                if (igName != null) {
                    list2.add(settings.worldInfoColor.toString + igName);
                }
            }

            class_2960 dimensionName = class_310.method_1551().field_1687.method_27983().method_29177();
            if (settings.showDimension) {
                list2.add(settings.dimensionColor.toString + dimensionName + " FC: " + longSet.size());
            }

            // In this branch the blank separator is always added, whatever the settings.
            list2.add("");

            if (settings.showCoordinates) {
                // X and Z are printed with three decimals and Y with five.
                list2.add(settings.coordinatesColor.toString + String.format(
                        Locale.ROOT, "XYZ: %.3f / %.5f / %.3f",
                        class_310.method_1551().method_1560().method_23317(),
                        class_310.method_1551().method_1560().method_23318(),
                        class_310.method_1551().method_1560().method_23321()
                ));
            }

            if (settings.showBlock) {
                // For block (-3, 70, 37) this prints "Block: -3 70 37 [13 6 5]".
                list2.add(
                        settings.blockColor.toString + String.format(
                                Locale.ROOT, "Block: %d %d %d [%d %d %d]", blockPos.method_10263(), blockPos.method_10264(),
                                blockPos.method_10260(),
                                blockPos.method_10263() & 15, blockPos.method_10264() & 15, blockPos.method_10260() & 15
                        )
                );
            }

            if (settings.showChunk) {
                // The first three numbers are chunkPos.field_9181, class_4076.method_18675 of the
                // block Y and chunkPos.field_9180. The bracket holds method_17887/method_17888 and
                // the two numbers placed into the r.%d.%d.mca name.
                list2.add(
                        settings.chunkColor.toString + String.format(
                                Locale.ROOT, "Chunk: %d %d %d [%d %d in r.%d.%d.mca]", chunkPos.field_9181,
                                class_4076.method_18675(blockPos.method_10264()),
                                chunkPos.field_9180,
                                chunkPos.method_17887(), chunkPos.method_17888(),
                                chunkPos.method_17885(), chunkPos.method_17886()
                        )
                );
            }

            if (settings.showFacing) {
                list2.add(
                        settings.facingColor.toString + String.format(
                                Locale.ROOT, "Facing: %s (%s) (%.1f / %.1f)", direction, string5,
                                class_3532.method_15393(entity.method_36454()), class_3532.method_15393(entity.method_36455())
                        )
                );
            }
            // worldChunk's method_12223 decides the whole block below: when true, only "Waiting
            // for chunk..." is added, whatever the settings.
            class_2818 worldChunk = hud.method_1836();
            if (worldChunk.method_12223()) {
                list2.add("Waiting for chunk...");
            } else {
                // The light values i, j and k are computed even when showLight is off.
                int i = class_310.method_1551().field_1687.method_2935().method_12130().method_22363(blockPos, 0);
                int j = class_310.method_1551().field_1687.method_8314(class_1944.field_9284, blockPos);
                int k = class_310.method_1551().field_1687.method_8314(class_1944.field_9282, blockPos);
                if (settings.showLight) {
                    list2.add(settings.lightColor.toString + "Client Light: " + i + " (" + j + " sky, " + k + " block)");
                }
                class_2818 worldChunk2 = hud.method_1834();
                // One StringBuilder serves both heightmap lines. CH covers the types whose
                // method_16137 is true and reads worldChunk, while SH covers those whose
                // method_20454 is true and reads worldChunk2.
                StringBuilder stringBuilder = new StringBuilder("CH");

                for (class_2902.class_2903 types : class_2902.class_2903.values()) {
                    if (types.method_16137()) {
                        // Each entry is the label from class_340.field_19274 for the type, then
                        // the height method_12005 gives at the block's X and Z.
                        stringBuilder.append(" ").append(class_340.field_19274.get(types)).append(": ").append(worldChunk.method_12005(types, blockPos.method_10263(), blockPos.method_10260()));
                    }
                }

                if (settings.showHeightmaps) {
                    list2.add(settings.heightmapColor.toString + stringBuilder.toString());
                }
                // Clearing the builder is what stops the SH line from starting with the whole CH
                // text.
                stringBuilder.setLength(0);
                stringBuilder.append("SH");

                for (class_2902.class_2903 typex : class_2902.class_2903.values()) {
                    if (typex.method_20454()) {
                        stringBuilder.append(" ").append(class_340.field_19274.get(typex)).append(": ");
                        // worldChunk2 may be null, and then each SH entry shows "??" in place of a
                        // height.
                        if (worldChunk2 != null) {
                            stringBuilder.append(worldChunk2.method_12005(typex, blockPos.method_10263(), blockPos.method_10260()));
                        } else {
                            stringBuilder.append("??");
                        }
                    }
                }
                if (settings.showHeightmaps) {
                    list2.add(settings.heightmapColor.toString + stringBuilder.toString());
                }

                int m = class_310.method_1551().field_1687.method_31607();
                int l = class_310.method_1551().field_1687.method_31600();
                // Biome and difficulty lines need Y in the half-open range [m, l); with m = -64
                // and l = 320, Y = -64 qualifies but Y = 320 does not.
                if (blockPos.method_10264() >= m && blockPos.method_10264() < l) {
                    if (settings.showBiome) {
                        class_6880 biomeEntry2 = class_310.method_1551().field_1687.method_23753(blockPos);
                        list2.add(settings.biomeColor.toString + "Biome: " + class_340.method_40205(biomeEntry2));
                    }

                    if (worldChunk2 != null) {
                        float n = world.method_30272();
                        long o = worldChunk2.method_12033();
                        // localDifficulty is built from the world's method_8407 and method_8532
                        // values, the chunk's method_12033 value o and the float n.
                        class_1266 localDifficulty = new class_1266(world.method_8407(), world.method_8532(), o, n);
                        if (settings.showLocalDifficulty) {
                            list2.add(
                                    settings.localDifficultyColor.toString + String.format(
                                            Locale.ROOT, "Local Difficulty: %.2f // %.2f (Day %d)",
                                            localDifficulty.method_5457(), localDifficulty.method_5458(),
                                            class_310.method_1551().field_1687.method_8532() / 24000L
                                    )
                            );
                        }
                    } else if (settings.showLocalDifficulty) {
                        // With no worldChunk2 the difficulty line still appears, but as "??".
                        list2.add(settings.localDifficultyColor.toString + "Local Difficulty: ??");
                    }
                }

                if (worldChunk2 != null) {
                    // The Blending line is not gated by any setting.
                    if (worldChunk2.method_39297()) {
                        list2.add("Blending: Old");
                    }
                }
            }

            class_3218 serverWorldX = hud.method_20603();
            // The server-side section runs only when hud.method_20603 returns non-null.
            if (serverWorldX != null) {
                class_3215 serverChunkManager = serverWorldX.method_14178();
                class_2794 chunkGenerator2 = serverChunkManager.method_12129();
                class_7138 levelProperties = serverChunkManager.method_41248();
                if (settings.showHeightmaps) {
                    // method_40450 appends its own lines straight into list2, under the
                    // showHeightmaps flag.
                    chunkGenerator2.method_40450(list2, levelProperties, blockPos);
                }
                class_6544.class_6552 spawnSettings = levelProperties.method_42371();
                class_1966 BiomeSource = chunkGenerator2.method_12098();

                if (settings.showBiome) {
                    // method_38114 likewise appends directly into list2, under the showBiome flag.
                    BiomeSource.method_38114(list2, blockPos, spawnSettings);
                }
                class_1948.class_5262 spawnChunkStatus = serverChunkManager.method_27908();
                if (settings.showSpawnCounts) {
                    if (spawnChunkStatus != null) {
                        Object2IntMap<class_1311> object2IntMap2 = spawnChunkStatus.method_27830();
                        int t = spawnChunkStatus.method_27823();
                        // Builds "SC: t" followed by one entry per class_1311 value, using the
                        // upper-cased first character of its method_6133 name and its count. A
                        // group named "monster" counted at 3 shows "M: 3".
                        list2.add(
                                settings.spawnCountsColor.toString + "SC: " + t + ", " + Stream.of(class_1311.values())
                                        .map(
                                                spawnGroup -> Character.toUpperCase(spawnGroup.method_6133().charAt(0))
                                                        + ": " + object2IntMap2.getInt(spawnGroup)
                                        )
                                        .collect(Collectors.joining(", "))
                        );
                    } else {
                        list2.add(settings.spawnCountsColor.toString + "SC: N/A");
                    }
                }
            }

            GameRendererAccessor gameRenderer = (GameRendererAccessor) class_310.method_1551().field_1773;

            // Guarding on the accessor's effect object means method_62906 is only called when that
            // object is non-null.
            if (settings.showShader && gameRenderer.feather$getEffectObject() != null) {
                String shader = class_310.method_1551().field_1773.method_62906().toString();
                list2.add(settings.shaderColor.toString + "Shader: " + shader);
            }
            String soundDebugString = class_310.method_1551().method_1483().method_20305();
            if (settings.showSound) {
                // The mood value is scaled by 100 and rounded, so 0.456 prints " (Mood 46%)"; %%
                // yields the literal percent sign.
                list2.add(
                        settings.soundColor.toString + soundDebugString + String.format(
                                Locale.ROOT, " (Mood %d%%)",
                                Math.round(class_310.method_1551().field_1724.method_26269() * 100.0F)
                        )
                );
            }

            return list2;
        }
    }

    /**
     * @return Right side of the F3 screen
     */
    public static List<String> getRightDebugLines(class_340 hud, CustomF3.F3Settings settings) {
        long l = Runtime.getRuntime().maxMemory();
        long m = Runtime.getRuntime().totalMemory();
        long n = Runtime.getRuntime().freeMemory();
        // o is memory in use: the heap total currently reserved minus its free part. l is the
        // ceiling the JVM may grow to.
        long o = m - n;

        List<String> list = new ArrayList<>();
        if (settings.showMemory) {
            // Percent uses integer long division, so o = 1,000,000,000 and l = 4,000,000,000 gives
            // 25. "% 2d" pads it to two characters with a leading space, and method_1838 turns the
            // byte counts into the MB figures.
            list.add(settings.memoryColor.toString + String.format(Locale.ROOT, "Mem: % 2d%% %03d/%03dMB", o * 100L / l, class_340.method_1838(o), class_340.method_1838(l)));
        }

        if (settings.showAllocation) {
            // The tracker gets the current used-memory value o, and its result is passed through
            // method_1838 for the MB/s figure.
            list.add(settings.allocationColor.toString + String.format(Locale.ROOT, "Allocation rate: %03dMB /s", class_340.method_1838(allocationTracker.calculate(o))));
            // Allocated compares the reserved total m with the ceiling l, in the same way as the
            // Mem line.
            list.add(settings.allocationColor.toString + String.format(Locale.ROOT, "Allocated: % 2d%% %03dMB", m * 100L / l, class_340.method_1838(m)));
        }
        // These blank separators are added whatever the settings.
        list.add("");
        if (settings.showCpu) {
            list.add(settings.cpuColor.toString + String.format(Locale.ROOT, "CPU: %s", SystemInfo.getCpuInfo()));
        }
        list.add("");
        if (settings.showDisplay) {
            list.add(settings.displayColor.toString + String.format(Locale.ROOT, "Display: %dx%d (%s)", class_310.method_1551().method_22683().method_4489(), class_310.method_1551().method_22683().method_4506(), SystemInfo.getGpuVendor()));

        }
        if (settings.showGpu) {
            list.add(settings.gpuColor.toString + SystemInfo.getGpuRenderer());
        }
        if (settings.showOpenGl) {
            // glGetString reads the version from the OpenGL context current on the calling thread.
            list.add(settings.openGlColor.toString + org.lwjgl.opengl.GL11.glGetString(org.lwjgl.opengl.GL11.GL_VERSION));
        }
        // The short mode returns before any targeted block, fluid or entity details.
        if (class_310.method_1551().method_1555()) {
            return list;
        } else {
            // The cast to class_3965 is made only after the hit type equals field_1332, so other
            // hit results never reach it.
            if (settings.showTargeted && hud.field_2082.method_17783() == class_239.class_240.field_1332) {
                class_2338 blockPos = ((class_3965) hud.field_2082).method_17777();
                class_2680 blockState = class_310.method_1551().field_1687.method_8320(blockPos);
                list.add("");
                class_124 underline = class_124.field_1073;
                // The underline code follows the color code, so the heading is both colored and
                // underlined.
                list.add(settings.targetedColor.toString + underline + "Targeted Block: " + blockPos.method_10263() + ", " + blockPos.method_10264() + ", " + blockPos.method_10260());
                list.add(settings.targetedColor.toString + class_7923.field_41175.method_10221(blockState.method_26204()));

                // Adds one line per property entry of the block state, with the text from
                // hud.method_1845.
                for (Map.Entry<class_2769<?>, Comparable<?>> entry : blockState.method_11656().entrySet()) {
                    list.add(settings.targetedColor.toString + hud.method_1845(entry));
                }

                // Adds one "#"-prefixed line per tag id the block state yields.
                blockState.method_40144().forEach(tag -> {
                    list.add(settings.targetedColor.toString + "#" + tag.comp_327());
                });
            }

            // Same layout as the block section, but for the hit stored in field_2083 and the fluid
            // state at its position.
            if (settings.showTargeted && hud.field_2083.method_17783() == class_239.class_240.field_1332) {
                class_2338 blockPos = ((class_3965) hud.field_2083).method_17777();
                class_3610 fluidState = class_310.method_1551().field_1687.method_8316(blockPos);
                list.add("");
                class_124 underline = class_124.field_1073;
                list.add(settings.targetedColor.toString + underline + "Targeted Fluid: " + blockPos.method_10263() + ", " + blockPos.method_10264() + ", " + blockPos.method_10260());
                list.add(settings.targetedColor.toString + class_7923.field_41173.method_10221(fluidState.method_15772()));

                for (Map.Entry<class_2769<?>, Comparable<?>> entry : fluidState.method_11656().entrySet()) {
                    list.add(settings.targetedColor.toString + hud.method_1845(entry));
                }

                fluidState.method_40181().forEach(tag -> {
                    list.add(settings.targetedColor.toString + "#" + tag.comp_327());
                });
            }

            class_1297 entity = class_310.method_1551().field_1692;
            // A null entity in field_1692 leaves out the whole targeted entity section.
            if (settings.showTargetedEntity && entity != null) {
                list.add("");
                list.add(settings.targetedEntityColor.toString + class_124.field_1073 + "Targeted Entity");
                list.add(String.valueOf(class_7923.field_41177.method_10221(entity.method_5864())));
            }
            return list;
        }
    }
}
