/*
 * Bridges a browser page and an OverlayManager for named frames. Outgoing calls such as showFrame
 * become JSON objects with func and args keys passed to notifyFrame, but they wait in a queue
 * until the page sends "registerApi", which flushes them in order. Incoming "event:" messages are
 * parsed into a type and data, then handed to the client to run dispatchFrameEvent, which turns
 * them into OverlayManager callbacks. The pendingMessages lock guards both the queue and the
 * registered flag.
 */
package net.selvotro.feather;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedList;
import java.util.Queue;

import net.selvotro.fcef.CefBrowser;
import net.selvotro.fcef.handler.CefMessageHandler;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

public class FrameMessageHandler implements CefMessageHandler {
   private static final String CREATE_FRAME = "createFrame";
   private static final String DESTROY_FRAME = "destroyFrame";
   private static final String FOCUS_FRAME = "focusFrame";
   private static final String MESSAGE_FRAME = "messageFrame";
   private static final String UNFOCUS_FRAME = "unfocusFrame";
   private static final String SHOW_FRAME = "showFrame";
   private static final String HIDE_FRAME = "hideFrame";
   private final OverlayManager frameApi;
   private boolean registered;
   private final Queue<String> pendingMessages = new LinkedList<>();
   private final class_310 client = class_310.method_1551();

   public FrameMessageHandler(OverlayManager frameApi) {
      this.frameApi = frameApi;
   }

   public void onMessage(@NotNull CefBrowser browser, @NotNull String message) {
      if ("registerApi".equals(message)) {
         // Flushing under the same lock that sendCall takes means no new call can get ahead of the
         // queued ones.
         synchronized (this.pendingMessages) {
            if (this.registered) {
               // Registration happens once per handler; a second registerApi throws instead of
               // flushing again.
               throw new AssertionError("Already registered");
            }

            this.registered = true;
            this.flushPending();
         }
      } else if (message.startsWith("event:")) {
         // Strips the six-character "event:" prefix. The rest must be a JSON object with a type
         // string and data whose shape depends on the type.
         String json = message.substring(6);
         JsonObject event = GsonProvider.getGson().fromJson(json, JsonObject.class);
         String type = event.get("type").getAsString();
         JsonElement data = event.get("data");
         // Parsing happens on the calling thread; only the dispatch to frameApi is deferred to the
         // client through method_20493.
         this.client.method_20493(() -> {
            this.dispatchFrameEvent(type, data);
         });
      }

   }

   /**
    * destroyFrame, showFrame and hideFrame expect data as an object with frame and total, with
    * total cut to an int by intValue. focusFrame and unfocusFrame expect data as a bare frame
    * string.
    */
   private void dispatchFrameEvent(String func, JsonElement element) {
      JsonObject object;
      String frame;
      int total;
      // Incoming types map to frameApi as follows: destroyFrame to onFrameUnloaded, showFrame to
      // updateFrameVisibility, hideFrame to updateFrameHidden, focusFrame to onFrameReady and
      // unfocusFrame to onFrameDisplayed. createFrame and unknown types are ignored.
      switch (func) {
      case "destroyFrame":
         object = element.getAsJsonObject();
         frame = object.get("frame").getAsString();
         total = object.get("total").getAsNumber().intValue();
         this.frameApi.onFrameUnloaded(frame, total);
         break;
      case "focusFrame":
         frame = element.getAsString();
         this.frameApi.onFrameReady(frame);
         break;
      case "unfocusFrame":
         frame = element.getAsString();
         this.frameApi.onFrameDisplayed(frame);
         break;
      case "showFrame":
         object = element.getAsJsonObject();
         frame = object.get("frame").getAsString();
         total = object.get("total").getAsNumber().intValue();
         this.frameApi.updateFrameVisibility(frame, total);
         break;
      case "hideFrame":
         object = element.getAsJsonObject();
         frame = object.get("frame").getAsString();
         total = object.get("total").getAsNumber().intValue();
         this.frameApi.updateFrameHidden(frame, total);
         break;
      case "createFrame":
      default:
         break;
      }

   }

   public void createFrame(String frame, String arg) {
      this.sendTwoArgs("createFrame", frame, arg);
   }

   public void destroyFrame(String frame) {
      this.sendOneArg("destroyFrame", frame);
   }

   public void messageFrame(String frame, String arg) {
      this.sendTwoArgs("messageFrame", frame, arg);
   }

   public void focusFrame(String frame) {
      this.sendOneArg("focusFrame", frame);
   }

   public void unfocusFrame(String frame) {
      this.sendOneArg("unfocusFrame", frame);
   }

   public void showFrame(String frame) {
      this.sendOneArg("showFrame", frame);
   }

   public void hideFrame(String frame) {
      this.sendOneArg("hideFrame", frame);
   }

   /**
    * Example: showFrame("menu") sends {"func":"showFrame","args":["menu"]}.
    */
   private void sendOneArg(String func, String arg) {
      JsonArray args = new JsonArray();
      addArg(args, arg);
      this.sendCall(func, args);
   }

   private void sendTwoArgs(String func, String arg1, String arg2) {
      JsonArray args = new JsonArray();
      addArg(args, arg1);
      addArg(args, arg2);
      this.sendCall(func, args);
   }

   private static void addArg(JsonArray args, String value) {
      // Null arguments become JSON null instead of being dropped, so argument positions stay
      // fixed.
      args.add(value == null ? JsonNull.INSTANCE : new JsonPrimitive(value));
   }

   // Calls are queued until the web side has registered its API
   private void sendCall(String func, JsonArray args) {
      JsonObject object = new JsonObject();
      object.add("func", new JsonPrimitive(func));
      object.add("args", args);
      String json = GsonProvider.getGson().toJson(object);
      synchronized (this.pendingMessages) {
         if (!this.registered) {
            // Before registration the serialized call waits in FIFO order for flushPending.
            this.pendingMessages.add(json);
         } else {
            this.executeScript(json);
         }
      }

   }

   /**
    * Callers must hold the pendingMessages lock; onMessage calls this inside that block.
    */
   private void flushPending() {
      String message;
      while((message = this.pendingMessages.poll()) != null) {
         this.executeScript(message);
      }

   }

   private void executeScript(String script) {
      this.frameApi.notifyFrame(script);
   }
}
