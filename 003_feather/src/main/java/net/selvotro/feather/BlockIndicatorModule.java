package net.selvotro.feather;

import net.selvotro.feather.mixin.client.MultiPlayerGameModeAccessor;
import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.annotation.Nullable;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3965;

/**
 * Shows the block the player is looking at. The layout editor gets a fixed preview block instead.
 */
@Singleton
@ModuleDefinition(
        type = ModuleType.BLOCK_INDICATOR,
        metadata = @ModuleMetadata(
                nameKey = "feather.modulename.blockindicator",
                iconUrl = "https://assets.modcdn.example/game/mods/blockindicator.svg",
                descriptionKey = "feather.moduledescription.blockindicator",
                categories = ModMetadata2.ModCategory.HUD
        )
)
@ElementBinding(
        element = @ElementClass(
                type = BlockIndicatorModule.BlockIndicatorElement.class
        )
)
public class BlockIndicatorModule extends HudModule2<BlockIndicatorModule.BlockIndicatorSettings> {

    /**
     * Created in onLoad, so getRenderer2 returns null before that.
     */
    @Nullable ResizableWidget overlay;
    TextWidget nameText;
    TextWidget blockIdText;
    ItemWidget blockItemSlot;

    class_310 client;
    @Nullable class_2680 targetedBlockState;

    @Inject
    public BlockIndicatorModule(class_310 client) {
        this.client = client;
    }

    public class BlockIndicatorElement extends AbstractHudElement2 {
        @Override
        public int getUpdateInterval() {
            return 20;
        }

        @Override
        public ResizableWidget getRenderer2() {
            return overlay;
        }

        @Override
        protected void renderLayer(LayoutMode layout) {
            switch (layout) {
                case HUD_OVERLAY: {
                    this.updateContent(false);
                    break;
                }
                case MOD_LAYOUT: {
                    this.updateContent(true);
                    break;
                }
            }
        }

        /**
         * Outside the layout editor, a missing target sets scale 0 rather than skipping rendering.
         */
        protected void updateContent(boolean modLayout) {
            if (targetedBlockState == null && !modLayout) {
                this.setScale(0);
                return;
            } else {
                this.setScale(1);
            }

            class_2680 renderedBlockState = modLayout ? class_2246.field_10566.method_9564() : targetedBlockState;
            class_2248 block = renderedBlockState.method_26204();
            class_1792 blockItem = block.method_8389();
            blockItemSlot.setItem(new class_1799(blockItem));
            // No item icon is shown when the block's item is class_1802.field_8162.
            blockItemSlot.setHidden(blockItem == class_1802.field_8162);

            String blockId = "";
            String blockName = block.method_63499();
            // Strips a leading "block." and turns every remaining dot into a colon, so
            // "block.ns.name" becomes "ns:name".
            blockId = blockName.replaceFirst("^block\\.", "").replaceAll("\\.", ":");

            // When translation returns the key unchanged, the id is shown as the name and the id
            // line is hidden so it does not appear twice.
            if (TextUtil.translate(blockName).equals(blockName)) {
                blockName = blockId;

                blockIdText.setHidden(true);
            } else {
                blockIdText.setHidden(false);
            }
            blockIdText.appendText(blockId);

            String nameText = TextUtil.translate(blockName);
            if (BlockIndicatorModule.this.settings.showBreakingPercentage && client.field_1761 != null) {
                float destroyProgress = ((MultiPlayerGameModeAccessor) client.field_1761).getBreakingProgress();
                // Only strictly between 0 and 1. The cast truncates, so 0.456 shows as "45%".
                if (destroyProgress > 0 && destroyProgress < 1) {
                    nameText += " (" + (int) (destroyProgress * 100) + "%)";
                }
            }
            BlockIndicatorModule.this.nameText.appendText(nameText);
            // Must run before the width below, which reads the left margins set there.
            updateLayout();
            // Width is 4 px past the wider text line, never below 34.
            overlay.setWidth(Math.max(34, Math.max(
                    4 + blockIdText.getMarginLeft() + blockIdText.getWidth(),
                    4 + BlockIndicatorModule.this.nameText.getMarginLeft() + BlockIndicatorModule.this.nameText.getWidth()
            )));
        }

