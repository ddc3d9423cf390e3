/*
 * Holds the graphics options and reacts when they change. onReload compares texture-related
 * options against copies kept in the module and calls minecraft.method_1521() when they differ. It
 * also forwards the config to the widget blur manager on every call. A caller hands in a loading
 * overlay and its reload state through setReloadOverlay. The guiEnd listener registered in
 * initialize then draws that overlay at the end of each GUI pass until the reload state reports it
 * finished; after that it cleans up, drops both references and schedules a terrain update. The
 * corner color getters pick a ColorSetting by cornerColoringMethod and sample it.
 */
package net.selvotro.feather;

import java.util.Optional;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4071;
import net.minecraft.class_425;

import org.apache.logging.log4j.Logger;

@Singleton
@ThemeBinding(
   primaryType = ModuleType.GRAPHICS_OPTIONS,
   secondaryType = @ModuleInfo2(
      translationKey = "wish.modulename.graphics",
      iconUrl = "https://assets.modclient.example/assets/game/sidebar/graphics.svg",
      description = "wish.moduledescription.graphics",
      translation = @ModuleInfo2.Translation(
         key = "Graphics",
         option = @Order(4)
      ),
      sides = {}
   )
)
public class GraphicsModule extends ModBase<GraphicsModule.Settings> {
   private static final Logger logger = LoggerFactory2.createAllLevelLogger("GraphicsOptions");
   public final class_310 minecraft;
   public static boolean visibleFlag = true;
   public static boolean pendingFlag = false;
   public static class_4071 overlayHolder;
   public static boolean reloadFlag = false;
   private final LoadingScreenRenderer loadingScreen;
   private final KeyBindHandler keyBindRegistry;
   private final BlurManager widgetBlur;
   // The cached options hold the last values that triggered a reload, so onReload can detect
   // real changes.
   private boolean cachedFireOption;
   private boolean cachedBlurOption;
   // Three-state cache: null until disableStitchedItemTextures has first been seen as true, then
   // the last value acted on.
   private Boolean cachedDisableStitched = null;
   // Set as a pair with reloadInstance by setReloadOverlay. The guiEnd listener draws only while
   // both are non-null.
   private class_425 loadingOverlay = null;
   private ReloadStateAccess reloadInstance = null;

   @Inject
   GraphicsModule(class_310 minecraft, LoadingScreenRenderer loadingScreen, KeyBindHandler keyBindRegistry, BlurManager widgetBlur) {
      this.minecraft = minecraft;
      this.loadingScreen = loadingScreen;
      this.keyBindRegistry = keyBindRegistry;
      this.widgetBlur = widgetBlur;
   }

   // Seeds the fire and blur caches that onReload compares against, and registers the overlay
   // listener. If onReload ran before this, both caches would still hold their default of false.
   @Override
   public void initialize() {
      // Seeding from config means the first onReload reloads only if these options actually
      // changed.
      this.cachedFireOption = this.config.cachedFireOption;
      this.cachedBlurOption = this.config.cachedBlurOption;
      Events3.guiEnd.register(ctx -> {
         // Returns at once when no overlay is pending, which is the usual case once a reload has
         // finished and both fields were cleared.
         if (this.reloadInstance == null || this.loadingOverlay == null) {
            return;
         }
   
         // Either the draw context or its vanilla graphics may be missing. Both cases skip this
         // frame without touching the reload state, so drawing resumes on a later frame.
         GuiContext guiDrawContext = ctx.get(GuiContext.class);
         if (guiDrawContext == null) {
            return;
         }
   
         class_332 guiGraphics = guiDrawContext.getVanillaContext();
         if (guiGraphics == null) {
            return;
         }
   
         // Draws before checking completion, so the frame on which the reload finishes still shows
         // the overlay once.
         this.loadingOverlay.method_25394(guiGraphics, 0, 0, MinecraftHelper.getFrameDelta());
         if (this.reloadInstance.feather$isReloadFinished()) {
            // Cleanup runs before the references are cleared. Clearing them makes later frames
            // return at the first check and makes getLoadingOverlay return empty.
            this.reloadInstance.feather$cleanup();
            this.reloadInstance = null;
            this.loadingOverlay = null;
            MinecraftHelper.scheduleTerrainUpdate();
         }
      });
   }

