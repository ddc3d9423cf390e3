/*
 * Shows a loading card whose title, detail line, progress bar and cancel button follow another
 * screen held in delegateScreen. The constructor loads the loading template, and bindControls
 * caches the nodes. update then writes new text, a clamped bar width and cancel visibility into
 * those nodes. tick, when called repeatedly with a delegate set, advances a time-based progress
 * value, classifies the delegate through WishTitleScreenController checks, picks text for that
 * case and calls update. onCancel tries to stop the delegate and then, if client.field_1755 still
 * equals screen, hands parentScreen or a new WishMultiplayerScreen to client.method_1507.
 */
package net.selvotro.feather;

import java.lang.reflect.Field;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_8671;

import wish.client.ui.WishMultiplayerScreen;
import wish.client.ui.WishTitleScreenController;

public class WishLoadingPage extends RoutedPanel {
   private final class_437 screen;
   /**
    * The screen whose state tick reflects; while it is null, tick does nothing. setDelegateScreen
    * can replace it.
    */
   private class_437 delegateScreen;
   private final class_437 parentScreen;
   private final class_310 client;

   private TextElement loadTitle;
   private TextElement loadDetail;
   private Box loadBarFill;
   private Button cancelBtn;
   private Box cancelContainer;

   private String currentTitle = "Preparing Resources...";
   private String currentDetail = "Please wait...";
   /**
    * Bar width in percent; it starts at 50 until update clamps a new value into 4..100.
    */
   private float currentProgress = 50;
   private boolean canCancel = true;

   // State for smooth progress
   private long startTime = System.currentTimeMillis();
   /**
    * Within one delegate, smoothProgress only rises. lastDelegate records which delegate the
    * current curve belongs to.
    */
   private float smoothProgress = 15.0f;
   private class_437 lastDelegate = null;

   public WishLoadingPage(class_437 screen, class_437 delegateScreen, class_437 parentScreen, String title,
         String detail) {
      super("Loading");
      this.screen = screen;
      this.delegateScreen = delegateScreen;
      this.parentScreen = parentScreen;
      this.client = class_310.method_1551();
      if (title != null && !title.isEmpty())
         this.currentTitle = title;
      if (detail != null && !detail.isEmpty())
         this.currentDetail = detail;

      UiRoot root = UiLoader.loadTemplate("wish:ui/menu/loading.xml")
            .instantiate(this);
      bindControls(root);
   }

   private void bindControls(UiRoot root) {
      try {
         // Any of these nodes may be absent from the template; the null checks here and in update
         // leave absent parts untouched.
         loadTitle = root.getNode("loadTitle", TextElement.class);
         if (loadTitle != null)
            loadTitle.setContent(TextSequence.of(currentTitle));

         loadDetail = root.getNode("loadDetail", TextElement.class);
         if (loadDetail != null)
            loadDetail.setContent(TextSequence.of(currentDetail));

         loadBarFill = root.getNode("loadBarFill", Box.class);
         if (loadBarFill != null)
            loadBarFill.setWidth(LayoutValue.ofPercent(currentProgress));

         cancelBtn = root.getNode("cancelBtn", Button.class);
         if (cancelBtn != null) {
            String cancelText = "Cancel";
            try {
               // The label becomes Anuluj when client.method_1526().method_4669(), lowercased,
               // contains pl. A null along the way, or any Throwable, keeps Cancel.
               if (client != null && client.method_1526() != null
                     && client.method_1526().method_4669().toLowerCase().contains("pl")) {
                  cancelText = "Anuluj";
               }
            } catch (Throwable ignored) {
            }
            cancelBtn.setText(TextSequence.of(cancelText));
            cancelBtn.setAction(this::onCancel);
         }

         cancelContainer = root.getNode("cancelContainer", Box.class);
         if (cancelContainer != null)
            cancelContainer.setShown(canCancel);

      } catch (Throwable t) {
         System.err.println("[WishLoadingPage] Error binding controls: " + t);
         t.printStackTrace();
      }
   }

