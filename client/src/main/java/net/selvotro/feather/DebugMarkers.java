package net.selvotro.feather;

import net.selvotro.feather.FeatherLog.FeatherLogger;

import org.lwjgl.opengl.ARBDebugOutput;
import org.lwjgl.opengl.EXTDebugLabel;
import org.lwjgl.opengl.EXTDebugMarker;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL43C;
import org.lwjgl.opengl.KHRDebug;

/**
 * Debug groups, markers and labels through KHR_debug, with EXT fallbacks. Every method does
 * nothing unless Feather debug mode is on.
 */
public class DebugMarkers {
    /**
     * The maximum allowed marker stack.
     */
    public static int maxStackDepth = -1;
    /**
     * Number of pushes that were dropped because the debug group stack was full.
     */
    public static int stackDepth = 0;

    /**
     * -1 means the limit has not been queried yet. The first call caches the GL value.
     */
    public static int getMaxStackDepth() {
        if (maxStackDepth == -1) {
            maxStackDepth = GlInfo.getStateValue(GL43C.GL_MAX_DEBUG_GROUP_STACK_DEPTH);
        }
        return maxStackDepth;
    }

    /**
     * Returns the current number of groups on the debug group stack.
     */
    public static int getCurrentStackDepth() {
        // Without KHR_debug the depth reads 0, so pushGroup's full-stack check never triggers on
        // the EXT_debug_marker path.
        if (GlCompatBridge.getInstance().khrDebugSupported) {
            return GL11.glGetInteger(GL43C.GL_DEBUG_GROUP_STACK_DEPTH);
        }
        return 0;
    }

    /**
     * Start marker events.
     *
     * @param name Marker event name.
     */
    public static void pushGroup(String name) {
        if (WishFlags.isDebug()) {
            // Example: with a maximum of 64 and a current depth of 64, the push is dropped and
            // stackDepth becomes 1. The next popGroup consumes that count instead of popping a
            // real group, which keeps pushes and pops balanced.
            if (getCurrentStackDepth() >= getMaxStackDepth()) {
                // The stack is full: drop the push and insert a notification instead
                stackDepth++;
                insertNotification(name + " BEGIN - Stack depth exceeded");
                return;
            }

            if (GlCompatBridge.getInstance().khrDebugSupported) {
                // The group id is name.hashCode(), so groups with equal names share an id.
                KHRDebug.glPushDebugGroup(GL43C.GL_DEBUG_SOURCE_APPLICATION, name.hashCode(), name);
            } else if (GlCompatBridge.getInstance().debugMarkerSupported) {
                // Fall back to EXT_debug_marker
                EXTDebugMarker.glPushGroupMarkerEXT(name);
            }
        }
    }

    /**
     * Stops the most recent marker pushed.
     */
    public static void popGroup() {
        if (WishFlags.isDebug()) {
            if (stackDepth > 0) {
                // A push was dropped while the stack was full, so the matching pop is dropped as well
                stackDepth--;
                insertNotification("? - END: Stack depth exceeded - pop ignored");
                return;
            }

            if (GlCompatBridge.getInstance().khrDebugSupported) {
                KHRDebug.glPopDebugGroup();
            } else if (GlCompatBridge.getInstance().debugMarkerSupported) {
                // Fall back to EXT_debug_marker
                EXTDebugMarker.glPopGroupMarkerEXT();
            }
        }
    }

