/*
 * Turns the scheduled render passes, grouped by RenderPhase, into debug output in three ways:
 * toJson builds a pretty-printed JSON tree, dumpToFile writes that JSON to a timestamped file
 * under feather_debug, and logSummary writes a plain per-pass listing with counts to LOGGER.
 * toJson and logSummary walk phases the same way, in enum declaration order and skipping phases
 * that are absent or empty, so both outputs list passes in the same order.
 */
package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Dumps render graph data to JSON for debugging purposes.
 * Can output to file or log.
 */
public final class RenderGraphDumper {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("RenderGraphDebugDumper");
    /**
     * Pretty printing makes the dump multi-line and indented, which suits reading a file by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Second precision with no colons, so the result can go in a file name; two dumps in the same
     * second get the same name and the later write replaces the earlier file.
     */
    private static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    private RenderGraphDumper() {
    }

    /**
     * Serializes the render graph to a JSON string.
     *
     * @param renderPasses    The scheduled render passes
     * @param resourceContext The resource context (may be null)
     * @return JSON string representation
     */
    public static String toJson(PhasedList<ExecutionStep> renderPasses, @Nullable RenderGraphTextureTracker resourceContext) {
        JsonObject root = new JsonObject();
        // Taken from its own now() call, so it can differ slightly from the timestamp in the file
        // name built by dumpToFile.
        root.addProperty("timestamp", LocalDateTime.now().toString());

        // Serialize phases
        JsonArray phasesArray = new JsonArray();
        for (RenderPhase phase : RenderPhase.values()) {
            if (renderPasses.hasPhase(phase)) {
                List<ExecutionStep> passes = renderPasses.getList(phase);
                if (!passes.isEmpty()) {
                    JsonObject phaseObj = new JsonObject();
                    phaseObj.addProperty("name", phase.name());
                    // The ordinal records the phase's position in the enum, which is also the
                    // order in which this loop emits phases.
                    phaseObj.addProperty("ordinal", phase.ordinal());

                    JsonArray passesArray = new JsonArray();
                    for (ExecutionStep pass : passes) {
                        passesArray.add(passToJson(pass, resourceContext));
                    }
                    phaseObj.add("passes", passesArray);
                    phasesArray.add(phaseObj);
                }
            }
        }
        root.add("phases", phasesArray);

        // Resource summary
        if (resourceContext != null) {
            root.add("resourceSummary", summarizeResources(resourceContext));
        }

        return GSON.toJson(root);
    }

    private static JsonObject passToJson(ExecutionStep pass, @Nullable RenderGraphTextureTracker resourceContext) {
        JsonObject passObj = new JsonObject();
        passObj.addProperty("name", pass.getName());
        // index is the pass's getOrder value, not its position in the JSON array.
        passObj.addProperty("index", pass.getOrder());

        // Pass type
        if (pass instanceof RasterRenderPass) {
            passObj.addProperty("type", "raster");
            addRasterDetails((RasterRenderPass) pass, passObj);
        } else if (pass instanceof TaskPass) {
            passObj.addProperty("type", "task");
            addTaskDetails((TaskPass) pass, passObj);
        } else {
            // Passes of other types keep only name, index and type, with no extra details.
            passObj.addProperty("type", "unknown");
        }

        return passObj;
    }

    private static void addRasterDetails(RasterRenderPass pass, JsonObject passObj) {
        // Attachments
        JsonObject attachments = new JsonObject();

        if (pass.getFirstColorAttachment() != null) {
            JsonObject color0 = new JsonObject();
            color0.addProperty("handle", pass.getFirstColorAttachment().getName());
            color0.addProperty("loadOp", pass.getFirstColorLoadOp().toString());
            attachments.add("color0", color0);
        }

        if (pass.getDepthAttachment() != null) {
            JsonObject depth = new JsonObject();
            depth.addProperty("handle", pass.getDepthAttachment().getName());
            depth.addProperty("loadOp", pass.getDepthLoadOp().toString());
            attachments.add("depth", depth);
        }

        // Added even when no attachment is set, so every raster pass carries an attachments
        // object, possibly empty.
        passObj.add("attachments", attachments);

        // Depth-only flag
        passObj.addProperty("depthOnly", pass.hasOnlyDepthAttachment());

        // Scissor
        int[] scissor = pass.getScissor();
        if (scissor != null) {
            JsonObject scissorObj = new JsonObject();
            // The scissor array is read as x, y, width and height at indices 0 to 3.
            scissorObj.addProperty("x", scissor[0]);
            scissorObj.addProperty("y", scissor[1]);
            scissorObj.addProperty("width", scissor[2]);
            scissorObj.addProperty("height", scissor[3]);
            passObj.add("scissor", scissorObj);
        }

        // Custom globals
        passObj.addProperty("hasCustomGlobalUniformData", pass.getGlobalUniformData() != null);

        // Scene and command producers
        passObj.addProperty("hasSceneProducer", pass.getSceneProducer() != null);
        // Only the presence and simple class name of each producer are written; an anonymous class
        // gives an empty name.
        passObj.addProperty("hasCommandProducer", pass.getCommandProducer() != null);

        if (pass.getSceneProducer() != null) {
            passObj.addProperty("sceneProducerClass", pass.getSceneProducer().getClass().getSimpleName());
        }
        if (pass.getCommandProducer() != null) {
            passObj.addProperty("commandProducerClass", pass.getCommandProducer().getClass().getSimpleName());
        }
    }

