/*
 * Static helpers for building mod-menu UI: loading XML templates, creating icon labels, images and
 * icon-only buttons, wiring click actions, reaching scene schedulers, translating text and showing
 * notifications. Services are looked up through GuiceServices on each call rather than held in
 * fields. Click actions refresh the mod menu before they run. Action failures are logged, then
 * shown as an error notification built from the innermost wrapped cause.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Scheduler;

import java.util.Locale;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public final class UiFactory {
   private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ModMenuViews");
   static final String SETTINGS_CSS = "dawn:ui/modmenu/settings.css";
   private static final String WEB_ASSET_PREFIX = "resource:/assets/dawn/textures/gui/web/";

   /**
    * Resolves fileName to dawn:ui/modmenu/<fileName>.xml. create() builds a new root, while
    * loadModMenuViewInto instantiates the same template into an existing Box.
    */
   public static UiRoot loadModMenuView(String fileName) {
      return UiLoader.loadTemplate("dawn:ui/modmenu/" + fileName + ".xml").create();
   }

   public static UiRoot loadModMenuViewInto(String fileName, Box root) {
      return UiLoader.loadTemplate("dawn:ui/modmenu/" + fileName + ".xml").instantiate(root);
   }

   /**
    * Draws the icon character with the solid icon font at weight 900 and adds the fa-icon style
    * name plus any modifiers. Flex grow and shrink of 0 keep the label at its natural size.
    */
   public static TextElement createIcon(char icon, String... modifiers) {
      TextElement label = new TextElement(TextSequence.of(String.valueOf(icon)));
      label.setValue(TextElement.FONT_FAMILY, FlowFont.FontFamily.ICONS_SOLID);
      label.setValue(TextElement.FONT_WEIGHT, 900);
      label.getStyleSet().addName("fa-icon");

      for (String modifier : modifiers) {
         label.getStyleSet().addName(modifier);
      }

      label.setFlexGrow(0.0F);
      label.setFlexShrink(0.0F);
      return label;
   }

   /**
    * Applies the same font settings as createIcon to an existing label, but leaves its style names
    * unchanged.
    */
   public static void applyIconGlyph(TextElement label, char icon) {
      label.setValue(TextElement.FONT_FAMILY, FlowFont.FontFamily.ICONS_SOLID);
      label.setValue(TextElement.FONT_WEIGHT, 900);
      label.setContent(TextSequence.of(String.valueOf(icon)));
   }

   public static ImageElement createImage(String source, String... modifiers) {
      ImageElement image = new ImageElement(resolveAssetSource(source));
      image.setObjectFit(ImageElement.ObjectFit.CONTAIN);

      for (String modifier : modifiers) {
         image.getStyleSet().addName(modifier);
      }

      image.setFlexGrow(0.0F);
      image.setFlexShrink(0.0F);
      return image;
   }

   /**
    * Only sources starting with /asset/ are rewritten; all others are returned as given. The
    * prefix is stripped, a final .svg extension is swapped for .png ignoring case, and the rest is
    * appended under the web textures path. For example, /asset/logo.png becomes
    * resource:/assets/dawn/textures/gui/web/logo.png. An extension found at index 0 is kept.
    */
   public static String resolveAssetSource(String source) {
      if (!source.startsWith("/asset/")) {
         return source;
      } else {
         String assetPath = source.substring("/asset/".length());
         int extensionIndex = assetPath.lastIndexOf(46);
         if (extensionIndex > 0 && assetPath.substring(extensionIndex).equalsIgnoreCase(".svg")) {
            assetPath = assetPath.substring(0, extensionIndex) + ".png";
         }

         return "resource:/assets/dawn/textures/gui/web/" + assetPath;
      }
   }

   /**
    * The label gets empty text and is hidden, so the button shows only the icon glyph.
    */
   public static Button createIconButton(char icon, Button.ButtonVariant variant, Button.ButtonSize size) {
      Button button = new Button(TextSequence.EMPTY, variant);
      button.setSize(size);
      button.getStyleSet().addName("icon-only");
      button.getLabel().setShown(false);
      button.setIcon(createIcon(icon, "button-glyph"));
      return button;
   }

   /**
    * Only a left-button press triggers the action. The event is marked handled, and the menu is
    * refreshed before the action runs.
    */
   public static void bindAction(InputEventNode element, Runnable action) {
      element.register(d -> d.add(
         element.observePointerPressed()
            .filter(event -> event.isLeftButton() && event.isPress())
            .subscribe(event -> {
               event.setHandled(true);
               refreshModMenu();
               action.run();
            })
      ));
   }

   public static void refreshModMenu() {
      GuiceServices.getInstance(UiActionsService.class).showDefaultUi();
   }

   public static Scheduler getStructureScheduler(SceneNode element) {
      return element.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP);
   }

   public static void scheduleStructureChange(SceneNode element, Runnable action) {
      getStructureScheduler(element).scheduleDirect(action);
   }

   public static Scheduler getPropertyScheduler(SceneNode element) {
      return element.getScheduler(ChangeKind.PROPERTY, SubmitTiming.ASAP);
   }

   public static String translate(String key, Object... parameters) {
      return GuiceServices.getInstance(LanguageService.class).translate(key, parameters);
   }

   public static TextSequence toText(String text) {
      return TextSequence.of(text);
   }

   public static String toUpper(String text) {
      return text.toUpperCase(Locale.ROOT);
   }

   public static void setClassEnabled(SceneNode element, String className, boolean enabled) {
      if (enabled) {
         element.getStyleSet().addName(className);
      } else {
         element.getStyleSet().removeName(className);
      }
   }

   public static void notifyInfo(String text) {
      GuiceServices.getInstance(FlowNotifications.class).success(text);
   }

   /**
    * Null or empty text is dropped without any notification.
    */
   public static void notifyError(@Nullable String text) {
      if (text != null && !text.isEmpty()) {
         GuiceServices.getInstance(FlowNotifications.class).error(text);
      }
   }

   /**
    * When the innermost cause has no message, the notification falls back to that cause's simple
    * class name. For an anonymous class that name is empty, and notifyError then shows nothing.
    */
   public static void handleActionFailure(Throwable throwable) {
      LOGGER.error("Mod menu action failed", throwable);
      String message = getRootCauseMessage(throwable);
      if (message == null || message.isEmpty()) {
         Throwable root = throwable;

         while (root.getCause() != null && (root instanceof CompletionException || root instanceof ExecutionException)) {
            root = root.getCause();
         }

         message = root.getClass().getSimpleName();
      }

      notifyError(message);
   }

   /**
    * Unwraps only CompletionException and ExecutionException layers; e.g.
    * CompletionException(ExecutionException(IOException("x"))) returns "x". A wrapper with no
    * cause, or any other exception type, stops the loop, and its own message is returned.
    */
   @Nullable
   public static String getRootCauseMessage(Throwable throwable) {
      Throwable root = throwable;

      while (root.getCause() != null && (root instanceof CompletionException || root instanceof ExecutionException)) {
         root = root.getCause();
      }

      return root.getMessage();
   }
}
