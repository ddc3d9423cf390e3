/*
 * Shows the block that the player is looking at, with an item icon, a translated name, an id line
 * and an optional breaking percentage. A tick listener raycasts at the end of each tick and stores
 * the hit block state in targetBlock. The overlay element reads that state while drawing and
 * rebuilds the widget text, the icon and the panel width. onClose creates the panel and its
 * widgets, and this has to happen before any draw, because updateDisplay uses them without null
 * checks.
 */
package net.selvotro.feather;

import java.util.regex.Pattern;

import net.selvotro.feather.mixin.client.BlockBreakingAccessor;
import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.annotation.Nullable;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3965;

@Singleton
@ThemeBinding(primaryType = ModuleType.BLOCK_INDICATOR,
        secondaryType = @ModuleInfo2(translationKey = "wish.modulename.blockindicator", iconUrl = "https://assets.client.example/assets/game/mods/blockindicator.svg", description = "wish.moduledescription.blockindicator", sides = Module.Category.HUD))
@HudModule(hudElements = @ModuleInfo3(moduleClass = BlockIndicatorModule.BlockIndicatorElement.class))
public class BlockIndicatorModule extends HudModule2<BlockIndicatorModule.BlockIndicatorSettings> {
    /**
     * Used together with DOT_PATTERN to turn a translation key into an id, for example
     * "block.minecraft.stone" becomes "minecraft:stone".
     */
    static final Pattern BLOCK_PREFIX = Pattern.compile("^block\\.");
    static final Pattern DOT_PATTERN = Pattern.compile("\\.");
    /**
     * Stays null until onClose builds it.
     */
    @Nullable
    ResizablePanel panel;
    ShadowedText nameLine;
    ShadowedText idLine;
    ItemSlotWidget icon;
    class_310 minecraft;
    /**
     * Written by the tick listener and read during drawing; it is null when the last raycast hit
     * no block.
     */
    @Nullable
    class_2680 targetBlock;

