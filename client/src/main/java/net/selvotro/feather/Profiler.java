/*
 * Emits OpenGL debug groups, event markers, messages and object labels, but only while
 * FeatherFlags.isDebugMode() is true. KHR_debug is used when supported, with EXT_debug_marker,
 * EXT_debug_label and ARB_debug_output as alternatives. Group nesting is capped at the driver's
 * maximum depth. Pushes beyond the cap become notifications counted in overflowDepth, and the
 * matching pops consume that count first, so pushes and pops must stay balanced. The label length
 * limit and the stack limit are each queried once and then cached.
 */
package net.selvotro.feather;

import java.util.function.Supplier;

import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.ARBDebugOutput;
import org.lwjgl.opengl.EXTDebugLabel;
import org.lwjgl.opengl.EXTDebugMarker;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.KHRDebug;

public class Profiler {
   private static final Logger logger = DevLog.getLogger("Markers");
   private static final boolean debugEnabled = false;
   private static int groupDepthCache = 0;
   private static int labelDepthCache = 0;
   /**
    * -1 means not yet queried, and getMaxStackDepth fills it on first use.
    */
   public static int maxStackDepth = -1;
   /**
    * Number of pushes that were turned into notifications because the stack was full. popGroup
    * decrements it before touching the real stack.
    */
   public static int overflowDepth = 0;
   private static int maxLabelLength = -1;

   public static int getMaxStackDepth() {
      if (maxStackDepth == -1) {
         maxStackDepth = GlLimits.getLimit(KHRDebug.GL_MAX_DEBUG_GROUP_STACK_DEPTH);
      }

      return maxStackDepth;
   }

   public static int getCurrentStackDepth() {
      // Without KHR_debug the depth is reported as 0, so only the max-depth comparison decides
      // overflow.
      return GlCompatBridge.getInstance().khrDebugSupported ? GL11.glGetInteger(KHRDebug.GL_DEBUG_GROUP_STACK_DEPTH) : 0;
   }

   public static void pushGroup(String msg) {
      if (FeatherFlags.isDebugMode()) {
         if (getCurrentStackDepth() >= getMaxStackDepth()) {
            overflowDepth++;
            insertNotification(msg + " BEGIN - Stack depth exceeded");
         } else if (GlCompatBridge.getInstance().khrDebugSupported) {
            // The message's hashCode serves as the group id.
            KHRDebug.glPushDebugGroup(KHRDebug.GL_DEBUG_SOURCE_APPLICATION, msg.hashCode(), msg);
         } else if (GlCompatBridge.getInstance().debugMarkerSupported) {
            EXTDebugMarker.glPushGroupMarkerEXT(msg);
         }
      }
   }

   /**
    * The supplier runs only in debug mode, so callers avoid building the string otherwise.
    */
   public static void pushGroupLazy(Supplier<String> msg) {
      if (FeatherFlags.isDebugMode()) {
         pushGroup(msg.get());
      }
   }

   public static void popGroup(String msg) {
      if (FeatherFlags.isDebugMode()) {
         if (overflowDepth > 0) {
            overflowDepth--;
            insertNotification("? - END: Stack depth exceeded - pop ignored");
         } else if (GlCompatBridge.getInstance().khrDebugSupported) {
            KHRDebug.glPopDebugGroup();
         } else if (GlCompatBridge.getInstance().debugMarkerSupported) {
            EXTDebugMarker.glPopGroupMarkerEXT();
         }
      }
   }

   public static void popGroupLazy(Supplier<String> msg) {
      if (FeatherFlags.isDebugMode()) {
         popGroup(msg.get());
      }
   }

   public static void init() {
   }

   public static void shutdown() {
   }