        @Override
        public HudStyleSettings getRenderer() {
            return BlockIndicatorModule.this.settings.overlayPosition;
        }
    }

    @Override
    public void registerListeners() {
        TickEvents.tickListeners.register(phase -> {
            if (!isEnabled()) {
                return;
            }
            if (phase == TickEvents.TickPhase.START) {
                return;
            }

            var player = client.field_1724;
            if (player == null) return;

            // Cleared on every END tick so a raycast that misses leaves no target.
            targetedBlockState = null;

            // The look vector is scaled by indicatorRange. The ray starts at method_5836(1.0f) and
            // ends at that point plus this vector.
            var attackRange = new class_243(
                    player.method_5720().field_1352 * settings.indicatorRange,
                    player.method_5720().field_1351 * settings.indicatorRange,
                    player.method_5720().field_1350 * settings.indicatorRange
            );

            class_239 hitResult = Raycasts.raycastBlocks(
                    player,
                    player.method_5836(1.0f),
                    player.method_5836(1.0f).method_1019(attackRange)
            );

            // The cast is reached only after the hit type check.
            if (hitResult.method_17783() == class_239.class_240.field_1332)
                targetedBlockState = player.field_6002.method_8320(((class_3965) hitResult).method_17777());
        });
    }

    @Override
    public void onLoad() {
        overlay = new ResizableWidget(new HudPanelBackground(), 125, 34);
        overlay.setBounds(0, 0, 516, 516);

        blockItemSlot = new ItemWidget(null, 26, 26, false, false);
        blockItemSlot.setAnchorTop();
        blockItemSlot.setAnchorLeft();
        blockItemSlot.setMargins(4, 4);
        overlay.addChild(blockItemSlot);

        nameText = new TextWidget("Dirt");
        nameText.setAnchorTop();
        nameText.setAnchorLeft();
        nameText.setMargins(0, 6);

        blockIdText = new TextWidget("minecraft:dirt");
        blockIdText.setRgb(200, 200, 200);
        blockIdText.setAnchorTop();
        blockIdText.setAnchorLeft();
        // Places the id line below the name line: 12 plus the name's height.
        blockIdText.setMargins(0, 12 + nameText.getHeight());

        overlay.addChild(blockIdText);
        overlay.addChild(nameText);
    }

    protected void updateLayout() {
        blockIdText.setMarginLeft(4 + blockItemSlot.getWidth() + blockItemSlot.getMarginLeft());
        nameText.setMarginLeft(4 + blockItemSlot.getWidth() + blockItemSlot.getMarginLeft());
    }

    public static class BlockIndicatorSettings extends ModuleConfig2 {
        @SettingOrder(index = 0)
        public ModInfo generalTitle = new ModInfo("feather.titles.general");

        @Setting(
                key = "indicatorRange",
                nameKey = "feather.damageIndicator.indicatorRange",
                defaultValue = "12",
                order = @SettingOrder(index = 1)
        )
        @IntRange(min = 1, max = 48)
        public int indicatorRange;

        @Setting(
                key = "showBlockBreakingPercentage",
                nameKey = "feather.damageIndicator.showBlockBreakingPercentage",
                defaultValue = "true",
                order = @SettingOrder(index = 2)
        )
        public boolean showBreakingPercentage;

        @HudStyleSetting(
                order = @SettingOrder(index = 10)
        )
        @DefaultPosition(
                anchor = HudAnchor.TOP_RIGHT,
                x = 35.0,
                y = -5.0
        )
        public HudStyleSettings overlayPosition;
    }
}
