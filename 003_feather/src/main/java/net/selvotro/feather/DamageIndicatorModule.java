/*
 * Shows a HUD panel about the entity the player is targeting: a rendered model, its name, health
 * and armor. A tick listener stores the entity the EntityTargeter reports within the configured
 * range, and onLoad builds the widget tree once. Each PreviewElement render pass then writes the
 * entity's values into those widgets and sizes the panel. In the layout editor the player's own
 * entity is shown, so the panel can be placed without a target.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.annotation.Nullable;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;

/**
 * The Target HUD Module.
 *
 * <p>Shows info about the current target.
 *
 */
@Singleton
@ModuleDefinition(
    type = ModuleType.DAMAGE_INDICATOR,
    meta = @ModuleMeta(
        name = "feather.modulename.damageindicator",
            description = "feather.moduledescription.damageindicator",
        iconUrl = "https://assets.feathercdn.net/game/mods/damageindicator2.svg",
        categories = {ModCategory.HUD}
    )
)
@ModuleHud(
    element = @HudElementBinding(
        elementClass = DamageIndicatorModule.PreviewElement.class
    )
)
public class DamageIndicatorModule extends HudModule2<DamageIndicatorModule.DamageIndicatorSettings> {

    private final class_2960 heartTexture = Identifiers.feather("textures/gui/icon/heart.png");
    private final class_2960 armorTexture = Identifiers.feather("textures/gui/icon/armor.png");
    private static final String PREVIEW_TEXT = "Preview in-game";


    final class_310 client;

    private final ModuleConfig config;
    private final EntityTargeter events;
    // Null until onLoad runs; renderPreview calls panel.setWidth, so onLoad must have run before
    // any render.
    @Nullable
    ResizableWidget panel;
    EntityPreviewRenderer entityRenderer;
    LinearLayout armorRow;
    TextWidget armorText;
    TextWidget nameText;
    TextWidget healthText;
    LinearLayout statusRow;

    // Written each tick while enabled from entityAtDistance, and read by the getters and by HUD
    // rendering. It keeps its last value while the module is disabled.
    class_1309 target;
    // Lazy handle to MobOverlayModule, used in renderPreview to switch that module's overlay off
    // while this panel is updated.
    static final Provider2<MobOverlayModule> settingsRef = ComponentRegistry2.lazyProvider(MobOverlayModule.class);

    @Inject
    public DamageIndicatorModule(class_310 client, ModuleConfig config, EntityTargeter events) {
        this.client = client;
        this.config = config;
        this.events = events;

        // Hands the targeter the enable check and range as method references, so it reads the
        // current setting on each call rather than a copy.
        this.events.register(this::isEnabled, this::getRange);
    }

    @Override
    public void registerListeners() {
        TickEvents.tickListeners.subscribe(phase -> {
            if (!isEnabled()) {
                return;
            }

            this.target = this.events.entityAtDistance(this.getRange());
        });
    }

    @Override
    public void onLoad() {
        // 125 by 34 is the base size; renderPreview widens the panel to fit the name and status
        // row, never narrower than 125.
        this.panel = new ResizableWidget(new HudPanelBackground(), 125, 34);
        this.panel.setBounds(0, 0, 516, 516);

        // Left-anchored row holding the 26 by 26 entity preview; the name and the status row are
        // anchored to the right and bottom edges instead.
        LinearLayout row = new LinearLayout(null, 26, 26, LinearLayout.Direction.RIGHT);

        row.setAnchorLeft();
        row.setMargins(4, 4);
        row.setSpacing(5);

        this.panel.addChild(row);

        this.entityRenderer = new EntityPreviewRenderer(null, 26, 26);
        this.entityRenderer.setMarginLeft(0);

        row.addChild(this.entityRenderer);

        this.nameText = new TextWidget("Steve");
        this.nameText.setAnchorTop();
        this.nameText.setAnchorRight();
        this.nameText.setMargins(4, 6);
        this.panel.addChild(this.nameText);

        // Bottom-right row holding the health row followed by the armor row, spaced 10 apart.
        this.statusRow = new LinearLayout(null, 12, 12, LinearLayout.Direction.RIGHT);

        this.statusRow.setAnchorRight();
        this.statusRow.setAnchorBottom();
        this.statusRow.setMargins(4, 2);
        this.statusRow.setSpacing(10);
        this.panel.addChild(this.statusRow);

        LinearLayout healthRow = new LinearLayout(null, 12, 12, LinearLayout.Direction.RIGHT);
        healthRow.setSpacing(5);
        healthRow.setAnchorBottom();
        this.healthText = new TextWidget("0/0");
        this.healthText.setVerticallyCentered(true);
        UiElement heart = new UiElement(
            new ParentWidget(this.heartTexture, 9, 9),
            12, 12
        );
        heart.setMargins(0, -2);
        healthRow.addChild(heart);
        healthRow.addChild(this.healthText);
        this.statusRow.addChild(healthRow);

        this.armorRow = new LinearLayout(null, 12, 12, LinearLayout.Direction.RIGHT);
        this.armorRow.setSpacing(5);
        this.armorRow.setAnchorBottom();
        this.armorText = new TextWidget("0");
        this.armorText.setVerticallyCentered(true);
        UiElement armor = new UiElement(
            new ParentWidget(this.armorTexture, 16, 16),
            12, 12
        );
        armor.setMargins(0, -2);
        this.armorRow.addChild(armor);
        this.armorRow.addChild(this.armorText);
        this.statusRow.addChild(this.armorRow);
    }

