/*
 * Shows a HUD panel of text rows about the stack in the player's main hand, with an optional
 * low-durability alert and a fade-out. On each tick after the START phase, updateVisibility
 * compares the held stack with currentStack by identity. When it changed or needsRefresh was
 * cleared, it checks durability and rebuilds every TooltipSection row through updateStack. The
 * inner HUD element decides on each render whether layout mode is active: in that mode the rows
 * are refreshed without a stack, otherwise the panel is scaled to zero or to a fading alpha.
 * needsRefresh, layoutActive, currentStack and fadingStack are shared between the tick path and
 * the render path.
 */
package net.selvotro.feather;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3417;

@Singleton
@HudBinding(
        element = @Element(
                type = ItemInfoModule.ItemInfoHudElement.class
        )
)
@ModuleDescriptor(
        id = ModuleId.ITEM_INFO,
        info = @ModuleInfo(
                titleKey = "feather.modulename.iteminfo",
                iconUrl = "https://assets.cdn.example/game/mods/iteminfo.svg",
                descriptionKey = "feather.moduledescription.iteminfo",
                categories = {ModuleTags.ModCategory.PVP, ModuleTags.ModCategory.HUD}
        )
)
public class ItemInfoModule extends SettingsHudModule<ItemInfoModule.ItemInfoSettings> {
   private static final int MAX_DURABILITY_DISPLAY = 20;
   private static final String LOW_DURABILITY_ALERT_KEY = "feather.modules.iteminfo.lowDurabilityAlert";
   // Formats percentages with at most one decimal, so 15.34 becomes "15.3".
   private static final DecimalFormat percentFormat = DecimalUtil.createFormat("#.#");
   private static final String sampleCount = "1";
   private static final String sampleEnchants = "SM 1";
   private static final String sampleContainer = "Dirt x2, Cobblestone";
   private static final String sampleDurability = "100";
   private static final String sampleText = "Lorem ipsum dolor sit amet";
   // Set while the main-hand fraction is at or below durabilityThreshold and the alert setting is
   // on. The sound plays only on its step from false to true, and while it is set the panel does
   // not fade.
   boolean lowDurabilityActive = false;
   float fadeAlpha = 1.0F;
   float lastDurability = 1.0F;
   // Last stack passed to updateStack. Each tick compares it by identity with the held stack, and
   // the HUD element draws only when it is non-null.
   class_1799 currentStack;
   // Stack for which the current fade was started, so a different stack object restarts the fade.
   class_1799 fadingStack;
   // True while the HUD element renders in the MOD_LAYOUT layer; updateStack does nothing during
   // that time.
   boolean layoutActive;
   // Whether the last updateStack left a non-empty stack with at least one row that has text.
   // Without it the panel stays at scale zero.
   boolean hasVisibleRows;
   // True once the rows match the held stack, or have been refreshed in layout mode. Setting it to
   // false forces the next updateVisibility to rebuild them.
   boolean needsRefresh = false;
   // The list order fixes the panel order, and rows.get(0) must stay the durability alert because
   // updateVisibility unhides it by index. Sections with five arguments take a prefix supplier
   // first. The remaining suppliers give the enabled test, the text for a stack, a fixed string
   // and the color.
   private final List<TooltipSection> rows = Arrays.asList(
      new TooltipSection(
         () -> ((ItemInfoSettings)this.settings).durabilityAlert && this.lowDurabilityActive,
         stack -> formatDurabilityAlert(this.getDurabilityFraction()),
         () -> formatDurabilityAlert(1.0F),
         () -> ((ItemInfoSettings)this.settings).durabilityAlertColor
      ),
      new TooltipSection(
         () -> (!((ItemInfoSettings)this.settings).removePrefix ? TextUtil.translate("feather.modules.iteminfo.prefix.total") + ": " : ""),
         () -> ((ItemInfoSettings)this.settings).showCount,
         stack -> {
            Optional<Integer> c = TooltipUtils.getInventoryCount(stack);
            // When no count is available, the row text is empty.
            if (!c.isPresent()) {
               return "";
            } else {
               int count = c.get();
               // Counts under minCountToShow are blanked. With the default 2, a count of 1 yields
               // "" while 5 yields "5".
               return count >= ((ItemInfoSettings)this.settings).minCountToShow ? count + "" : "";
            }
         },
         () -> "1",
         () -> ((ItemInfoSettings)this.settings).countColor
      ),
      new TooltipSection(
         () -> ((ItemInfoSettings)this.settings).showEnchants, TooltipUtils::getTooltipText, () -> "SM 1", () -> ((ItemInfoSettings)this.settings).enchantsColor
      ),
      new TooltipSection(
         () -> TextUtil.translate("feather.titles.durability") + ": ",
         () -> ((ItemInfoSettings)this.settings).showDurability,
         TooltipUtils::getUnbreakableText,
         () -> "100",
         () -> ((ItemInfoSettings)this.settings).durabilityColor
      ),
      new TooltipSection(
         () -> ((ItemInfoSettings)this.settings).showContainer,
         TooltipUtils::getContentsText,
         () -> "Dirt x2, Cobblestone",
         () -> ((ItemInfoSettings)this.settings).containerColor
      ),
      new TooltipSection(
         () -> ((ItemInfoSettings)this.settings).showText,
         stack -> TooltipUtils.getDescriptionText(stack, 20),
         () -> "Lorem ipsum dolor sit amet",
         () -> ((ItemInfoSettings)this.settings).textColor
      )
   );
   private final class_310 client;
   private LayoutContainer layout;
   // Wraps layout and is the widget that the HUD element returns from getContentWidget.
   DelegatingWidget hud;

