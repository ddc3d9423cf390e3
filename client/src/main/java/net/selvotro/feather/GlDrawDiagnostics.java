/*
 * Feeds GL draw timings and driver debug messages to the profiler when the diagnostics flag and
 * the profiler are both on. Callers pass each draw's start time to recordDraw. Draws of at least
 * 200 µs are tagged with a dump of the bound GL state, and fast draws are sampled once every 256
 * per render type. enableDebugCallback installs a debug callback that forwards only performance
 * and error messages to onDriverMessage, which registers each distinct text once. The first report
 * request hooks reportCounters onto the per-frame pre-event, which plots and resets the per-frame
 * counts. All state sits in unlocked static fields, and the GL queries need a current context on
 * the calling thread.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.Reference2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL32;
import org.lwjgl.opengl.GL33;
import org.lwjgl.opengl.GL43;
import org.lwjgl.opengl.GLDebugMessageCallback;
import org.lwjgl.opengl.KHRDebug;
import org.lwjgl.system.MemoryStack;

/**
 * Sends OpenGL driver performance and error messages and draw-state checkpoints to Tracy.
 */
public final class GlDrawDiagnostics {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("WishGlDrawDiagnostics");
    /**
     * Read once when the class initialises, so later changes to the setting are not seen.
     */
    private static final boolean diagnosticsEnabled = DebugConfig.getBoolean("WISH_GL_DRAW_DIAGNOSTICS");

    /**
     * 200_000 ns is 200 µs; durations at or above this count as slow.
     */
    private static final long SLOW_DRAW_THRESHOLD_NANOS = 200_000L;
    /**
     * The first 32 slow draws get a full state dump, then only every 32nd (64, 96, 128 …), counted
     * by slowDrawTotal.
     */
    private static final int SLOW_DRAW_LOG_LIMIT = 32;
    private static final int FAST_DRAW_SAMPLE_INTERVAL = 256;
    /**
     * Once 256 distinct texts are stored, new texts share one overflow key, so the map holds at
     * most 257 entries.
     */
    private static final int DISTINCT_MESSAGE_LIMIT = 256;

    /**
     * Maps message text to the id returned by registerMessage, so each text is registered with the
     * profiler only once.
     */
    private static final Object2IntOpenHashMap<String> driverMessageIds = new Object2IntOpenHashMap<>();
    /**
     * Reference maps compare keys by identity, so each render type instance gets its own cached
     * name.
     */
    private static final Reference2ObjectOpenHashMap<RenderTypeExtension, String> renderTypeNames = new Reference2ObjectOpenHashMap<>();
    /**
     * Counts fast draws per render type instance; a null key collects draws made while no current
     * render type is set.
     */
    private static final Reference2IntOpenHashMap<RenderTypeExtension> fastDrawCounts = new Reference2IntOpenHashMap<>();

    /**
     * Created once and reused, so that the pointer comparison in enableDebugCallback can recognise
     * it as already installed.
     */
    @Nullable
    private static GLDebugMessageCallback debugCallback;
    /**
     * Prefixes the state dump and keys the fast-draw counts; it stays at whatever value was last
     * set.
     */
    @Nullable
    private static RenderTypeExtension currentRenderType;
    /**
     * Makes sure that reportCounters is registered with the frame event only once.
     */
    private static boolean reportScheduled;

    /**
     * -1 marks the plots as not yet registered; reportCounters registers both plots together on
     * its first run.
     */
    private static long driverMessageMetric = -1L;
    private static long slowDrawMetric = -1L;
    /**
     * These two counts are zeroed every frame, while slowDrawTotal is never reset and drives the
     * slow-draw dump limit.
     */
    private static int driverMessageCount;
    private static int slowDrawCount;
    private static int slowDrawTotal;

    private GlDrawDiagnostics() {
    }

    public static boolean isEnabled() {
        return diagnosticsEnabled && ProfilerState.isEnabled();
    }

    /**
     * The first call for a render type builds "Draw " plus its description and caches it, so later
     * calls do no string work.
     */
    public static String getDrawName(RenderTypeExtension renderType) {
        String name = renderTypeNames.get(renderType);
        if (name == null) {
            name = "Draw " + describeRenderType(renderType);
            renderTypeNames.put(renderType, name);
        }
        return name;
    }