   /**
    * Only swaps the reference. tick notices the change by comparing identity with lastDelegate and
    * restarts the progress curve.
    */
   public void setDelegateScreen(class_437 delegate) {
      this.delegateScreen = delegate;
   }

   public void update(String title, String detail, float progress, boolean canCancel) {
      this.currentTitle = title != null ? title : "";
      this.currentDetail = detail != null ? detail : "";
      // Clamps progress into 4..100, so 0 shows as 4 percent and 130 as 100. A null title or
      // detail becomes an empty string. The fields are stored before any node is touched, so they
      // stay current even if a node update throws.
      this.currentProgress = Math.max(4, Math.min(100, progress));
      this.canCancel = canCancel;

      try {
         if (loadTitle != null)
            loadTitle.setContent(TextSequence.of(currentTitle));
         if (loadDetail != null)
            loadDetail.setContent(TextSequence.of(currentDetail));
         if (loadBarFill != null)
            loadBarFill.setWidth(LayoutValue.ofPercent(currentProgress));
         if (cancelContainer != null)
            cancelContainer.setShown(this.canCancel);
      } catch (Throwable ignored) {
      }
   }

   public void tick() {
      if (delegateScreen != null) {
         // A new delegate, compared by reference, restarts the timer and resets the floor to 15
         // percent.
         if (delegateScreen != lastDelegate) {
            lastDelegate = delegateScreen;
            startTime = System.currentTimeMillis();
            smoothProgress = 15.0f;
         }

         long elapsed = System.currentTimeMillis() - startTime;
         // Exponential curve to gradually fill up to 95% while waiting
         float seconds = Math.max(0, elapsed / 1000.0f);
         // The target climbs from 15 toward 95 as 15 + 80(1 - e^(-0.28s)). After 5 seconds,
         // e^(-1.4) is about 0.247, which gives about 75.3. Math.max keeps smoothProgress from
         // falling. Only the level-load and progress branches can push it past 95, using a
         // reported fraction.
         float exponentialTarget = 15.0f + 80.0f * (1.0f - (float) Math.exp(-seconds * 0.28f));
         // Cap target to 95%
         smoothProgress = Math.max(smoothProgress, Math.min(95.0f, exponentialTarget));

         String title = "Connecting to Server...";
         String detail = "Please wait...";
         float progress = smoothProgress;
         boolean canCancel = true;

         // All six checks run every tick, but the chain below gives precedence in this order:
         // saving, reconfiguring, level loading, receiving, connecting, progress, then the message
         // fallback.
         boolean isSaving = WishTitleScreenController.isSavingWorld(delegateScreen);
         boolean isLevelLoad = WishTitleScreenController.isLevelLoadingScreen(delegateScreen);
         boolean isReceiving = WishTitleScreenController.isReceivingLevelScreen(delegateScreen);
         boolean isConnect = WishTitleScreenController.isConnectScreen(delegateScreen);
         boolean isProgress = WishTitleScreenController.isProgressScreen(delegateScreen);
         boolean isReconfig = WishTitleScreenController.isReconfiguringScreen(delegateScreen);

         if (isSaving) {
            title = "Saving World...";
            detail = "Saving chunk data to disk • " + Math.round(smoothProgress) + "%";
            progress = smoothProgress;
            canCancel = false;
         } else if (isReconfig) {
            title = "Reconfiguring...";
            detail = "Synchronizing server configuration • " + Math.round(smoothProgress) + "%";
            progress = smoothProgress;
            canCancel = true;
         } else if (isLevelLoad) {
            title = "Generating World...";
            float raw = WishTitleScreenController.getLevelLoadingProgress(delegateScreen);
            // A reported fraction above 0 is scaled to percent and can only raise smoothProgress.
            // For example, 0.6 lifts 40 to 60 but leaves 75 at 75. The raised value carries into
            // later ticks.
            if (raw > 0) {
               smoothProgress = Math.max(smoothProgress, Math.min(100.0f, raw * 100.0f));
            }
            int displayVal = Math.round(smoothProgress);
            detail = "Loading chunks • " + displayVal + "%";
            progress = smoothProgress;
            canCancel = false;
         } else if (isReceiving) {
            title = "Loading Terrain...";
            detail = "Joining world • " + Math.round(smoothProgress) + "%";
            progress = smoothProgress;
            canCancel = true;
         } else if (isConnect) {
            title = "Connecting to Server...";
            String status = WishTitleScreenController.getConnectScreenStatus(delegateScreen);
            // An empty status, a generic one, or any status containing abort, ignoring case, is
            // replaced by the fixed text Connecting to server.
            if (status == null || status.isEmpty() || status.equalsIgnoreCase("connect")
                  || status.equalsIgnoreCase("connecting to server...") || status.toLowerCase().contains("abort")) {
               status = "Connecting to server";
            }
            detail = status + " • " + Math.round(smoothProgress) + "%";
            progress = smoothProgress;
            canCancel = true;
         } else if (isProgress) {
            String msg = WishTitleScreenController.getMessageScreenText(delegateScreen);
            // An empty message, or one equal to preparing resources... ignoring case, gives the
            // title Working... instead.
            title = (msg != null && !msg.isEmpty() && !msg.equalsIgnoreCase("preparing resources...")) ? msg
                  : "Working...";
            float raw = WishTitleScreenController.getProgressScreenProgress(delegateScreen);
            if (raw > 0) {
               smoothProgress = Math.max(smoothProgress, Math.min(100.0f, raw * 100.0f));
            }
            detail = "Processing • " + Math.round(smoothProgress) + "%";
            progress = smoothProgress;
            canCancel = true;
         } else {
            String msg = WishTitleScreenController.getMessageScreenText(delegateScreen);
            // With no message text, the defaults set above are kept: Connecting to Server...,
            // Please wait..., and a visible cancel. Keyword matching ignores case, and resource or
            // preparing is tested before saving or zapis. Within this fallback, cancel is hidden
            // only for the saving match.
            if (msg != null && !msg.isEmpty()) {
               if (msg.toLowerCase().contains("resource") || msg.toLowerCase().contains("preparing")) {
                  title = "Preparing Resources...";
                  detail = "Loading assets • " + Math.round(smoothProgress) + "%";
                  progress = smoothProgress;
                  canCancel = true;
               } else if (msg.toLowerCase().contains("saving") || msg.toLowerCase().contains("zapis")) {
                  title = "Saving World...";
                  detail = "Saving chunk data to disk • " + Math.round(smoothProgress) + "%";
                  progress = smoothProgress;
                  canCancel = false;
               } else {
                  title = msg;
                  detail = "Please wait • " + Math.round(smoothProgress) + "%";
                  progress = smoothProgress;
                  canCancel = true;
               }
            }
         }
         update(title, detail, progress, canCancel);
      }
   }