    /* data getters */

    protected int getHealth() {

        // Health counts as 0 whenever method_5805 is false, matching the health text in
        // renderPreview; otherwise it is floored, so 19.5 becomes 19.
        if (this.target != null && this.target.method_5805()) {
            return (int) Math.floor(this.target.method_6032());
        }

        return 0;
    }

    protected int getMaxHealth() {

        if (this.target == null) {
            return 0;
        }

        return (int) Math.floor(this.target.method_6063());
    }

    protected int getArmor() {
        if (this.target == null) {
            return 0;
        }

        return this.target.method_6096();
    }

    // Read on each call, so a range change takes effect on the next tick; the setting is limited
    // to 1 to 48 with a default of 12.
    private double getRange() {
        return getSettings().range;
    }

    public static class DamageIndicatorSettings extends ModuleConfig2 {

        @SettingOrder(index = 0)
        public ModInfo title = new ModInfo("feather.titles.general");

        @ConfigOption(key = "indicatorRange", label = "feather.damageIndicator.indicatorRange", defaultValue = "12", order = @SettingOrder(index = 1))
        @ValueRange(max = 48, min = 1)
        /* how far away in blocks until it stops displaying mobs info */
        public int range;

        @LayoutSetting(order = @SettingOrder(index = 10))
        @DefaultPosition(anchor = HudAnchor.BOTTOM_RIGHT, offset = -15, secondaryOffset = -5)
        public HudStyleSettings position;

    }

    public class PreviewElement extends AbstractHudElement2 {

        @Override
        public int getUpdateInterval() {
            return 20;
        }

        @Override
        public void renderLayer(LayoutMode layer) {
            // The live overlay uses the tracked target and the layout editor uses the player; any
            // other layer renders nothing from here.
            switch (layer) {
                case HUD_OVERLAY:
                    renderPreview(false);
                    break;
                case MOD_LAYOUT:
                    renderPreview(true);
                    break;
            }
        }

        private void renderPreview(boolean previewRender) {
            // Scale drops to 0 first so every early return below leaves the element invisible. It
            // goes back to 1 only once there is an entity to show.
            setScale(0f);

            // Outside the layout editor a missing target hides the panel; with no player, nothing
            // is shown in either mode.
            if(client.field_1724 == null || (target == null && !previewRender)) return;

            class_1309 entity = previewRender ? client.field_1724 : target;

            if(entity.method_5767()) return;

            setScale(1f);

            int armor = entity.method_6096();
            // Armor of 0 hides the whole armor row, leaving only the health figure in the status
            // row.
            armorRow.setHidden(armor == 0);

            armorText.appendText(armor + "");
            nameText.appendText(TextUtil.translate(entity.method_5864().method_5882()));
            // Example: health 19.5 of max 20 shows "19/20"; when method_5805 is false it shows
            // "0/20".
            healthText.appendText((entity.method_5805() ? (int) Math.floor(entity.method_6032()) : 0) + "/" + (int) Math.floor(entity.method_6063()));

            // When MobOverlayModule is enabled, its overlay is switched off for the width
            // measurement and entity update, then switched back on.
            boolean overlayVisible = settingsRef.provide().isEnabled();

            if(overlayVisible) {
                settingsRef.provide().setOverlayVisible(false);
            }

            // Width is the largest of 125, the status row plus 40, and the name plus 40. A name
            // 100 wide with a 60-wide status row gives 140.
            float width = Math.max(
                Math.max(
                    125,
                    40 + statusRow.getWidth()
                ),
                40 + nameText.getWidth()
            );
            panel.setWidth(width);
            entityRenderer.setEntity(entity);

            if(overlayVisible) {
                settingsRef.provide().setOverlayVisible(true);
            }
        }

        @Override
        public void render(class_4587 item) {
            // With no player loaded, only the "Preview in-game" label is drawn in place of the
            // panel.
            if(client.field_1724 == null) {
                TextRendering.drawString(item, PREVIEW_TEXT, 0, 0, Color.WHITE.getRGB(), true);
            } else {
                super.render(item);
            }
        }

        @Override
        public ResizableWidget getRenderer2() {
            return panel;
        }

        @Override
        public int getHeight() {
            if(client.field_1724 == null) {
                return TextRendering.getStringWidth(PREVIEW_TEXT);
            }

            return super.getHeight();
        }

        @Override
        public int getWidth() {
            if(client.field_1724 == null) {
                return 12;
            }

            return super.getWidth();
        }

        @Override
        public HudStyleSettings getRenderer() {
            return settings.position;
        }

    }

}