    public static void setCurrentRenderType(@Nullable RenderTypeExtension renderType) {
        currentRenderType = renderType;
    }

    /**
     * Named types report their name; otherwise the text between the first '[' and the first ':' of
     * toString is used, e.g. "Type[solid:…]" gives "solid".
     */
    private static String describeRenderType(RenderTypeExtension renderType) {
        if (renderType instanceof NamedRenderType namedRenderType) {
            return namedRenderType.getName();
        }

        String text = renderType.toString();
        int start = text.indexOf('[');
        int end = text.indexOf(':');
        // If ':' is missing or comes before '[', the whole toString text is returned.
        if (start >= 0 && end > start) {
            return text.substring(start + 1, end);
        }
        return text;
    }

    /**
     * recordDraw does not check isEnabled itself. Its scheduleReport call returns at once after
     * the first time.
     */
    public static void recordDraw(long startNanos) {
        long duration = System.nanoTime() - startNanos;
        scheduleReport();

        if (duration >= SLOW_DRAW_THRESHOLD_NANOS) {
            slowDrawCount++;
            slowDrawTotal++;
            // Integer division truncates to whole microseconds: 350_999 ns prints as "350 us".
            String text = "slow draw " + duration / 1_000L + " us";
            if (slowDrawTotal <= SLOW_DRAW_LOG_LIMIT || slowDrawTotal % SLOW_DRAW_LOG_LIMIT == 0) {
                text += " | " + describeGlState();
            }
            DisableFlags.emitZoneText(text);
            // Returning here keeps slow draws out of the fast-draw sampling counts.
            return;
        }

        // addTo returns the count from before the increment, so the first fast draw (0) is
        // sampled, then the 257th, the 513th and so on.
        int fastDraws = fastDrawCounts.addTo(currentRenderType, 1);
        if (fastDraws % FAST_DRAW_SAMPLE_INTERVAL == 0) {
            DisableFlags.emitZoneText("sampled fast draw " + duration / 1_000L + " us | " + describeGlState());
        }
    }