    @Inject
    public BlockIndicatorModule(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    public class BlockIndicatorElement extends CachedOverlayWidget {

        @Override
        public int getPriority() {
            return 20;
        }

        @Override
        public ResizablePanel getMainWidget() {
            return panel;
        }

        /**
         * The live HUD shows the real target, while the layout screen uses mock data so the
         * element can still be seen and moved. Any other layer draws nothing new.
         */
        @Override
        protected void drawLayer(OverlayType layer) {
            switch (layer) {
                case HUD_OVERLAY:
                    this.updateDisplay(false);
                    break;
                case MOD_LAYOUT:
                    this.updateDisplay(true);
                    break;
            }
        }

        protected void updateDisplay(boolean mock) {
            // With no target outside mock mode, only setAlpha(0F) runs, and the widgets keep their
            // previous contents.
            if (targetBlock == null && !mock) {
                this.setAlpha(0F);
            } else {
                this.setAlpha(1F);
                // Mock mode uses the default state of a fixed block, so it does not depend on
                // targetBlock.
                class_2680 renderBlock = mock ? class_2246.field_10566.method_9564() : targetBlock;
                class_2248 actualBlock = renderBlock.method_26204();
                class_1792 item = actualBlock.method_8389();
                icon.setStack(ItemUtil.createSingleStack(item));
                // The icon is disabled when the block has no item form (field_8162) or when no
                // stack was produced.
                icon.setDisabled(item == class_1802.field_8162 || icon.getStack() == null);

                String id = "";

                id = actualBlock.method_63499();

                String subId = id;
                subId = BLOCK_PREFIX.matcher(subId).replaceFirst("");
                subId = DOT_PATTERN.matcher(subId).replaceAll(":");

                // When translating the key gives the key back, no translation exists, so the name
                // translates subId instead and the id line is disabled.
                if (TextUtils.translate(id).equals(id)) {
                    id = subId;
                    idLine.setDisabled(true);
                } else {
                    idLine.setDisabled(false);
                }

                idLine.setText(subId);

                String nameText = TextUtils.translate(id);
                if (config.showBlockBreakingPercentage && minecraft.field_1761 != null) {
                    float breakingProgress = ((BlockBreakingAccessor) minecraft.field_1761).getBreakingProgress();
                    // Only progress strictly between 0 and 1 is shown; 0.375 is cut to "(37%)".
                    if (breakingProgress > 0.0F && breakingProgress < 1.0F) {
                        nameText += " (" + (int) (breakingProgress * 100.0F) + "%)";
                    }
                }
                nameLine.setText(nameText);
                // Must run before the width is computed, because the width uses the offsets it
                // sets.
                layoutLines();

                // The width is the right edge of the wider line plus 4 padding, but at least 34.
                // For example, offset 34 and text width 60 give 98.
                panel.setWidth(
                        Math.max(34F,
                                Math.max(4F + idLine.getOffsetX() + idLine.getEffectiveWidth(), 4F + nameLine.getOffsetX() + nameLine.getEffectiveWidth())));
            }
        }

        @Override
        public BackgroundConfig getStats() {
            return config.position;
        }

    }

    @Override
    public void initialize() {
        // Returns on START, so the raycast runs once per tick, at its end, and only while the
        // module is enabled.
        TickEvents.TICK_LISTENERS.register(phase -> {
            if (!isEnabled3() || phase == TickEvents.Phase.START)
                return;

            class_1657 player = this.minecraft.field_1724;
            if (player == null)
                return;

            // Cleared first, so a miss or a non-block hit leaves no stale target.
            this.targetBlock = null;
            // The look vector is scaled by indicatorRange, so a range of 12 gives a ray 12 units
            // long from method_5836(1.0F).
            class_243 lookDistance = new class_243(
                    player.method_5720().field_1352 * this.config.indicatorRange,
                    player.method_5720().field_1351 * this.config.indicatorRange,
                    player.method_5720().field_1350 * this.config.indicatorRange
            );
            class_239 hitResult = EntityRaycast.raycastBlocks(player, player.method_5836(1.0F), player.method_5836(1.0F).method_1019(lookDistance));
            if (hitResult.method_17783() == class_239.class_240.field_1332) {
                this.targetBlock = player.field_6002.method_8320(((class_3965) hitResult).method_17777());
            }
        });
    }

    @Override
    public void onClose() {
        // The panel starts at 125 by 34, and the icon and both text lines are its children.
        this.panel = new ResizablePanel(new SizedWidget(), 125, 34);
        this.panel.setSizeLimits(0, 0, 516, 516);

        this.icon = new ItemSlotWidget(null, 26, 26, false, false);
        this.icon.alignTop();
        this.icon.alignLeft();
        this.icon.setOffset(4F, 4F);
        this.panel.addChild(icon);

        nameLine = new ShadowedText("Dirt");
        nameLine.alignTop();
        nameLine.alignLeft();
        nameLine.setOffset(0F, 6F);

        idLine = new ShadowedText("minecraft:dirt");
        idLine.setColor(200, 200, 200);
        idLine.alignTop();
        idLine.alignLeft();
        // Sits 12 below the top plus the name line's height, so it stays under the name line.
        idLine.setOffset(0F, 12F + nameLine.getEffectiveHeight());

        this.panel.addChild(idLine);
        this.panel.addChild(nameLine);
    }

    /**
     * Both lines start 4 past the icon's right edge; with offset 4 and width 26 that is x = 34.
     */
    protected void layoutLines() {
        idLine.setOffsetX(4F + icon.getEffectiveWidth() + icon.getOffsetX());
        nameLine.setOffsetX(4F + icon.getEffectiveWidth() + icon.getOffsetX());
    }

    public static class BlockIndicatorSettings extends ModuleConfig {

        @Order(value = 0)
        public ModDescriptor generalGroup = new ModDescriptor("wish.titles.general");

        /**
         * Limited to 1 to 48, with a default of 12; it sets the raycast length in initialize.
         */
        @SettingInfo(
                key = "indicatorRange",
                translationKey = "wish.damageIndicator.indicatorRange",
                defaultValue = "12",
                order = @Order(value = 1)
        )
        @Range(min = 1, max = 48)
        public int indicatorRange;

        @SettingInfo(
                key = "showBlockBreakingPercentage",
                translationKey = "wish.damageIndicator.showBlockBreakingPercentage",
                defaultValue = "true",
                order = @Order(value = 2)
        )
        public boolean showBlockBreakingPercentage;

        @ConfigOption(order = @Order(value = 10))
        @HudPosition(anchor = Anchor.TOP_RIGHT, offsetX = 35, offsetY = -5)
        public BackgroundConfig position;

    }

}