   @Inject
   ItemInfoModule(class_310 client) {
      this.client = client;
   }

   @Override
   public void onLoad() {
      // layout and hud are first assigned here, so the HUD element's getContentWidget relies on
      // onLoad having run.
      this.layout = new LayoutContainer(new HudPanelBackground(), 0, LinearLayout.Direction.DOWN);
      this.hud = new DelegatingWidget(this.layout);
      this.layout.setAnchorLeft();
      this.layout.setAnchorTop();
      this.layout.setSpacing(4);
      this.layout.setEndPadding(4);
      this.layout.setStartPadding(4);
      this.layout.setTopPadding(8);

      // Every row widget is added once, centered, in the order of rows.
      for (TooltipSection section : this.rows) {
         UiElement widget = section.getWidget();
         widget.setHorizontallyCentered(true);
         this.layout.addChild(widget);
      }
   }

   @Override
   public void subscribeEvents() {
      // Runs the held-item check on every tick phase except START, and only while the module is
      // enabled.
      TickEvents.tickListeners.register(phase -> {
         if (phase != TickEvents.TickPhase.START && this.isEnabled()) {
            this.updateVisibility(this.layoutActive);
         }
      });
      // When the player's own field_7498 menu updates, needsRefresh is cleared, so the next tick
      // rebuilds the rows even if the held stack object is the same.
      MenuUpdateListener.updateEvent.register((class_1703 menu) -> {
         if (this.client.field_1724 != null && this.client.field_1724.field_7498 == menu) {
            this.needsRefresh = false;
         }
      });
   }

   // With isLayout true, the rows are refreshed once and are not refreshed again until
   // needsRefresh is cleared. Otherwise the main-hand stack is checked, and work happens only when
   // needsRefresh was cleared or the stack differs by identity from currentStack.
   void updateVisibility(boolean isLayout) {
      if (isLayout) {
         if (!this.needsRefresh) {
            this.rows.forEach(TooltipSection::refresh);
         }

         this.needsRefresh = true;
      } else {
         class_1657 player = this.client.field_1724;
         // With no player there is nothing to read, so the method returns without touching any
         // state.
         if (player == null) {
            return;
         }

         class_1799 stack = player.method_6047();
         if (!this.needsRefresh || stack != this.currentStack) {
            this.needsRefresh = true;
            // Durability is checked only when the alert setting is on; otherwise
            // lowDurabilityActive keeps its last value.
            if (((ItemInfoSettings)this.settings).durabilityAlert) {
               float currentDurability = this.getDurabilityFraction();
               // The fraction is compared with the threshold: 0.15 <= 0.2 (the default) raises the
               // alert, while 0.25 clears it.
               if (currentDurability <= ((ItemInfoSettings)this.settings).durabilityThreshold) {
                  // The sound plays on the transition into the low state, not on every tick while
                  // durability stays low.
                  if (!this.lowDurabilityActive && ((ItemInfoSettings)this.settings).durabilityAlertSound) {
                     this.playAlertSound();
                  }

                  this.lowDurabilityActive = true;
                  this.rows.get(0).getWidget().setHidden(false);
               } else {
                  this.lowDurabilityActive = false;
               }

               this.lastDurability = currentDurability;
            }

            this.updateStack(stack);
         }
      }
   }