   @Override
   public void onReload() {
      // Options that affect textures need a resource reload when they change
      if (this.config.cachedFireOption != this.cachedFireOption || this.config.cachedBlurOption != this.cachedBlurOption) {
         this.minecraft.method_1521();
         this.cachedFireOption = this.config.cachedFireOption;
         this.cachedBlurOption = this.config.cachedBlurOption;
      }
      // The widget blur pipeline hears about every update, changed or not.
      this.widgetBlur.onConfigChanged(this.config);

      // While the cache is null, a false value does nothing and leaves it null. The first true
      // calls method_1521 and caches true, and from then on any flip either way calls it. Example:
      // the values false, false, true, false trigger on the third and fourth calls only.
      if (this.cachedDisableStitched == null) {
         if (this.config.disableStitchedItemTextures) {
            this.minecraft.method_1521();
            this.cachedDisableStitched = this.config.disableStitchedItemTextures;
         }
      } else if (this.cachedDisableStitched != this.config.disableStitchedItemTextures) {
         this.minecraft.method_1521();
         this.cachedDisableStitched = this.config.disableStitchedItemTextures;
      }
   }

   // Scales about -0.4 by the share of fire height removed. The default fireHeight of 0.3 gives
   // about -0.28, 1.0 gives 0, and 0 gives about -0.4. The Range sets only a maximum, so a
   // negative fireHeight yields an offset below -0.4.
   public float getFireOffset() {
      return (float)(-0.4000000059604645 * (1.0 - this.config.fireHeight));
   }

   // All four corner getters share this switch. ONE samples fullColor at (0, 0) and ignores both
   // coordinates. TWO samples the top or bottom color at (0, y), so x is ignored and both corners
   // on a side match. FOUR samples the corner's own color at (x, y), and NONE falls to the default
   // of -1.
   public int getCornerColorTopLeft(int x, int y) {
      switch (this.config.cornerColoringMethod) {
         case ONE:
            return this.config.fullColor.colorAt(0, 0);
         case TWO:
            return this.config.topColor.colorAt(0, y);
         case FOUR:
            return this.config.topLeftColor.colorAt(x, y);
         default:
            return -1;
      }
   }

   public int getCornerColorTopRight(int x, int y) {
      switch (this.config.cornerColoringMethod) {
         case ONE:
            return this.config.fullColor.colorAt(0, 0);
         case TWO:
            return this.config.topColor.colorAt(0, y);
         case FOUR:
            return this.config.topRightColor.colorAt(x, y);
         default:
            return -1;
      }
   }

   // The bottom getters read bottomColor in TWO mode, so both bottom corners get the same color.
   public int getCornerColorBottomLeft(int x, int y) {
      switch (this.config.cornerColoringMethod) {
         case ONE:
            return this.config.fullColor.colorAt(0, 0);
         case TWO:
            return this.config.bottomColor.colorAt(0, y);
         case FOUR:
            return this.config.bottomLeftColor.colorAt(x, y);
         default:
            return -1;
      }
   }

   public int getCornerColorBottomRight(int x, int y) {
      switch (this.config.cornerColoringMethod) {
         case ONE:
            return this.config.fullColor.colorAt(0, 0);
         case TWO:
            return this.config.bottomColor.colorAt(0, y);
         case FOUR:
            return this.config.bottomRightColor.colorAt(x, y);
         default:
            return -1;
      }
   }

   // Passing null for either argument stops the guiEnd listener from drawing without running
   // cleanup. Passing a new pair replaces any pending one.
   public void setReloadOverlay(class_425 loadingOverlay, ReloadStateAccess reloadingInstanceInterface) {
      this.loadingOverlay = loadingOverlay;
      this.reloadInstance = reloadingInstanceInterface;
   }