    /**
     * Adds a string marker.
     *
     * @param message The message which is to be inserted
     * @param type    The severity of the event
     * @param id      A numeric ID of the event
     */
    public static void insertMessage(String message, int type, int id) {
        if (WishFlags.isDebug()) {
            // With both ARB_debug_output and KHR_debug, the message is inserted twice: once as
            // type OTHER and once as MARKER.
            if (GlCompatBridge.getInstance().debugOutputSupported) {
                ARBDebugOutput.glDebugMessageInsertARB(
                        GL43C.GL_DEBUG_SOURCE_APPLICATION,
                        GL43C.GL_DEBUG_TYPE_OTHER,
                        id,
                        type,
                        message
                );
            }

            // KHR_debug takes all arguments, EXT_debug_marker only the plain message.
            if (GlCompatBridge.getInstance().khrDebugSupported) {
                KHRDebug.glDebugMessageInsert(
                        GL43C.GL_DEBUG_SOURCE_APPLICATION,
                        GL43C.GL_DEBUG_TYPE_MARKER,
                        id,
                        type,
                        message
                );
            } else if (GlCompatBridge.getInstance().debugMarkerSupported) {
                // Fall back to EXT_debug_marker
                EXTDebugMarker.glInsertEventMarkerEXT(message);
            }
        }
    }

    /**
     * Maps to the GL severity constants passed as insertMessage's type argument.
     */
    public enum Severity {
        NOTIFICATION(GL43C.GL_DEBUG_SEVERITY_NOTIFICATION),
        LOW(GL43C.GL_DEBUG_SEVERITY_LOW),
        MEDIUM(GL43C.GL_DEBUG_SEVERITY_MEDIUM),
        HIGH(GL43C.GL_DEBUG_SEVERITY_HIGH);

        public final int value;

        Severity(int value) {
            this.value = value;
        }
    }

    public static void insertMessage(String message, Severity severity, int id) {
        insertMessage(message, severity.value, id);
    }

    public static void insertMessage(String message, Severity severity) {
        // The id defaults to message.hashCode(), so identical text always gives identical ids.
        insertMessage(message, severity, message.hashCode());
    }

    public static void insertNotification(String message) {
        insertMessage(message, Severity.NOTIFICATION.value, message.hashCode());
    }

    public static void insertLow(String message) {
        insertMessage(message, Severity.LOW.value, message.hashCode());
    }

    public static void insertMedium(String message) {
        insertMessage(message, Severity.MEDIUM.value, message.hashCode());
    }

    public static void insertHigh(String message) {
        insertMessage(message, Severity.HIGH.value, message.hashCode());
    }

    /**
     * Gives an OpenGL object a human-readable label, for example for RenderDoc.
     */
    public static void setObjectLabel(int type, int identifier, String name) {
        if (!WishFlags.isDebug()) {
            return;
        }

        if (GlCompatBridge.getInstance().khrDebugSupported) {
            FeatherLogger.debug("RenderDoc", "Setting label for object " + identifier + " to " + name);

            KHRDebug.glObjectLabel(type, identifier, name);
        } else if (GlCompatBridge.getInstance().debugLabelSupported) {
            // Fall back to EXT_debug_label, which needs the type as an EXT object type constant.
            int extType;
            // Only these six object types have an EXT equivalent. Any other type, textures
            // included, is left unlabelled.
            switch (type) {
                case GL11.GL_VERTEX_ARRAY -> extType = EXTDebugLabel.GL_VERTEX_ARRAY_OBJECT_EXT;
                case GL43C.GL_BUFFER -> extType = EXTDebugLabel.GL_BUFFER_OBJECT_EXT;
                case GL43C.GL_SHADER -> extType = EXTDebugLabel.GL_SHADER_OBJECT_EXT;
                case GL43C.GL_PROGRAM -> extType = EXTDebugLabel.GL_PROGRAM_OBJECT_EXT;
                case GL43C.GL_QUERY -> extType = EXTDebugLabel.GL_QUERY_OBJECT_EXT;
                case GL43C.GL_PROGRAM_PIPELINE -> extType = EXTDebugLabel.GL_PROGRAM_PIPELINE_OBJECT_EXT;
                default -> {
                    return; // Nothing compatible
                }
            }

            FeatherLogger.debug("RenderDoc", "Setting label for object " + identifier + " to " + name);

            EXTDebugLabel.glLabelObjectEXT(extType, identifier, name);
        }
    }
}
