/*
 * Turns a phase-ordered list of staged passes into a pretty-printed JSON description, a
 * timestamped file or a log listing. buildJson walks phases in RenderPhase declaration order,
 * skipping phases that are absent or empty. It converts each pass through passToJson, which picks
 * raster, task or unknown details by runtime type. dumpToFile writes that JSON under a relative
 * directory, and logSummary prints names and counts without building JSON.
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

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Dumps render graph to files or logs for debugging.
 * 
 */
public final class RenderGraphDebugDumper {
    private static final Logger LOG = DevLog.getLogger("RenderGraphDebugDumper");

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The pattern has no colon or space, so it fits in a file name. It has second resolution, so
     * two dumps in the same second resolve to the same path, and the later write replaces the
     * earlier one.
     */
    private static final DateTimeFormatter TIMESTAMP_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    private RenderGraphDebugDumper() {}
    public static String buildJson(
            PhaseTaskList<StagedElement> taskList,
            @Nullable RenderPassTextureTracker tracker) {

        JsonObject root = new JsonObject();
        // LocalDateTime.toString gives ISO-8601 local time with no zone offset.
        root.addProperty("timestamp", LocalDateTime.now().toString());

        JsonArray phases = new JsonArray();

        for (RenderPhase phase : RenderPhase.values()) {
            if (!taskList.hasPhase(phase)) continue;

            var passes = taskList.getPasses(phase);
            if (passes.isEmpty()) continue;

            JsonObject phaseObj = new JsonObject();
            phaseObj.addProperty("name", phase.name());
            phaseObj.addProperty("ordinal", phase.ordinal());

            JsonArray passArray = new JsonArray();
            for (StagedElement pass : passes) {
                passArray.add(passToJson(pass, tracker));
            }

            phaseObj.add("passes", passArray);
            phases.add(phaseObj);
        }

        root.add("phases", phases);
        if (tracker != null) {
            root.add("resourceSummary", trackerToJson(tracker));
        }

        return GSON.toJson(root);
    }
    private static JsonObject passToJson(
            StagedElement pass,
            @Nullable RenderPassTextureTracker tracker) {

        JsonObject obj = new JsonObject();
        obj.addProperty("name", pass.getName());
        obj.addProperty("index", pass.getSlot());

        // Type-specific details
        if (pass instanceof RasterRenderPassImpl raster) {
            obj.addProperty("type", "raster");
            addRasterDetails(raster, obj);
        } else if (pass instanceof TaskPass task) {
            obj.addProperty("type", "task");
            addTaskDetails(task, obj);
        } else {
            obj.addProperty("type", "unknown");
        }

        return obj;
    }
    private static void addRasterDetails(RasterRenderPassImpl pass, JsonObject obj) {
        JsonObject attachments = new JsonObject();

        // Each attachment entry appears only when that attachment is non-null, so attachments can
        // be an empty object.
        if (pass.getColorAttachment() != null) {
            JsonObject color = new JsonObject();
            color.addProperty("handle", pass.getColorAttachment().getName());
            color.addProperty("loadOp", pass.getColorLoadOp().toString());
            attachments.add("color0", color);
        }

        if (pass.getDepthAttachment() != null) {
            JsonObject depth = new JsonObject();
            depth.addProperty("handle", pass.getDepthAttachment().getName());
            depth.addProperty("loadOp", pass.getDepthLoadOp().toString());
            attachments.add("depth", depth);
        }

        obj.add("attachments", attachments);
        obj.addProperty("depthOnly", pass.hasDepthOnly());

        int[] scissor = pass.getScissor();
        // The array is read as x, y, width, height, so it must have at least four elements
        // whenever it is non-null.
        if (scissor != null) {
            JsonObject scissorObj = new JsonObject();
            scissorObj.addProperty("x", scissor[0]);
            scissorObj.addProperty("y", scissor[1]);
            scissorObj.addProperty("width", scissor[2]);
            scissorObj.addProperty("height", scissor[3]);
            obj.add("scissor", scissorObj);
        }

        obj.addProperty("hasCustomGlobalUniformData", pass.getGlobalUniformData() != null);
        obj.addProperty("hasSceneProducer", pass.getSceneProducer() != null);
        obj.addProperty("hasCommandProducer", pass.getCommandProducer() != null);

        if (pass.getSceneProducer() != null) {
            obj.addProperty("sceneProducerClass",
                    pass.getSceneProducer().getClass().getSimpleName());
        }
        if (pass.getCommandProducer() != null) {
            obj.addProperty("commandProducerClass",
                    pass.getCommandProducer().getClass().getSimpleName());
        }
    }
    private static void addTaskDetails(TaskPass pass, JsonObject obj) {
        obj.addProperty("hasCommandProducer", pass.getCommandProducer() != null);
        if (pass.getCommandProducer() != null) {
            obj.addProperty("commandProducerClass",
                    pass.getCommandProducer().getClass().getSimpleName());
        }
    }
    /**
     * The summary carries a single hasLifecycleManager property, set to true whenever a tracker is
     * supplied.
     */
    private static JsonObject trackerToJson(RenderPassTextureTracker tracker) {
        JsonObject obj = new JsonObject();
        tracker.getLifecycle();
        obj.addProperty("hasLifecycleManager", true);
        return obj;
    }
    @Nullable
    public static Path dumpToFile(
            PhaseTaskList<StagedElement> taskList,
            @Nullable RenderPassTextureTracker tracker) {

        // The JSON is built before any file operation, so failures inside buildJson propagate
        // while only I/O failures are caught below.
        String json = buildJson(taskList, tracker);
        String filename = "render_graph_" + LocalDateTime.now().format(TIMESTAMP_FORMAT) + ".json";

        try {
            // The path is relative to the process working directory. createDirectories does
            // nothing if the directory already exists.
            Path dir = Path.of("feather_debug");
            Files.createDirectories(dir);

            Path file = dir.resolve(filename);
            Files.writeString(file, json);

            LOG.info("Render graph dumped to: {}", file.toAbsolutePath());
            return file;

        } catch (IOException e) {
            LOG.error("Failed to dump render graph: {}", e.getMessage());
            // Callers get null on any I/O failure; only the exception message is logged.
            return null;
        }
    }
    public static void logSummary(PhaseTaskList<StagedElement> taskList) {
        LOG.info("=== Render Graph Summary ===");

        int totalPasses = 0;
        int rasterPasses = 0;
        int taskPasses = 0;

        for (RenderPhase phase : RenderPhase.values()) {
            if (!taskList.hasPhase(phase)) continue;

            var passes = taskList.getPasses(phase);
            if (passes.isEmpty()) continue;

            LOG.info("Phase: {} ({} passes)", phase.name(), passes.size());

            for (StagedElement pass : passes) {
                // Any pass that is not raster counts as TASK here, unlike buildJson, which marks
                // such passes unknown. So rasterPasses plus taskPasses always equals totalPasses.
                String type = (pass instanceof RasterRenderPassImpl) ? "RASTER" : "TASK";
                LOG.info("  [{}] {} (index={})", type, pass.getName(), pass.getSlot());

                totalPasses++;
                if (pass instanceof RasterRenderPassImpl) rasterPasses++;
                else taskPasses++;
            }
        }

        LOG.info("Total: {} passes ({} raster, {} task)", totalPasses, rasterPasses, taskPasses);
        LOG.info("============================");
    }
}