   // Empty whenever no overlay was set, or after the listener cleared it once the reload finished.
   public Optional<class_425> getLoadingOverlay() {
      return this.loadingOverlay == null ? Optional.empty() : Optional.of(this.loadingOverlay);
   }

   public static final class Settings extends ModuleConfig {
      @Order(0)
      public ModDescriptor visualTitle = new ModDescriptor("wish.titles.visualsettings");
      @SettingInfo(
         key = "disableAdvancements",
         defaultValue = "false",
         translationKey = "wish.modules.graphicsoptions.disableAdvancements",
         order = @Order(2)
      )
      public boolean disableAdvancements;
      @SettingInfo(
         key = "disableDirtBackground",
         defaultValue = "true",
         translationKey = "wish.modules.graphicsoptions.disableDirtBackground",
         order = @Order(3)
      )
      public boolean disableDirtBackground;
      @SettingInfo(
         key = "disablePanoramaIngame",
         defaultValue = "true",
         translationKey = "wish.modules.graphicsoptions.disablePanoramaIngame",
         dependsOn = @Dependency(
            key = "disableDirtBackground"
         ),
         order = @Order(4)
      )
      public boolean disablePanoramaIngame;
      @SettingInfo(
         key = "minViewBobbing",
         defaultValue = "true",
         translationKey = "wish.modules.graphicsoptions.minViewBobbing",
         order = @Order(5)
      )
      public boolean minViewBobbing;
      @SettingInfo(
         key = "fireHeight",
         defaultValue = "0.3",
         translationKey = "wish.modules.graphicsoptions.fireHeight",
         order = @Order(6)
      )
      @Range(
         max = 1.0
      )
      public double fireHeight;
      /**
       * Unlike cachedBlurOption this field is transient. onReload compares both against the
       * module's own copies.
       */
      transient boolean cachedFireOption;
      /**
       * Carries no SettingInfo. initialize seeds the module's copy from it, just as it does for
       * cachedFireOption.
       */
      public boolean cachedBlurOption;
      /**
       * Drives the three-state cachedDisableStitched check in onReload.
       */
      @SettingInfo(
         key = "disableStitchedItemTextures",
         defaultValue = "false",
         translationKey = "wish.modules.graphicsoptions.disableStitchedItemTextures",
         order = @Order(9)
      )
      public boolean disableStitchedItemTextures;
      @Order(10)
      public ModDescriptor menuFadeTitle = new ModDescriptor("wish.titles.menufadesettings");
      @SettingInfo(
         key = "fadeInTime",
         defaultValue = "0.2",
         translationKey = "wish.modules.graphicsoptions.fadeInDuration",
         order = @Order(11)
      )
      @Range(
         max = 5.0,
         min = 0.0
      )
      public double fadeInTime;
      @SettingInfo(
         key = "fadeOutTime",
         defaultValue = "0",
         translationKey = "wish.modules.graphicsoptions.fadeOutDuration",
         order = @Order(12)
      )
      @Range(
         max = 5.0,
         min = 0.0
      )
      public double fadeOutTime;
      @SettingInfo(
         key = "interpolationMethod",
         defaultValue = "linear",
         translationKey = "wish.modules.graphicsoptions.interpolationMethod",
         order = @Order(13)
      )
      public GraphicsModule.Settings.InterpolationType interpolationMethod;
      @Order(20)
      public ModDescriptor blurTitle = new ModDescriptor("wish.titles.blursettings");
      /**
       * Declared under the key blurWidgetStrength1 rather than the field name. The Range allows
       * whole steps from 1 to 7, with a default of 3.
       */
      @SettingInfo(
         key = "blurWidgetStrength1",
         defaultValue = "3",
         translationKey = "wish.modules.graphicsoptions.blurStrength",
         order = @Order(21)
      )
      @Range(
         max = 7L,
         min = 1L,
         step = 1L
      )
      public int blurStrength;
      /**
       * The key blurWidgets3 also differs from the field name, and renaming the field leaves the
       * annotation's key unchanged.
       */
      @SettingInfo(
         key = "blurWidgets3",
         defaultValue = "false",
         translationKey = "wish.modules.graphicsoptions.blurWidgets",
         order = @Order(22)
      )
      public boolean blurWidgets;
      @SettingInfo(
         key = "blurWishMenus",
         defaultValue = "true",
         translationKey = "wish.modules.graphicsoptions.blurWishMenus",
         order = @Order(24)
      )
      public boolean blurWishMenus;
      public transient double cachedOverlayAlpha = 1.0;
      public transient double cachedOverlayScale = 1.0;
      public transient boolean cachedOverlayVisible = true;
      public transient boolean cachedOverlayHidden = false;
      @Order(30)
      public ModDescriptor overlayTitle = new ModDescriptor("wish.titles.backgroundoverlaysettings");
      @SettingInfo(
         key = "onlyWishColor",
         defaultValue = "true",
         translationKey = "wish.modules.graphicsoptions.onlyWishColor",
         order = @Order(31)
      )
      public boolean onlyWishColor;
      /**
       * The dependsOn values one, two and four below are plain strings that match the
       * CornerColoringType keys, so renaming a key does not update them. The corner getters switch
       * on this field.
       */
      @SettingInfo(
         key = "cornerColoringMethod",
         defaultValue = "none",
         translationKey = "wish.modules.graphicsoptions.cornerColoringMethod",
         order = @Order(32)
      )
      @FieldTag
      public GraphicsModule.Settings.CornerColoringType cornerColoringMethod;
      @SettingInfo(
         key = "topLeftColor",
         defaultValue = "false/0/0/0/54",
         translationKey = "wish.modules.graphicsoptions.topLeftColor",
         dependsOn = @Dependency(
            key = "cornerColoringMethod",
            value = "four"
         ),
         order = @Order(33)
      )
      public ColorSetting topLeftColor;
      @SettingInfo(
         key = "topRightColor",
         defaultValue = "false/0/0/0/54",
         translationKey = "wish.modules.graphicsoptions.topRightColor",
         dependsOn = @Dependency(
            key = "cornerColoringMethod",
            value = "four"
         ),
         order = @Order(34)
      )
      public ColorSetting topRightColor;
      @SettingInfo(
         key = "bottomRightColor",
         defaultValue = "false/0/0/0/54",
         translationKey = "wish.modules.graphicsoptions.bottomRightColor",
         dependsOn = @Dependency(
            key = "cornerColoringMethod",
            value = "four"
         ),
         order = @Order(35)
      )
      public ColorSetting bottomRightColor;
      @SettingInfo(
         key = "bottomLeftColor",
         defaultValue = "false/0/0/0/54",
         translationKey = "wish.modules.graphicsoptions.bottomLeftColor",
         dependsOn = @Dependency(
            key = "cornerColoringMethod",
            value = "four"
         ),
         order = @Order(36)
      )
      public ColorSetting bottomLeftColor;
      /**
       * topColor, topLeftColor and fullColor share order 33, but each depends on a different
       * cornerColoringMethod value. topRightColor and bottomColor share order 34 in the same way.
       */
      @SettingInfo(
         key = "topColor",
         defaultValue = "false/0/0/0/54",
         translationKey = "wish.modules.graphicsoptions.topColor",
         dependsOn = @Dependency(
            key = "cornerColoringMethod",
            value = "two"
         ),
         order = @Order(33)
      )
      public ColorSetting topColor;
      @SettingInfo(
         key = "bottomColor",
         defaultValue = "false/0/0/0/54",
         translationKey = "wish.modules.graphicsoptions.bottomColor",
         dependsOn = @Dependency(
            key = "cornerColoringMethod",
            value = "two"
         ),
         order = @Order(34)
      )
      public ColorSetting bottomColor;
      /**
       * Sampled at (0, 0) by every corner getter in ONE mode.
       */
      @SettingInfo(
         key = "fullColor",
         defaultValue = "false/0/0/0/54",
         translationKey = "wish.commonterm.color",
         dependsOn = @Dependency(
            key = "cornerColoringMethod",
            value = "one"
         ),
         order = @Order(33)
      )
      public ColorSetting fullColor;
      @Order(40)
      public ModDescriptor loadingScreenTitle = new ModDescriptor("wish.titles.loadingScreenTitle");
      @SettingInfo(
         key = "featherLoadingScreen",
         defaultValue = "custom",
         translationKey = "wish.titles.loadingScreenTitle",
         order = @Order(41)
      )
      public GraphicsModule.Settings.LoadingScreenType loadingScreenType;
      @SettingInfo(
         key = "backgroundColor",
         defaultValue = "false/13/13/13",
         translationKey = "wish.commonterm.backgroundcolor",
         order = @Order(42)
      )
      public ColorSetting backgroundColor;
      @SettingInfo(
         key = "barColor",
         defaultValue = "false/255/255/255",
         translationKey = "wish.modules.graphicsoptions.barColor",
         order = @Order(43)
      )
      public ColorSetting barColor;
      @SettingInfo(
         key = "mojangColor",
         defaultValue = "false/255/255/255",
         translationKey = "wish.modules.graphicsoptions.mojangColor",
         order = @Order(44)
      )
      public ColorSetting mojangColor;
      @SettingInfo(
         key = "fade",
         defaultValue = "true",
         translationKey = "wish.modules.graphicsoptions.fade",
         order = @Order(45)
      )
      public boolean fade;
      /**
       * fadeInDuration and fadeOutDuration depend on fade and have a minimum of 0.1, unlike
       * fadeInTime and fadeOutTime above, which allow 0.
       */
      @Range(
         min = 0.1,
         max = 1.0
      )
      @SettingInfo(
         key = "fadeInDuration",
         defaultValue = "0.5",
         translationKey = "wish.modules.graphicsoptions.fadeInDuration",
         dependsOn = @Dependency(
            key = "fade"
         ),
         order = @Order(46)
      )
      public double fadeInDuration;
      @Range(
         min = 0.1,
         max = 2.0
      )
      @SettingInfo(
         key = "fadeOutDuration",
         defaultValue = "1.0",
         translationKey = "wish.modules.graphicsoptions.fadeOutDuration",
         dependsOn = @Dependency(
            key = "fade"
         ),
         order = @Order(47)
      )
      public double fadeOutDuration;