   private void updateStack(class_1799 stack) {
      // In layout mode the held stack is neither stored nor applied to the rows.
      if (!this.layoutActive) {
         this.currentStack = stack;
         // Enabled rows update from the settings and the stack, and disabled rows are hidden if
         // they are not already.
         this.rows.forEach(row -> {
            if (row.isEnabled()) {
               row.update((ItemInfoSettings)this.settings, this.currentStack);
            } else {
               UiElement element = row.getWidget();
               if (!element.isHidden()) {
                  element.setHidden(true);
               }
            }
         });
         // An empty stack (method_7960) leaves hasVisibleRows false even if a row has text, so the
         // HUD stays at scale zero.
         this.hasVisibleRows = !this.currentStack.method_7960() && this.rows.stream().anyMatch(TooltipSection::hasText);
      }
   }

   private String formatDurabilityAlert(float durabilityFraction) {
      // For example, 0.153 gives "15.3", which replaces every "%s" in the translated alert text.
      String durabilityPerc = percentFormat.format(durabilityFraction * 100.0F);
      return TextUtil.translate("feather.modules.iteminfo.lowDurabilityAlert").replace("%s", durabilityPerc);
   }

   // Falls back to 1.0 when there is no player, the main-hand stack is empty or method_7963 is
   // false. Otherwise the result is one minus method_7919() over method_7936(), so 200 and 250
   // give 0.2.
   private float getDurabilityFraction() {
      if (this.client.field_1724 == null) {
         return 1.0F;
      } else {
         class_1799 stack = this.client.field_1724.method_6047();
         if (stack.method_7960()) {
            return 1.0F;
         } else {
            return !stack.method_7963() ? 1.0F : 1.0F - (float)stack.method_7919() / stack.method_7936();
         }
      }
   }

   private void playAlertSound() {
      // The volume setting is a percentage, so the default 80 plays at 0.8.
      SoundPlayer.playSoundAtListener(class_3417.field_14627, ((ItemInfoSettings)this.settings).durabilityAlertVolume / 100.0F);
   }

   @Override
   public void reload() {
      // Clearing needsRefresh makes the following updateVisibility rebuild the rows. With no
      // player, or in layout mode, it takes the layout path, which needs no player.
      super.reload();
      this.needsRefresh = false;
      this.updateVisibility(this.client.field_1724 == null || this.layoutActive);
   }