    private static void addTaskDetails(TaskPass pass, JsonObject passObj) {
        passObj.addProperty("hasCommandProducer", pass.getCommandProducer() != null);
        if (pass.getCommandProducer() != null) {
            passObj.addProperty("commandProducerClass", pass.getCommandProducer().getClass().getSimpleName());
        }
    }

    private static JsonObject summarizeResources(RenderGraphTextureTracker resourceContext) {
        JsonObject summary = new JsonObject();

        resourceContext.getLifetimes();
        // The summary holds only this flag, which is true whenever a tracker was passed in; with a
        // null tracker toJson omits resourceSummary entirely.
        summary.addProperty("hasLifecycleManager", true);

        return summary;
    }

    /**
     * Dumps the render graph to a file.
     *
     * @param renderPasses    The scheduled render passes
     * @param resourceContext The resource context (may be null)
     * @return Path to the created file, or null if dump failed
     */
    @Nullable
    public static Path dumpToFile(PhasedList<ExecutionStep> renderPasses, @Nullable RenderGraphTextureTracker resourceContext) {
        // Serialization happens outside the try, so only an IOException from creating the
        // directory or writing the file becomes a null return; other exceptions reach the caller.
        String json = toJson(renderPasses, resourceContext);
        String filename = "render_graph_" + LocalDateTime.now().format(TIMESTAMP_FORMAT) + ".json";

        try {
            // A relative path, resolved against the process working directory; createDirectories
            // succeeds when the folder already exists.
            Path debugDir = Path.of("feather_debug");
            Files.createDirectories(debugDir);

            Path filePath = debugDir.resolve(filename);
            // writeString with no options creates the file or truncates an existing one, writing
            // UTF-8.
            Files.writeString(filePath, json);

            LOGGER.info("Render graph dumped to: {}", filePath.toAbsolutePath());
            return filePath;
        } catch (IOException e) {
            // Only the exception message is logged, not the stack trace, and callers get null
            // instead of an exception.
            LOGGER.error("Failed to dump render graph: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Logs a summary of the render graph to the logger.
     *
     * @param renderPasses The scheduled render passes
     */
    public static void logSummary(PhasedList<ExecutionStep> renderPasses) {
        LOGGER.info("=== Render Graph Summary ===");

        int totalPasses = 0;
        int rasterPasses = 0;
        int taskPasses = 0;

        for (RenderPhase phase : RenderPhase.values()) {
            if (renderPasses.hasPhase(phase)) {
                List<ExecutionStep> passes = renderPasses.getList(phase);
                if (!passes.isEmpty()) {
                    LOGGER.info("Phase: {} ({} passes)", phase.name(), passes.size());

                    for (ExecutionStep pass : passes) {
                        // Any pass that is not a RasterRenderPass is labelled and counted as TASK
                        // here, including types toJson would mark unknown, so raster plus task
                        // always equals the total.
                        String type = pass instanceof RasterRenderPass ? "RASTER" : "TASK";
                        LOGGER.info("  [{}] {} (index={})", type, pass.getName(), pass.getOrder());
                        totalPasses++;
                        if (pass instanceof RasterRenderPass) {
                            rasterPasses++;
                        } else {
                            taskPasses++;
                        }
                    }
                }
            }
        }

        LOGGER.info("Total: {} passes ({} raster, {} task)", totalPasses, rasterPasses, taskPasses);
        LOGGER.info("============================");
    }
}