   public static void insertMessage(String msg, int severity, int id) {
      if (FeatherFlags.isDebugMode()) {
         if (GlCompatBridge.getInstance().debugOutputSupported) {
            // ARB output and the KHR or EXT marker below are independent checks, so a single call
            // can insert the message twice when both are supported.
            ARBDebugOutput.glDebugMessageInsertARB(ARBDebugOutput.GL_DEBUG_SOURCE_APPLICATION_ARB, ARBDebugOutput.GL_DEBUG_TYPE_OTHER_ARB, id, severity, msg);
         }

         if (GlCompatBridge.getInstance().khrDebugSupported) {
            KHRDebug.glDebugMessageInsert(KHRDebug.GL_DEBUG_SOURCE_APPLICATION, KHRDebug.GL_DEBUG_TYPE_MARKER, id, severity, msg);
         } else if (GlCompatBridge.getInstance().debugMarkerSupported) {
            EXTDebugMarker.glInsertEventMarkerEXT(msg);
         }
      }
   }

   public static void insertMessageWithSeverity(String msg, Profiler.DebugSeverity severity, int id) {
      // Passes the enum's GL value through as the raw severity.
      insertMessage(msg, severity.value, id);
   }

   public static void insertMessageWithSeverityHash(String msg, Profiler.DebugSeverity severity) {
      insertMessageWithSeverity(msg, severity, msg.hashCode());
   }

   public static void insertNotification(String msg) {
      insertMessage(msg, Profiler.DebugSeverity.NOTIFICATION.value, msg.hashCode());
   }

   public static void insertLowMessage(String msg) {
      insertMessage(msg, Profiler.DebugSeverity.LOW.value, msg.hashCode());
   }

   public static void insertMediumMessage(String msg) {
      insertMessage(msg, Profiler.DebugSeverity.MEDIUM.value, msg.hashCode());
   }

   public static void insertHighMessage(String msg) {
      insertMessage(msg, Profiler.DebugSeverity.HIGH.value, msg.hashCode());
   }

   private static int getMaxLabelLength() {
      if (maxLabelLength < 0) {
         if (GlCompatBridge.getInstance().khrDebugSupported) {
            // The value is queried only when KHR_debug is available, and 256 is used otherwise or
            // when the query returns 0 or less.
            maxLabelLength = GL11.glGetInteger(KHRDebug.GL_MAX_LABEL_LENGTH);
         } else {
            maxLabelLength = 256;
         }

         if (maxLabelLength <= 0) {
            maxLabelLength = 256;
         }
      }

      return maxLabelLength;
   }

   private static String truncateLabel(String label) {
      int max = getMaxLabelLength();
      if (label.length() > max) {
         // The label is cut to max - 3 characters plus "...", so the result is exactly max long.
         // For example, with max 256 a 300-character label becomes 253 characters plus "...".
         label = label.substring(0, max - 3) + "...";
      }

      return label;
   }

   public static void labelObject(GlObjectType objectType, int id, String name) {
      if (FeatherFlags.isDebugMode()) {
         String tName = truncateLabel(name);
         if (GlCompatBridge.getInstance().khrDebugSupported) {
            KHRDebug.glObjectLabel(objectType.getKhrDebugEnum(), id, tName);
         } else {
            // Without KHR_debug, only texture and framebuffer labels are recorded in DebugTracker,
            // and they receive the untruncated name.
            switch (objectType) {
               case TEXTURE:
                  DebugTracker.getInstance().setTextureLabel(id, name);
                  break;
               case FRAMEBUFFER:
                  DebugTracker.getInstance().setFramebufferLabel(id, name);
            }

            // The EXT label call happens only when the extension is present and the object type
            // has an EXT mapping.
            if (GlCompatBridge.getInstance().debugLabelSupported && objectType.isExtDebugLabelSupported()) {
               EXTDebugLabel.glLabelObjectEXT(objectType.getExtDebugLabelEnum(), id, tName);
            }
         }
      }

   }

   public static enum DebugSeverity {
      NOTIFICATION(33387),
      LOW(37192),
      MEDIUM(37191),
      HIGH(37190);

      public final int value;

      private DebugSeverity(int val) {
         this.value = val;
      }
   }
}