    /**
     * Issues dozens of glGet queries, so it is called only for sampled or early slow draws.
     */
    private static String describeGlState() {
        StringBuilder text = new StringBuilder(640);
        if (currentRenderType != null) {
            text.append(currentRenderType).append(" | ");
        }

        int framebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        text.append("program=").append(program);
        text.append(" drawFbo=").append(framebuffer);
        // The attachment enums apply to framebuffer objects, so they are queried only when one
        // other than the default 0 is bound.
        if (framebuffer != 0) {
            text.append(" color0=").append(getAttachmentParameter(GL30.GL_COLOR_ATTACHMENT0));
            text.append(" depth=").append(getAttachmentParameter(GL30.GL_DEPTH_ATTACHMENT));
        }

        text.append(" drawBuffer0=").append(GL11.glGetInteger(GL20.GL_DRAW_BUFFER0));
        text.append(" blend=").append(GL11.glIsEnabled(GL11.GL_BLEND));
        text.append(" blendRgb=").append(GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB)).append('/')
                .append(GL11.glGetInteger(GL14.GL_BLEND_DST_RGB));
        text.append(" blendAlpha=").append(GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA)).append('/')
                .append(GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA));
        text.append(" blendEq=").append(GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB));
        text.append(" depthTest=").append(GL11.glIsEnabled(GL11.GL_DEPTH_TEST));
        text.append(" depthWrite=").append(GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK));
        text.append(" depthFunc=").append(GL11.glGetInteger(GL11.GL_DEPTH_FUNC));
        text.append(" cull=").append(GL11.glIsEnabled(GL11.GL_CULL_FACE));
        text.append(" cullMode=").append(GL11.glGetInteger(GL11.GL_CULL_FACE_MODE));
        text.append(" frontFace=").append(GL11.glGetInteger(GL11.GL_FRONT_FACE));
        text.append(" polygonOffset=").append(GL11.glIsEnabled(GL11.GL_POLYGON_OFFSET_FILL))
                .append('/').append(GL11.glGetFloat(GL11.GL_POLYGON_OFFSET_FACTOR))
                .append('/').append(GL11.glGetFloat(GL11.GL_POLYGON_OFFSET_UNITS));
        text.append(" stencil=").append(GL11.glIsEnabled(GL11.GL_STENCIL_TEST));
        text.append(" scissor=").append(GL11.glIsEnabled(GL11.GL_SCISSOR_TEST));
        text.append(" alphaToCoverage=").append(GL11.glIsEnabled(GL13.GL_SAMPLE_ALPHA_TO_COVERAGE));
        text.append(" srgb=").append(GL11.glIsEnabled(GL30.GL_FRAMEBUFFER_SRGB));
        text.append(" vao=").append(GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING));
        text.append(" elementBuffer=").append(GL11.glGetInteger(GL15.GL_ELEMENT_ARRAY_BUFFER_BINDING));
        // Subtracting GL_TEXTURE0 prints the unit index, e.g. GL_TEXTURE3 prints as 3.
        text.append(" activeTexture=").append(GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE) - GL13.GL_TEXTURE0);
        text.append(" texture2d=").append(GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D));
        text.append(" sampler=").append(GL11.glGetInteger(GL33.GL_SAMPLER_BINDING));
        try (MemoryStack stack = MemoryStack.stackPush()) {
            ByteBuffer colorMask = stack.malloc(4);
            GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, colorMask);
            text.append(" colorMask=");
            for (int i = 0; i < 4; i++) {
                // Each of R, G, B and A prints as 1 or 0, e.g. "1110" when alpha writes are masked
                // off.
                text.append(colorMask.get(i) != 0 ? '1' : '0');
            }
            IntBuffer viewport = stack.mallocInt(4);
            GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
            // Printed as x,y,widthxheight, e.g. "0,0,1920x1080".
            text.append(" viewport=").append(viewport.get(0)).append(',').append(viewport.get(1))
                    .append(',').append(viewport.get(2)).append('x').append(viewport.get(3));
        }

        // With program 0 there are no active uniforms or attributes to list.
        if (program != 0) {
            appendUniforms(text, program);
            appendUniformBlocks(text, program);
            appendAttributes(text, program);
        }
        return text.toString();
    }

    /**
     * For each block, reads the binding point and then the buffer and byte range that are bound at
     * that indexed point.
     */
    private static void appendUniformBlocks(StringBuilder text, int program) {
        int blocks = GL20.glGetProgrami(program, GL31.GL_ACTIVE_UNIFORM_BLOCKS);
        for (int i = 0; i < blocks; i++) {
            int binding = GL31.glGetActiveUniformBlocki(program, i, GL31.GL_UNIFORM_BLOCK_BINDING);
            text.append(" [").append(GL31.glGetActiveUniformBlockName(program, i))
                    .append(" binding=").append(binding)
                    .append(" size=").append(GL31.glGetActiveUniformBlocki(program, i, GL31.GL_UNIFORM_BLOCK_DATA_SIZE))
                    .append(" buffer=").append(GL30.glGetIntegeri(GL31.GL_UNIFORM_BUFFER_BINDING, binding))
                    .append(" range=").append(GL32.glGetInteger64i(GL31.GL_UNIFORM_BUFFER_START, binding))
                    .append('+').append(GL32.glGetInteger64i(GL31.GL_UNIFORM_BUFFER_SIZE, binding))
                    .append(']');
        }
    }

    /**
     * Switches the active texture unit to read each sampler's bindings and restores the saved unit
     * in finally, so the draw's GL state is unchanged afterwards.
     */
    private static void appendUniforms(StringBuilder text, int program) {
        int activeTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        int uniforms = GL20.glGetProgrami(program, GL20.GL_ACTIVE_UNIFORMS);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer size = stack.mallocInt(1);
            IntBuffer type = stack.mallocInt(1);
            for (int i = 0; i < uniforms; i++) {
                String name = GL20.glGetActiveUniform(program, i, size, type);
                if (isSamplerType(type.get(0))) {
                    // A sampler uniform's value is the texture unit it reads from.
                    int unit = GL20.glGetUniformi(program, GL20.glGetUniformLocation(program, name));
                    // After this switch, the 2D texture binding and the sampler binding queried
                    // next refer to that sampler's unit.
                    GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
                    text.append(" [").append(name)
                            .append(" unit=").append(unit)
                            .append(" type=0x").append(Integer.toHexString(type.get(0)));
                    appendTextureState(text);
                    text.append(']');
                }
            }
        } finally {
            GL13.glActiveTexture(activeTexture);
        }
    }

    /**
     * Reads only the 2D texture binding of the active unit, so for other sampler types tex2d shows
     * whatever 2D texture that unit has bound.
     */
    private static void appendTextureState(StringBuilder text) {
        int texture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        text.append(" tex2d=").append(texture);
        if (texture != 0) {
            // The internal format is read from mip level 0.
            text.append(" format=0x").append(Integer.toHexString(GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_INTERNAL_FORMAT)));
            text.append(" texCompare=").append(GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL14.GL_TEXTURE_COMPARE_MODE));
            text.append(" texMin=0x").append(Integer.toHexString(GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER)));
        }

        int sampler = GL11.glGetInteger(GL33.GL_SAMPLER_BINDING);
        text.append(" sampler=").append(sampler);
        if (sampler != 0) {
            text.append(" samplerCompare=").append(GL33.glGetSamplerParameteri(sampler, GL14.GL_TEXTURE_COMPARE_MODE));
            text.append(" samplerMin=0x").append(Integer.toHexString(GL33.glGetSamplerParameteri(sampler, GL11.GL_TEXTURE_MIN_FILTER)));
        }
    }

    /**
     * Attributes whose location is -1, such as built-in gl_ inputs, are skipped.
     */
    private static void appendAttributes(StringBuilder text, int program) {
        int attributes = GL20.glGetProgrami(program, GL20.GL_ACTIVE_ATTRIBUTES);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer size = stack.mallocInt(1);
            IntBuffer type = stack.mallocInt(1);
            for (int i = 0; i < attributes; i++) {
                String name = GL20.glGetActiveAttrib(program, i, size, type);
                int location = GL20.glGetAttribLocation(program, name);
                if (location >= 0) {
                    text.append(" [").append(name)
                            .append(" loc=").append(location)
                            .append(" type=0x").append(Integer.toHexString(type.get(0)));
                    appendVertexAttribute(text, location);
                    text.append(']');
                }
            }
        }
    }

    /**
     * A disabled array prints "array=off"; otherwise it prints the component count, then "x0x" and
     * the component type in hex.
     */
    private static void appendVertexAttribute(StringBuilder text, int location) {
        if (GL20.glGetVertexAttribi(location, GL20.GL_VERTEX_ATTRIB_ARRAY_ENABLED) == GL11.GL_FALSE) {
            text.append(" array=off");
            return;
        }
        text.append(" array=").append(GL20.glGetVertexAttribi(location, GL20.GL_VERTEX_ATTRIB_ARRAY_SIZE))
                .append("x0x").append(Integer.toHexString(GL20.glGetVertexAttribi(location, GL20.GL_VERTEX_ATTRIB_ARRAY_TYPE)));
        text.append(" normalized=").append(GL20.glGetVertexAttribi(location, GL20.GL_VERTEX_ATTRIB_ARRAY_NORMALIZED));
        text.append(" integer=").append(GL20.glGetVertexAttribi(location, GL30.GL_VERTEX_ATTRIB_ARRAY_INTEGER));
        text.append(" buffer=").append(GL20.glGetVertexAttribi(location, GL15.GL_VERTEX_ATTRIB_ARRAY_BUFFER_BINDING));
    }

    private static boolean isSamplerType(int type) {
        // The unsigned int vector types lie inside the second sampler range and are excluded.
        boolean unsignedVector = type >= GL30.GL_UNSIGNED_INT_VEC2 && type <= GL30.GL_UNSIGNED_INT_VEC4;
        return (type >= GL20.GL_SAMPLER_1D && type <= GL31.GL_SAMPLER_2D_RECT_SHADOW)
                || (type >= GL30.GL_SAMPLER_1D_ARRAY && type <= GL31.GL_UNSIGNED_INT_SAMPLER_BUFFER && !unsignedVector)
                || (type >= GL32.GL_SAMPLER_2D_MULTISAMPLE && type <= GL32.GL_UNSIGNED_INT_SAMPLER_2D_MULTISAMPLE_ARRAY);
    }

    /**
     * Returns the GL name of the object attached at that point of the bound draw framebuffer, 0 if
     * nothing is attached.
     */
    private static int getAttachmentParameter(int attachment) {
        return GL30.glGetFramebufferAttachmentParameteri(
                GL30.GL_DRAW_FRAMEBUFFER,
                attachment,
                GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_NAME
        );
    }

    /**
     * Does nothing while diagnostics are off, when WishFlags.isDebug() is true, or without KHR
     * debug support; repeated calls are harmless.
     */
    public static void enableDebugCallback() {
        if (!isEnabled() || WishFlags.isDebug()) {
            return;
        }

        if (!GlCompatBridge.getInstance().khrDebugSupported) {
            return;
        }

        if (debugCallback == null) {
            debugCallback = GLDebugMessageCallback.create((source, type, id, severity, length, message, userParam) -> onDriverMessage(
                    type,
                    GLDebugMessageCallback.getMessage(length, message)
            ));
        }

        // Skips setup only when the callback GL currently holds is this one, so a callback
        // installed elsewhere is replaced on the next call.
        if (GL11.glGetPointer(GL43.GL_DEBUG_CALLBACK_FUNCTION) == debugCallback.address()) {
            return;
        }

        GL11.glEnable(GL43.GL_DEBUG_OUTPUT);
        // Synchronous output runs the callback on the calling thread before the GL call returns,
        // so the static state is touched from that thread only.
        GL11.glEnable(GL43.GL_DEBUG_OUTPUT_SYNCHRONOUS);
        // Everything is muted first, and the two later calls re-enable only performance and error
        // messages; reversing the order would mute those too.
        KHRDebug.glDebugMessageControl(GL11.GL_DONT_CARE, GL11.GL_DONT_CARE, GL11.GL_DONT_CARE, (int[]) null, false);
        KHRDebug.glDebugMessageControl(GL11.GL_DONT_CARE, GL43.GL_DEBUG_TYPE_PERFORMANCE, GL11.GL_DONT_CARE, (int[]) null, true);
        KHRDebug.glDebugMessageControl(GL11.GL_DONT_CARE, GL43.GL_DEBUG_TYPE_ERROR, GL11.GL_DONT_CARE, (int[]) null, true);
        KHRDebug.glDebugMessageCallback(debugCallback, 0L);
        scheduleReport();
        logger.info("GL draw diagnostics on: driver performance messages and GL errors go to Tracy");
    }

    /**
     * Filters the type again because, being public, it can be called with any message type.
     */
    public static void onDriverMessage(int type, String text) {
        if (!isEnabled()) {
            return;
        }
        if (type != GL43.GL_DEBUG_TYPE_PERFORMANCE && type != GL43.GL_DEBUG_TYPE_ERROR) {
            return;
        }

        driverMessageCount++;
        // Bound the number of distinct messages registered with Tracy.
        String key = driverMessageIds.size() >= DISTINCT_MESSAGE_LIMIT && !driverMessageIds.containsKey(text)
                ? "GL driver message (distinct message limit reached)" : text;
        // New keys are registered and logged once; repeats only send the stored id.
        if (!driverMessageIds.containsKey(key)) {
            driverMessageIds.put(key, DisableFlags.registerMessage(key));
            logger.info("GL driver message: {}", key);
        }
        DisableFlags.sendMessage(driverMessageIds.getInt(key));
    }

    private static void scheduleReport() {
        if (reportScheduled) {
            return;
        }
        reportScheduled = true;
        FrameRenderCallback.preEvent.register(GlDrawDiagnostics::reportCounters);
    }

    /**
     * Plot handles are registered on the first frame. Each frame plots the counts gathered since
     * the last frame and then zeroes them, so each point is a per-frame figure.
     */
    private static void reportCounters() {
        if (driverMessageMetric == -1L) {
            driverMessageMetric = DisableFlags.registerPlot("GL driver messages", 0, true, false, 0xCC3333);
            slowDrawMetric = DisableFlags.registerPlot("Slow GL draws", 0, true, false, 0x3366CC);
        }
        DisableFlags.plotValueInt(driverMessageMetric, driverMessageCount);
        DisableFlags.plotValueInt(slowDrawMetric, slowDrawCount);
        driverMessageCount = 0;
        slowDrawCount = 0;
    }
}