   @SettingsGroup(
      expanded = true
   )
   public static class ItemInfoSettings extends HudModuleConfig {
      @HudStyle(
         order = @SortOrder(
            sortKey = 0
         )
      )
      @Placement(
         anchor = HudAnchor.BOTTOM_CENTER,
         offsetY = -65.0
      )
      public HudStyleSettings hudAnchor;
      @SortOrder(
         sortKey = 10
      )
      public ModInfo iteminfoTitle = new ModInfo("feather.titles.iteminfo");
      @SortOrder(
         sortKey = 20
      )
      public ModInfo countTitle = new ModInfo("feather.titles.count");
      @Option(
         key = "count",
         nameKey = "feather.modules.iteminfo.count",
         defaultValue = "true",
         order = @SortOrder(
            sortKey = 21
         )
      )
      public boolean showCount;
      /**
       * Compared with the total count from TooltipUtils.getInventoryCount; counts below it show no
       * count text.
       */
      @IntRange(
         min = 1,
         max = 64
      )
      @Option(
         key = "minToShow",
         nameKey = "feather.modules.iteminfo.countMinToShow",
         defaultValue = "2",
         order = @SortOrder(
            sortKey = 22
         ),
         dependsOn = {@Dependency(
   key = "count"
)}
      )
      public int minCountToShow;
      @Option(
         key = "countColor",
         nameKey = "feather.modules.iteminfo.countColor",
         defaultValue = "false/192/192/192",
         order = @SortOrder(
            sortKey = 23
         ),
         dependsOn = {@Dependency(
   key = "count"
)}
      )
      public ColorSetting countColor;
      @Option(
         key = "removePrefix",
         nameKey = "feather.commonterm.removeprefix",
         defaultValue = "false",
         order = @SortOrder(
            sortKey = 24
         )
      )
      public boolean removePrefix;
      @SortOrder(
         sortKey = 30
      )
      public ModInfo enchantsTitle = new ModInfo("feather.titles.enchants");
      @Option(
         key = "enchants",
         nameKey = "feather.titles.enchants",
         defaultValue = "true",
         order = @SortOrder(
            sortKey = 31
         )
      )
      public boolean showEnchants;
      @Option(
         key = "enchantsColor",
         nameKey = "feather.commonterm.color",
         defaultValue = "false/192/192/192",
         order = @SortOrder(
            sortKey = 32
         ),
         dependsOn = {@Dependency(
   key = "enchants"
)}
      )
      public ColorSetting enchantsColor;
      @SortOrder(
         sortKey = 40
      )
      public ModInfo durabilityTitle = new ModInfo("feather.titles.durability");
      @Option(
         key = "durability",
         nameKey = "feather.titles.durability",
         order = @SortOrder(
            sortKey = 41
         )
      )
      public boolean showDurability;
      @Option(
         key = "durabilityColor",
         nameKey = "feather.commonterm.color",
         defaultValue = "false/192/192/192",
         order = @SortOrder(
            sortKey = 42
         ),
         dependsOn = {@Dependency(
   key = "durability"
)}
      )
      public ColorSetting durabilityColor;
      @Option(
         key = "durabilityAlert",
         nameKey = "feather.titles.durabilityalert",
      order = @SortOrder(
            sortKey = 43
         ),
      dependsOn = {@Dependency(
   key = "durability"
   )}
      )
      public boolean durabilityAlert;
      /**
       * Compared with the durability fraction from 0 to 1, so 0.2 raises the alert at 20% or less.
       */
      @DoubleRange(
         min = 0.05,
         max = 1.0
      )
      @Option(
         key = "durabilityPercent",
         nameKey = "feather.modules.iteminfo.durabilityPercent",
         defaultValue = "0.2",
         order = @SortOrder(
            sortKey = 44
         ),
         dependsOn = {@Dependency(
   key = "durability"
)}
      )
      public double durabilityThreshold;
      @Option(
         key = "durabilityAlertColor",
         nameKey = "feather.modules.iteminfo.durabilityAlertColor",
         defaultValue = "false/255/0/0",
         order = @SortOrder(
            sortKey = 45
         ),
         dependsOn = {@Dependency(
   key = "durability"
)}
      )
      public ColorSetting durabilityAlertColor;
      @Option(
         key = "durabilityAlertSound",
         nameKey = "feather.modules.iteminfo.durabilityAlertSound",
         order = @SortOrder(
            sortKey = 46
         ),
         dependsOn = {@Dependency(
   key = "durability"
)}
      )
      public boolean durabilityAlertSound;
      /**
       * Divided by 100 when the sound plays, so 100 gives 1.0.
       */
      @IntRange(
         min = 1
      )
      @Option(
         key = "durabilityAlertVolume",
         nameKey = "feather.modules.iteminfo.durabilityAlertVolume",
         defaultValue = "80",
         order = @SortOrder(
            sortKey = 47
         ),
         dependsOn = {@Dependency(
   key = "durability"
)}
      )
      public int durabilityAlertVolume;
      @SortOrder(
         sortKey = 50
      )
      public ModInfo containerTitle = new ModInfo("feather.titles.container");
      @Option(
         key = "container",
         nameKey = "feather.titles.container",
         defaultValue = "true",
         order = @SortOrder(
            sortKey = 51
         )
      )
      public boolean showContainer;
      @Option(
         key = "containerColor",
         nameKey = "feather.commonterm.color",
         defaultValue = "false/192/192/192",
         order = @SortOrder(
            sortKey = 52
         ),
         dependsOn = {@Dependency(
   key = "container"
)}
      )
      public ColorSetting containerColor;
      @SortOrder(
         sortKey = 60
      )
      public ModInfo textTitle = new ModInfo("feather.titles.text");
      @Option(
         key = "text",
         nameKey = "feather.titles.text",
         order = @SortOrder(
            sortKey = 61
         )
      )
      public boolean showText;
      @Option(
         key = "textColor",
         nameKey = "feather.commonterm.color",
         defaultValue = "false/192/192/192",
         order = @SortOrder(
            sortKey = 62
         ),
         dependsOn = {@Dependency(
   key = "text"
)}
      )
      public ColorSetting textColor;
      @SortOrder(
         sortKey = 100
      )
      public ModInfo extraTitle = new ModInfo("feather.commonterm.extra");
      @Option(
         key = "fadeOut",
         nameKey = "feather.modules.iteminfo.fadeOut",
         defaultValue = "true",
         order = @SortOrder(
            sortKey = 101
         )
      )
      public boolean fadeOut;
      /**
       * The fade code treats this as seconds: times 1000 against the tween's millisecond clock and
       * times 20 against the tick counter.
       */
      @DoubleRange(
         max = 20.0
      )
      @Option(
         key = "fadeOutTime",
         nameKey = "feather.modules.iteminfo.fadeOutTime",
         defaultValue = "1.5",
         order = @SortOrder(
            sortKey = 102
         ),
         dependsOn = {@Dependency(
   key = "fadeOut"
)}
      )
      public double fadeOutTime;
      @Option(
         key = "textShadow",
         nameKey = "feather.commonterm.textshadow",
         defaultValue = "true",
         order = @SortOrder(
            sortKey = 103
         )
      )
      public boolean textShadow;
   }

