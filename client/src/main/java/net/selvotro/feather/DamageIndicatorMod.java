/*
 * Shows a HUD panel with the targeted entity's preview, name, health and armor. The constructor
 * gives the injected targeting helper this module's enable check and range. initialize registers a
 * tick listener that refreshes the shared target field, and onClose builds the widget tree held in
 * fields. DamageIndicatorHud rewrites those widgets on every draw, so onClose must have run before
 * it draws. In mock mode the HUD shows client.field_1724 instead of the target. Settings hold the
 * range (1 to 48, default 12) and the panel position.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.annotation.Nullable;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_310;

@Singleton
@ThemeBinding(
   primaryType = ModuleType.DAMAGE_INDICATOR,
   secondaryType = @ModuleInfo2(
      translationKey = "wish.modulename.damageindicator",
      description = "wish.moduledescription.damageindicator",
      iconUrl = "https://assets.example/assets/game/mods/damageindicator2.svg",
      sides = Module.Category.HUD
   )
)
@ConfigSource(
   provider = @ConfigProvider(
      value = DamageIndicatorMod.DamageIndicatorHud.class
   )
)
public class DamageIndicatorMod extends HudModule2<DamageIndicatorMod.DamageIndicatorSettings> {
   private final class_2960 heartIcon = Identifiers.wishId("textures/gui/icon/heart.png");
   private final class_2960 armorIcon = Identifiers.wishId("textures/gui/icon/armor.png");
   private static final String PREVIEW_LABEL = "Preview in-game";
   final class_310 client;
   private final CoreModule modCore;
   private final EntityTargeting raycastUtil;
   @Nullable
   ResizablePanel hud;
   EntityPreview entityPreview;
   FlowLayout armorContainer;
   ShadowedText armorText;
   ShadowedText nameText;
   ShadowedText healthText;
   FlowLayout statsRow;
   /**
    * Written only by the tick listener while the module is enabled, so it keeps its last value
    * when disabled; read by the HUD widget and the getters below.
    */
   class_1309 target;
   /**
    * Resolved lazily; getValue may yield null, which updateOverlay checks before touching the
    * overlay flag.
    */
   static final ValueHolder<MobOverlay> mobOverlayKey = ModuleRegistry2.lazy(MobOverlay.class);

   @Inject
   public DamageIndicatorMod(class_310 minecraft, CoreModule core, EntityTargeting mobRayCastUtil) {
      this.client = minecraft;
      this.modCore = core;
      this.raycastUtil = mobRayCastUtil;
      // Method references let the helper read the enabled state and the current configured range
      // on each call rather than values captured here.
      mobRayCastUtil.addRule(this::isEnabled3, this::getIndicatorRange);
   }

   @Override
   public void initialize() {
      // The phase is ignored, so the target is refreshed on every tick event while the module is
      // enabled.
      TickEvents.TICK_LISTENERS.register((TickEvents.TickListener)(phase) -> {
         if (this.isEnabled3()) {
            this.target = this.raycastUtil.findTarget(this.getIndicatorRange());
         }
      });
   }

   @Override
   public void onClose() {
      // Starts at 125 by 34; updateOverlay resets the width on each draw to fit the name and
      // stats.
      this.hud = new ResizablePanel(new SizedWidget(), 125, 34);
      this.hud.setSizeLimits(0, 0, 516, 516);
      // Top-left 26 by 26 slot, inset 4 pixels, that holds the entity preview.
      FlowLayout targetContainer = new FlowLayout(null, 26, 26, FlowLayout.FlowDirection.RIGHT);
      targetContainer.alignLeft();
      targetContainer.setOffset(4.0F, 4.0F);
      targetContainer.setSpacing(5);
      this.hud.addChild(targetContainer);
      this.entityPreview = new EntityPreview(null, 26, 26);
      this.entityPreview.setOffsetX(0.0F);
      targetContainer.addChild(this.entityPreview);
      this.nameText = new ShadowedText("Steve");
      this.nameText.alignTop();
      this.nameText.alignRight();
      this.nameText.setOffset(4.0F, 6.0F);
      this.hud.addChild(this.nameText);
      // Bottom-right row holding the health group and then the armor group, 10 apart.
      this.statsRow = new FlowLayout(null, 12, 12, FlowLayout.FlowDirection.RIGHT);
      this.statsRow.alignRight();
      this.statsRow.alignBottom();
      this.statsRow.setOffset(4.0F, 2.0F);
      this.statsRow.setSpacing(10);
      this.hud.addChild(this.statsRow);
      FlowLayout healthContainer = new FlowLayout(null, 12, 12, FlowLayout.FlowDirection.RIGHT);
      healthContainer.setSpacing(5);
      healthContainer.alignBottom();
      this.healthText = new ShadowedText("0/0");
      this.healthText.setCenterY(true);
      Widget healthBackground = new Widget(new ColoredSprite(this.heartIcon, 9, 9), 12.0F, 12.0F);
      healthBackground.setOffset(0.0F, -2.0F);
      healthContainer.addChild(healthBackground);
      healthContainer.addChild(this.healthText);
      this.statsRow.addChild((Widget)healthContainer);
      // Kept as a field so updateOverlay can disable the whole armor group when armor is 0.
      this.armorContainer = new FlowLayout(null, 12, 12, FlowLayout.FlowDirection.RIGHT);
      this.armorContainer.setSpacing(5);
      this.armorContainer.alignBottom();
      this.armorText = new ShadowedText("0");
      this.armorText.setCenterY(true);
      Widget armorBackground = new Widget(new ColoredSprite(this.armorIcon, 16, 16), 12.0F, 12.0F);
      armorBackground.setOffset(0.0F, -2.0F);
      this.armorContainer.addChild(armorBackground);
      this.armorContainer.addChild(this.armorText);
      this.statsRow.addChild((Widget)this.armorContainer);
   }

   private double getIndicatorRange() {
      return this.getConfig().indicatorRange;
   }

   /**
    * Floors the value, so 7.9 becomes 7; a null target or one whose method_5805 is false gives 0.
    */
   protected int getHealth() {
      if (this.target != null && this.target.method_5805()) {
         return (int)Math.floor(this.target.method_6032());
      }
      return 0;
   }

   /**
    * Unlike getHealth, method_5805 is not checked here.
    */
   protected int getMaxHealth() {
      if (this.target != null) {
         return (int)Math.floor(this.target.method_6063());
      }
      return 0;
   }

   protected int getArmor() {
      return this.target != null ? this.target.method_6096() : 0;
   }

   public class DamageIndicatorHud extends HudWidget {
      @Override
      public int getPriority() {
         return 20;
      }

      @Override
      public void drawLayer(OverlayType layer) {
         // HUD_OVERLAY shows the real target, MOD_LAYOUT shows a mock; any other layer leaves the
         // widget untouched.
         switch (layer) {
            case HUD_OVERLAY -> this.updateOverlay(false);
            case MOD_LAYOUT -> this.updateOverlay(true);
         }
      }

      private void updateOverlay(boolean mock) {
         // With no client.field_1724 the widget is hidden; with one, mock mode always has
         // something to show because field_1724 becomes the target.
         if (DamageIndicatorMod.this.client.field_1724 != null && (DamageIndicatorMod.this.target != null || mock)) {
            class_1309 target = mock ? DamageIndicatorMod.this.client.field_1724 : DamageIndicatorMod.this.target;
            // A target whose method_5767 is true hides the widget and skips every update below.
            if (target.method_5767()) {
               this.setAlpha(0.0F);
               return;
            }
            this.setAlpha(1.0F);
            // The armor and health numbers come from the local target, like the name and preview.
            int armor = target.method_6096();
            DamageIndicatorMod.this.armorContainer.setDisabled(armor == 0);
            DamageIndicatorMod.this.armorText.setText(armor + "");
            DamageIndicatorMod.this.nameText.setText(TextUtils.translate(target.method_5864().method_5882()));
            // Current health is floored and shown as 0 when method_5805 is false, so 13.6 of 20.0
            // reads "13/20".
            DamageIndicatorMod.this.healthText.setText((target.method_5805() ? (int)Math.floor(target.method_6032()) : 0) + "/" + (int)Math.floor(target.method_6063()));
            // The mob overlay is switched off while the preview entity is updated and restored afterwards
            MobOverlay mobOverlay = DamageIndicatorMod.mobOverlayKey.getValue();
            // Records whether the flag was on, so only a flag this code switched off is switched
            // back on.
            boolean mobOverlayOld = mobOverlay != null && mobOverlay.mobOverlayEnabled;
            if (mobOverlayOld) {
               mobOverlay.mobOverlayEnabled = false;
            }

            // Width is the largest of 125, 40 plus the stats row, and 40 plus the name; a 110-wide
            // name gives 150.
            DamageIndicatorMod.this.hud.setWidth(Math.max(Math.max(125.0F, 40.0F + DamageIndicatorMod.this.statsRow.getEffectiveWidth()), 40.0F + DamageIndicatorMod.this.nameText.getEffectiveWidth()));
            DamageIndicatorMod.this.entityPreview.setEntity(target);
            if (mobOverlayOld) {
               mobOverlay.mobOverlayEnabled = true;
            }

         } else {
            this.setAlpha(0.0F);
         }
      }

      @Override
      public void applyState(GuiContext guiContext) {
         // Without client.field_1724 the panel is skipped and a text line is drawn at the origin
         // instead.
         if (DamageIndicatorMod.this.client.field_1724 != null) {
            super.applyState(guiContext);
         } else {
            guiContext.getSceneCollector().submit(new TextElement2(RenderStateKey.NORMAL, guiContext.createTransform(), 0.0F, 0.0F, TextSequence.of("Preview in-game"), Brushes.fromColorAntialiased(-1)));
         }

      }

      @Override
      public ResizablePanel getMainWidget() {
         return DamageIndicatorMod.this.hud;
      }

      @Override
      public int getWidth() {
         // Sizes match the fallback text line: its string width by 12 high.
         return DamageIndicatorMod.this.client.field_1724 == null ? Fonts.stringWidth("Preview in-game") : super.getWidth();
      }

      @Override
      public int getHeight() {
         return DamageIndicatorMod.this.client.field_1724 == null ? 12 : super.getHeight();
      }

      @Override
      public BackgroundConfig getStats() {
         return DamageIndicatorMod.this.config.hudPosition;
      }
   }

   /**
    * indicatorRange is an int but getIndicatorRange widens it to double for the targeting helper.
    */
   public static class DamageIndicatorSettings extends ModuleConfig {
      @Order(0)
      public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");
      @SettingInfo(
         key = "indicatorRange",
         translationKey = "wish.damageIndicator.indicatorRange",
         defaultValue = "12",
         order = @Order(1)
      )
      @Range(
         min = 1,
         max = 48
      )
      public int indicatorRange;
      /**
       * Anchored to the bottom-right corner, shifted 15 left and 5 up.
       */
      @ConfigOption(
         order = @Order(10)
      )
      @HudPosition(
         anchor = Anchor.BOTTOM_RIGHT,
         offsetX = -15.0,
         offsetY = -5.0
      )
      public BackgroundConfig hudPosition;
   }
}
