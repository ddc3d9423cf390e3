/*
 * Debug logging helpers for scene data, built on the creation stacks that SceneDataTracker
 * records. formatStack turns a recorded stack into a filtered, capped, readable trace. The log
 * methods print a type header, selected fields of known subclasses, and that trace. The frame
 * summary and class-name search first check that the tracker is enabled; if not, they log a notice
 * and return. All members are static and write through one logger.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;
import gg.telvavio.renderer.rendergraph.scene.ISceneData;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public final class SceneDebugHelper {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("SceneDebugHelper");

    private SceneDebugHelper() {
    }

    public static String formatCreationStack(ISceneData sceneData) {
        StackTraceElement[] stack = SceneDataTracker.getCreationStack(sceneData);
        return formatStack(stack);
    }

    public static String formatStack(@Nullable StackTraceElement[] stack) {
        if (stack == null) {
            // A null stack becomes this message instead of an exception, so callers can log the
            // result as is.
            return "Stack trace not available (enable debug mode with Wish.isRendererDebug())";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Creation stack trace:\n");

        int relevantFrames = 0;
        for (StackTraceElement element : stack) {
            // Skip Java internals and our code
            String className = element.getClassName();
            // Platform packages are matched by prefix and the rest by substring, so any class
            // whose name merely contains one of these words is also dropped. Skipped frames do not
            // count toward the frame limit.
            if (className.startsWith("java.") ||
                    className.startsWith("sun.") ||
                    className.startsWith("jdk.") ||
                    className.contains("SceneDataDebugRegistry") ||
                    className.contains("SceneDataTracker") ||
                    className.contains("ISceneData")) {
                continue;
            }

            // This is a relevant frame
            boolean isFeatherFrame = className.contains("feather") || className.contains("selvotro");
            // Frames whose class name contains "feather" or "selvotro" get a "-> " marker; the
            // rest are indented to the same width.
            sb.append("  ");
            if (isFeatherFrame) {
                sb.append("-> ");
            } else {
                sb.append("   ");
            }
            sb.append(element.getClassName())
                    .append(".")
                    .append(element.getMethodName())
                    .append("(")
                    .append(element.getFileName())
                    .append(":")
                    .append(element.getLineNumber())
                    .append(")\n");

            relevantFrames++;
            // The count rises after a frame is written, so at most 16 frames appear. When the 16th
            // is written the count reaches 16, the truncated line is added and the loop stops.
            if (relevantFrames > 15) {
                sb.append("  ... (truncated)\n");
                break;
            }
        }

        return sb.toString();
    }

    public static void logSceneData(ISceneData sceneData) {
        LOGGER.info("=== Scene Data Debug Info ===");
        LOGGER.info("Type: {}", sceneData.getClass().getSimpleName());

        // Not exclusive with the BackgroundRenderCommand check below; data that is both gets both blocks logged.
        if (sceneData instanceof OffsetTransform guiData) {
            LOGGER.info("Position: ({}, {}, {})", guiData.offsetX, guiData.offsetY, guiData.offsetZ);
            LOGGER.info("Transform: {}", guiData.transform);
        }

        if (sceneData instanceof BackgroundRenderCommand rectData) {
            LOGGER.info("Size: {}x{}", rectData.width, rectData.height);
            LOGGER.info("Style: {}", rectData.style);
            LOGGER.info("State: {}", rectData.rectState);
        }

        LOGGER.info(formatCreationStack(sceneData));
        LOGGER.info("=============================");
    }

    public static void logGeometryData(IGeometryData geometryData) {
        LOGGER.info("=== Geometry Data Debug Info ===");
        LOGGER.info("Type: {}", geometryData.getClass().getSimpleName());

        // formatCreationStack accepts only ISceneData, so a stack is printed only when the
        // geometry object is also scene data.
        if (geometryData instanceof ISceneData) {
            LOGGER.info(formatCreationStack((ISceneData) geometryData));
        } else {
            LOGGER.info("(No creation stack - not ISceneData)");
        }

        LOGGER.info("================================");
    }

    public static void logFrameSummary() {
        if (!SceneDataTracker.isEnabled()) {
            LOGGER.info("Scene data debug registry is disabled. Enable with development mode + renderer debug.");
            return;
        }

        Map<ISceneData, StackTraceElement[]> instances = SceneDataTracker.getAllCreationStacks();

        LOGGER.info("=== Frame Scene Data Summary ===");
        LOGGER.info("Total instances: {}", instances.size());

        // Group by type
        var typeGroups = instances.keySet().stream()
                .collect(Collectors.groupingBy(
                        data -> data.getClass().getSimpleName(),
                        Collectors.counting()
                ));

        // groupingBy with counting gives no guaranteed iteration order, so type lines may appear
        // in any order. Types are keyed by simple name, so same-named classes from different
        // packages are counted together.
        LOGGER.info("By type:");
        for (var entry : typeGroups.entrySet()) {
            LOGGER.info("  {}: {}", entry.getKey(), entry.getValue());
        }

        LOGGER.info("================================");
    }

    public static void logSceneDataFrom(String className) {
        if (!SceneDataTracker.isEnabled()) {
            LOGGER.info("Scene data debug registry is disabled.");
            return;
        }

        Map<ISceneData, StackTraceElement[]> instances = SceneDataTracker.getAllCreationStacks();

        LOGGER.info("=== Scene Data from '{}' ===", className);

        int count = 0;
        for (var entry : instances.entrySet()) {
            StackTraceElement[] stack = entry.getValue();
            // Entries without a recorded stack cannot match and are skipped.
            if (stack == null) continue;

            // A plain substring test, so a short name such as "Gui" matches every class whose name
            // contains it.
            boolean matches = Arrays.stream(stack)
                    .anyMatch(e -> e.getClassName().contains(className));

            if (matches) {
                // The count rises before logging, so matches are numbered from 1.
                count++;
                ISceneData data = entry.getKey();
                LOGGER.info("  [{}] {}", count, data.getClass().getSimpleName());

                if (data instanceof OffsetTransform guiData) {
                    LOGGER.info("    Position: ({}, {}, {})", guiData.offsetX, guiData.offsetY, guiData.offsetZ);
                }

                // Log first relevant frame
                for (StackTraceElement element : stack) {
                    if (element.getClassName().contains(className)) {
                        LOGGER.info("    Created at: {}.{}({}:{})",
                                element.getClassName(), element.getMethodName(),
                                element.getFileName(), element.getLineNumber());
                        break;
                    }
                }
            }
        }

        LOGGER.info("Total matches: {}", count);
        LOGGER.info("================================");
    }

    public static boolean isRegistryEnabled() {
        return SceneDataTracker.isEnabled();
    }
}