   // Reads the module's flags and stack fields on each render and sets its own scale. A scale of 0
   // hides the panel, and values between 0 and 1 fade it.
   public class ItemInfoHudElement extends BaseHudElement {
      private long lastFadeStart = 0L;
      private final Tween fadeAnimation = new Tween();

      @Override
      public int getUpdateInterval() {
         return 20;
      }

      @Override
      public HudStyleSettings getRenderer() {
         return ((ItemInfoSettings)ItemInfoModule.this.settings).hudAnchor;
      }

      @Override
      public ResizableWidget getContentWidget() {
         return ItemInfoModule.this.hud;
      }

      @Override
      public void renderLayer(LayoutMode layer) {
         // Only the MOD_LAYOUT layer counts as layout mode; every other layer takes the normal
         // path.
         this.applyVisibility(layer == LayoutMode.MOD_LAYOUT);
      }

      private void applyVisibility(boolean layoutModActive) {
         if (layoutModActive) {
            this.setScale(1.0F);
            // On entering layout mode, needsRefresh is cleared and updateVisibility(true)
            // refreshes the rows before layoutActive is set, so this runs once per entry.
            if (!ItemInfoModule.this.layoutActive) {
               ItemInfoModule.this.needsRefresh = false;
               ItemInfoModule.this.updateVisibility(true);
               ItemInfoModule.this.layoutActive = true;
            }
         } else {
            // On leaving layout mode both flags reset, so the next tick's updateVisibility stores
            // and applies the held stack again.
            if (ItemInfoModule.this.layoutActive) {
               ItemInfoModule.this.layoutActive = false;
               ItemInfoModule.this.needsRefresh = false;
            }

            // Scale zero is the default on each frame. It is raised only when there is a current
            // stack with visible rows.
            this.setScale(0.0F);
            if (ItemInfoModule.this.currentStack != null) {
               float hudAlpha = 1.0F;
               // Fading applies only when fadeOut is on and no durability alert is showing, so an
               // active alert keeps the panel at alpha 1.0.
               if (((ItemInfoSettings)ItemInfoModule.this.settings).fadeOut && (!ItemInfoModule.this.lowDurabilityActive || !((ItemInfoSettings)ItemInfoModule.this.settings).durabilityAlert)) {
                  if (ItemInfoModule.this.currentStack == ItemInfoModule.this.fadingStack) {
                     // Once fadeOutTime * 20 + 10 ticks have passed since the fade began, alpha is
                     // forced to 0; the default 1.5 gives 40 ticks.
                     if (TaskScheduler.getTicks() - this.lastFadeStart > ((ItemInfoSettings)ItemInfoModule.this.settings).fadeOutTime * 20.0 + 10.0) {
                        hudAlpha = 0.0F;
                     } else {
                        hudAlpha = this.fadeAnimation.valueNow(0.0F);
                     }
                  } else {
                     // A different stack object restarts the fade: the start tick is recorded and
                     // the tween is reset from the current time plus fadeOutTime in milliseconds.
                     // Alpha stays 1.0 for this frame.
                     this.lastFadeStart = TaskScheduler.getTicks();
                     this.fadeAnimation.reset(
                        System.currentTimeMillis() + (long)(((ItemInfoSettings)ItemInfoModule.this.settings).fadeOutTime * 1000.0),
                        500L,
                        1.0F,
                        t -> t,
                        0.0F
                     );
                     ItemInfoModule.this.fadingStack = ItemInfoModule.this.currentStack;
                  }
               }

               // The computed alpha is applied through setScale.
               if (ItemInfoModule.this.hasVisibleRows) {
                  this.setScale(hudAlpha);
               }
            }
         }
      }
   }
}