   public void onCancel() {
      if (delegateScreen != null) {
         try {
            // For a class_8671 delegate, scans only the fields declared on its runtime class, not
            // inherited ones, for a type whose name contains 2535 or whose simple name contains
            // ClientConnection. It then reflectively calls method_10747 with the text Aborted on
            // each non-null value found.
            if (delegateScreen instanceof class_8671) {
               Field[] fields = delegateScreen.getClass().getDeclaredFields();
               for (Field f : fields) {
                  if (f.getType().getName().contains("2535")
                        || f.getType().getSimpleName().contains("ClientConnection")) {
                     f.setAccessible(true);
                     Object conn = f.get(delegateScreen);
                     if (conn != null) {
                        java.lang.reflect.Method m = conn.getClass().getMethod("method_10747",
                              class_2561.class);
                        m.invoke(conn, class_2561.method_43470("Aborted"));
                     }
                  }
               }
            }
            // Runs for every delegate, class_8671 or not, unless the reflective step above threw,
            // because both steps share one catch that ignores the error.
            delegateScreen.method_25419();
         } catch (Throwable ignored) {
         }
      }
      // The replacement screen is passed only while client.field_1755 is still this page's screen
      // by reference; otherwise onCancel leaves the current screen alone.
      if (client.field_1755 == this.screen) {
         if (parentScreen != null) {
            client.method_1507(parentScreen);
         } else {
            client.method_1507(new WishMultiplayerScreen(null));
         }
      }
   }
}
