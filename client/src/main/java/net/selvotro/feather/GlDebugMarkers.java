package net.selvotro.feather;

import java.util.function.Supplier;

import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.ARBDebugOutput;
import org.lwjgl.opengl.EXTDebugLabel;
import org.lwjgl.opengl.EXTDebugMarker;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.KHRDebug;

/**
 * GL Debug Markers for labeling GPU work.
 * <p>
 * Uses KHR_debug if available, falls back to EXT_debug_marker
 * or does nothing.
 */
@Deprecated
public class GlDebugMarkers {

    private static final boolean FORCE_ENABLED = false;
    private static int pushDepth = 0;
    private static int popDepth = 0;
    /**
     * Cached maximum nesting depth for debug groups, -1 until queried.
     */
    public static int maxStackDepth = -1;
    /**
     * Number of pushes skipped because the stack was full; that many pops are ignored.
     */
    public static int stackOverflowCount = 0;
    private static int maxLabelLength = -1;
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("Markers");

    // ──────────────────────────────────────────────────────────────────────
    // Stack Depth Queries
    // ──────────────────────────────────────────────────────────────────────

    /**
     * Gets the maximum nesting depth for debug groups.
     * Returns MAX_VALUE when not running on OpenGL.
     */
    public static int getMaxStackDepth() {
        // On other backends the limit is unbounded, so pushGroup's depth check never blocks there.
        if (!DebugFlags.isOpenGl()) return Integer.MAX_VALUE;
        // Queried once; -1 marks the value as not yet read.
        if (maxStackDepth == -1) {
            maxStackDepth = GlLimits.getLimit(KHRDebug.GL_MAX_DEBUG_GROUP_STACK_DEPTH);
        }
        return maxStackDepth;
    }

    /**
     * Gets the current nesting depth of debug groups.
     */
    public static int getCurrentStackDepth() {
        if (!DebugFlags.isOpenGl()) return 0;
        // Without KHR_debug the depth is reported as 0, so the overflow check in pushGroup never
        // triggers on the EXT path.
        if (GlCompatBridge.getInstance().khrDebugSupported) {
            return GL11.glGetInteger(KHRDebug.GL_DEBUG_GROUP_STACK_DEPTH);
        }
        return 0;
    }

    /**
     * Pushes a debug group with the given name.
     * Checks stack depth to prevent INVALID_OPERATION errors.
     */
    public static void pushGroup(String name) {
        // The debug flag is checked first, so non-debug runs make no GL queries here.
        if (!WishFlags.isDebug()) return;
        if (!DebugFlags.isOpenGl()) return;

        // Check stack depth to prevent overflow
        if (getCurrentStackDepth() >= getMaxStackDepth()) {
            // Counts the skipped push so the matching pop is dropped too; a real pop there would
            // close an outer group instead.
            stackOverflowCount++;
            insertNotification(name + " BEGIN - Stack depth exceeded");
            return; // Fail gracefully - don't crash
        }

        if (GlCompatBridge.getInstance().khrDebugSupported) {
            // The name's hash is used as the group id, so two names with the same hash share an
            // id.
            KHRDebug.glPushDebugGroup(KHRDebug.GL_DEBUG_SOURCE_APPLICATION, name.hashCode(), name);
        } else if (GlCompatBridge.getInstance().debugMarkerSupported) {
            EXTDebugMarker.glPushGroupMarkerEXT(name);
        }
    }

    /**
     * Pushes a debug group with a lazy name supplier.
     * The supplier is only called if debug is enabled.
     */
    public static void pushGroup(Supplier<String> nameSupplier) {
        if (!WishFlags.isDebug()) {
            return;
        }
        pushGroup(nameSupplier.get());
    }

    /**
     * Pops the current debug group.
     * A pop matching a push that was skipped for stack depth is ignored.
     */
    public static void popGroup(String popMessage) {
        if (!WishFlags.isDebug()) return;
        if (!DebugFlags.isOpenGl()) return;

        // Skipped pushes are always the innermost ones, so the next pops in LIFO order are exactly
        // the ones to ignore.
        if (stackOverflowCount > 0) {
            stackOverflowCount--;
            insertNotification("? - END: Stack depth exceeded - pop ignored");
            return;
        }

        if (GlCompatBridge.getInstance().khrDebugSupported) {
            KHRDebug.glPopDebugGroup();
        } else if (GlCompatBridge.getInstance().debugMarkerSupported) {
            EXTDebugMarker.glPopGroupMarkerEXT();
        }
    }

    /**
     * Pops the current debug group lazily.
     */
    public static void popGroup(Supplier<String> nameSupplier) {
        if (!WishFlags.isDebug()) {
            return;
        }
        String popMessage = nameSupplier.get();
        popGroup(popMessage);
    }

    public static void onFrameStart() {
    }

    public static void onFrameEnd() {
    }