      /**
       * Always false, independent of any stored value.
       */
      @Override
      public boolean isSupported() {
         return false;
      }

      /**
       * Always true, even though isSupported reports false.
       */
      @Override
      public boolean isEnabled() {
         return true;
      }

      public static enum LoadingScreenType {
         @EnumOption(
            key = "vanilla",
            translationKey = "wish.commonterm.vanilla"
         )
         VANILLA,
         @EnumOption(
            key = "custom",
            translationKey = "wish.commonterm.custom"
         )
         CUSTOM,
         @EnumOption(
            key = "none",
            translationKey = "wish.commonterm.none"
         )
         NONE;
      }

      public static enum InterpolationType {
         @EnumOption(
            key = "linear",
            translationKey = "Linear"
         )
         LINEAR,
         @EnumOption(
            key = "cubic",
            translationKey = "Cubic"
         )
         CUBIC;
      }

      /**
       * The corner getters handle ONE, TWO and FOUR. NONE, like any unmatched case, yields -1.
       */
      public static enum CornerColoringType {
         @EnumOption(
            key = "none",
            translationKey = "wish.commonterm.none"
         )
         NONE,
         @EnumOption(
            key = "one",
            translationKey = "1"
         )
         ONE,
         @EnumOption(
            key = "two",
            translationKey = "2"
         )
         TWO,
         @EnumOption(
            key = "four",
            translationKey = "4"
         )
         FOUR;
      }
   }
}
