/*
 * Formats and logs debug information about scene data and geometry objects. Creation stack traces
 * pass through formatStackTrace, which filters and truncates frames and is reused by the
 * per-object loggers. The frame summary and the filtered listing read a snapshot map of objects to
 * traces from StackTraceTracker. Both of those return after logging a notice when the tracker
 * reports it is disabled. All output goes to one logger at info level.
 */
package net.selvotro.feather;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Helper for debugging scene data and geometry data at runtime.
 *
 * <p>Provides logging utilities for tracking scene and geometry objects
 * using creation stack traces.
 */
public final class SceneDebugHelper {

    private static final Logger logger = DevLog.getLogger("SceneDebugHelper");

    private SceneDebugHelper() {
    }

    /**
     * Gets a formatted creation stack trace for debugging.
     */
    public static String describeCreationStack(SceneData data) {
        return formatStackTrace(data.getCreationTrace());
    }

    /**
     * Formats a stack trace for display.
     */
    public static String formatStackTrace(@Nullable StackTraceElement[] trace) {
        // A null trace yields a fixed hint string rather than null, so callers can log the result
        // unconditionally.
        if (trace == null) {
            return "Stack trace not available (enable debug mode with Feather.isRendererDebug())";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Creation stack trace:\n");

        int count = 0;
        for (StackTraceElement element : trace) {
            // Skip internal Java and framework frames
            String className = element.getClassName();
            // Frames from JDK packages and from the tracking classes are skipped before the
            // counter is touched, so the frame limit applies only to printed frames.
            if (className.startsWith("java.") ||
                    className.startsWith("sun.") ||
                    className.startsWith("jdk.") ||
                    className.contains("SceneDataDebugRegistry") ||
                    className.contains("ISceneData")) {
                continue;
            }

            // Highlight Feather frames
            boolean isUserCode = className.contains("feather") ||
                    className.contains("selvotro");

            // Frames whose class name contains "feather" or "selvotro" get an arrow marker, and
            // other frames get three spaces so the columns stay aligned.
            sb.append("  ");
            if (isUserCode) {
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

            // The pre-increment is tested after a frame is appended, so up to 16 frames are
            // printed. After the 16th frame count becomes 16, 16 > 15 is true, and the truncation
            // note is added even if no frames remain.
            if (++count > 15) {
                sb.append("  ... (truncated)\n");
                break;
            }
        }

        return sb.toString();
    }

    /**
     * Logs debug information about a scene data object.
     */
    public static void logSceneData(SceneData data) {
        logger.info("=== Scene Data Debug Info ===");
        logger.info("Type: {}", data.getClass().getSimpleName());

        // The two instanceof checks are independent. An object of both types logs both blocks, and
        // one of neither type logs only its type and stack.
        if (data instanceof AbstractValueEvaluator asd) {
            logger.info("Position: ({}, {}, {})", asd.valueX, asd.valueY, asd.valueZ);
            logger.info("Transform: {}", asd.evaluator);
        }

        if (data instanceof StyledElement add) {
            logger.info("Size: {}x{}", add.width, add.height);
            logger.info("Style: {}", add.decoration);
            logger.info("State: {}", add.style);
        }

        logger.info(describeCreationStack(data));
        logger.info("=============================");
    }

    /**
     * Logs debug information about a geometry object.
     */
    public static void logGeometryData(Geometry geometry) {
        logger.info("=== Geometry Data Debug Info ===");
        logger.info("Type: {}", geometry.getClass().getSimpleName());

        // Only geometry that is also SceneData has a creation trace to describe.
        if (geometry instanceof SceneData data) {
            logger.info(describeCreationStack(data));
        } else {
            logger.info("(No creation stack - not ISceneData)");
        }

        logger.info("================================");
    }

    /**
     * Logs a summary of all tracked scene data.
     */
    public static void logFrameSummary() {
        if (!StackTraceTracker.isEnabled()) {
            logger.info("Scene data debug registry is disabled. Enable with development mode + renderer debug.");
            return;
        }

        // Counting uses only the map's keys, grouped by simple class name. Distinct classes that
        // share a simple name are merged, and the order in which types are printed is not
        // specified.
        Map<SceneData, StackTraceElement[]> snapshot = StackTraceTracker.snapshot();

        logger.info("=== Frame Scene Data Summary ===");
        logger.info("Total instances: {}", snapshot.size());

        // Group by type
        Map<String, Long> typeCount = snapshot.keySet().stream()
                .collect(Collectors.groupingBy(
                        data -> data.getClass().getSimpleName(),
                        Collectors.counting()
                ));

        logger.info("By type:");
        for (Map.Entry<String, Long> entry : typeCount.entrySet()) {
            logger.info("  {}: {}", entry.getKey(), entry.getValue());
        }

        logger.info("================================");
    }

    /**
     * Logs only scene data whose creation stack contains a class matching a filter.
     *
     * @param filter string to match against class names in the creation stack
     */
    public static void logSceneDataFrom(String filter) {
        if (!StackTraceTracker.isEnabled()) {
            logger.info("Scene data debug registry is disabled.");
            return;
        }

        Map<SceneData, StackTraceElement[]> snapshot = StackTraceTracker.snapshot();

        logger.info("=== Scene Data from '{}' ===", filter);
        int count = 0;
        for (Map.Entry<SceneData, StackTraceElement[]> entry : snapshot.entrySet()) {
            StackTraceElement[] trace = entry.getValue();
            // Entries without a trace cannot match the filter and are skipped.
            if (trace == null) continue;

            // The filter is a substring test on fully qualified class names, so short filters can
            // match frames across many packages.
            boolean matches = Arrays.stream(trace)
                    .anyMatch(e -> e.getClassName().contains(filter));

            if (matches) {
                // The count numbers the matches from 1 and is also the total reported at the end.
                count++;
                SceneData data = entry.getKey();
                logger.info("  [{}] {}", count, data.getClass().getSimpleName());

                if (data instanceof AbstractValueEvaluator asd) {
                    logger.info("    Position: ({}, {}, {})", asd.valueX, asd.valueY, asd.valueZ);
                }

                // Show the first matching stack frame
                for (StackTraceElement element : trace) {
                    // The same substring test picks the first matching frame in array order, and
                    // the loop stops after printing it.
                    if (element.getClassName().contains(filter)) {
                        logger.info("    Created at: {}.{}({}:{})",
                                element.getClassName(),
                                element.getMethodName(),
                                element.getFileName(),
                                element.getLineNumber());
                        break;
                    }
                }
            }
        }

        logger.info("Total matches: {}", count);
        logger.info("================================");
    }

    /**
     * Checks if the scene data debug registry is enabled.
     */
    public static boolean isRegistryEnabled() {
        return StackTraceTracker.isEnabled();
    }

}