    /**
     * Inserts a single marker with severity level.
     *
     * @param message  The marker name
     * @param severity DebugSeverity level (maps to GL_DEBUG_SEVERITY_*)
     * @param id       Message ID
     */
    public static void insertMarker(String message, int severity, int id) {
        if (!WishFlags.isDebug()) return;
        if (!DebugFlags.isOpenGl()) return;

        if (WishFlags.isDebug()) {
            // Try ARB debug output first
            if (GlCompatBridge.getInstance().debugOutputSupported && !GlCompatBridge.getInstance().khrDebugSupported) {
                ARBDebugOutput.glDebugMessageInsertARB(
                        KHRDebug.GL_DEBUG_SOURCE_APPLICATION,
                        ARBDebugOutput.GL_DEBUG_TYPE_OTHER_ARB,
                        id,
                        severity,
                        message
                );
            }

            // Also try KHR debug
            if (GlCompatBridge.getInstance().khrDebugSupported) {
                KHRDebug.glDebugMessageInsert(
                        KHRDebug.GL_DEBUG_SOURCE_APPLICATION,
                        KHRDebug.GL_DEBUG_TYPE_MARKER,
                        id,
                        severity,
                        message
                );
            } else if (GlCompatBridge.getInstance().debugMarkerSupported) {
                // Fallback to EXT debug marker
                EXTDebugMarker.glInsertEventMarkerEXT(message);
            }
        }
    }

    /**
     * Inserts a single marker with custom severity.
     *
     * @param message         The marker name
     * @param messageSeverity DebugSeverity level
     * @param id              Message ID
     */
    public static void insertMarker(String message, DebugSeverity messageSeverity, int id) {
        insertMarker(message, messageSeverity.value, id);
    }

    /**
     * Inserts a single marker with the given severity, using the message hash as ID.
     */
    public static void insertMarker(String message, DebugSeverity messageSeverity) {
        // Equal messages get equal ids because the id is the message hash.
        insertMarker(message, messageSeverity, message.hashCode());
    }

    /**
     * Inserts a notification-level marker.
     */
    public static void insertNotification(String message) {
        insertMarker(message, DebugSeverity.NOTIFICATION.value, message.hashCode());
    }

    /**
     * Inserts a low-severity marker.
     */
    public static void insertLow(String message) {
        insertMarker(message, DebugSeverity.LOW.value, message.hashCode());
    }

    /**
     * Inserts a medium-severity marker.
     */
    public static void insertMedium(String message) {
        insertMarker(message, DebugSeverity.MEDIUM.value, message.hashCode());
    }

    /**
     * Inserts a high-severity marker.
     */
    public static void insertHigh(String message) {
        insertMarker(message, DebugSeverity.HIGH.value, message.hashCode());
    }

    // ──────────────────────────────────────────────────────────────────────
    // Object Labeling (KHR_debug)
    // ──────────────────────────────────────────────────────────────────────

    /**
     * Gets the maximum label length for objects.
     * Lazy-loads from GL on first use.
     */
    private static int getMaxLabelLength() {
        // Read lazily on first use; a negative value means it has not been read yet.
        if (maxLabelLength < 0) {
            if (GlCompatBridge.getInstance().khrDebugSupported) {
                maxLabelLength = GL11.glGetInteger(KHRDebug.GL_MAX_LABEL_LENGTH);
            } else {
                maxLabelLength = 256; // Conservative fallback
            }
            // A GL value of zero or below is treated as unusable and replaced by 256.
            if (maxLabelLength <= 0) {
                maxLabelLength = 256;
            }
        }
        return maxLabelLength;
    }

    private static String truncateLabel(String label) {
        int maxLen = getMaxLabelLength();
        // The cut keeps the result at maxLen - 1, e.g. a 300-character label with a limit of
        // 256 becomes 252 characters plus "...".
        if ((label.length() >= maxLen)) {
            return label.substring(0, maxLen - 4) + "...";
        }
        return label;
    }

    /**
     * Sets a label (server-side name) for a GL object.
     *
     * @param objectType The GL object type
     * @param object     The GL object handle
     * @param label      The label to apply (will be truncated if too long)
     */
    @Deprecated
    public static void labelObject(GlObjectType objectType, int object, String label) {
        if (!WishFlags.isDebug()) {
            return;
        }
        if (!DebugFlags.isOpenGl()) {
            return;
        }

        String truncatedLabel = truncateLabel(label);
        // With KHR_debug the label is applied and the method returns, so GraphicsDebugger is not
        // notified on this path.
        if (GlCompatBridge.getInstance().khrDebugSupported) {
            KHRDebug.glObjectLabel(objectType.getKhrDebugEnum(), object, truncatedLabel);
            return;
        }

        // Only textures and framebuffers are reported, and they get the untruncated label.
        switch (objectType) {
            case TEXTURE -> GraphicsDebugger.getInstance().onTextureNameUpdated(object, label);
            case FRAMEBUFFER ->
                    GraphicsDebugger.getInstance().onFramebufferNameUpdated(object, label);
            default -> {
                // NO-OP
            }
        }
        // Needs both the extension and a type that EXT_debug_label accepts.
        if (GlCompatBridge.getInstance().debugLabelSupported && objectType.isExtDebugLabelSupported()) {
            EXTDebugLabel.glLabelObjectEXT(
                    objectType.getExtDebugLabelEnum(),
                    object,
                    truncatedLabel
            );
        }
    }

    /**
     * Severity levels for debug markers.
     * Maps to GL_DEBUG_SEVERITY_* constants.
     */
    public enum DebugSeverity {
        NOTIFICATION(KHRDebug.GL_DEBUG_SEVERITY_NOTIFICATION),
        LOW(KHRDebug.GL_DEBUG_SEVERITY_LOW),
        MEDIUM(KHRDebug.GL_DEBUG_SEVERITY_MEDIUM),
        HIGH(KHRDebug.GL_DEBUG_SEVERITY_HIGH);

        public final int value;

        DebugSeverity(int value) {
            this.value = value;
        }
    }
}
