/*
 * Mirrors incoming titles, subtitles and action-bar messages into the local chat when the matching
 * settings are on, and provides a preview element used to place the title area. initialize
 * registers the three message hooks and computes offsetX and offsetY from the primary element.
 * TitleElement recomputes those offsets each time it renders in MOD_LAYOUT, so they follow the
 * element's current position. Each hook returns the message unchanged, so the original display is
 * not altered.
 */
package net.selvotro.feather;

import java.util.Objects;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;
import net.minecraft.class_4587;

@ThemeBinding(
        primaryType = ModuleType.TITLE_TWEAKER,
        secondaryType = @ModuleInfo2(
                translationKey = "feather.modulename.titletweaker",
                iconUrl = "https://assets.modcdn.example/game/mods/titletweaker.svg",
                description = "feather.moduledescription.titletweaker",
                sides = Module.Category.HUD
        )
)
@HudModule(
        hudElements = @ModuleInfo3(
                moduleClass = TitleTweakerModule.TitleElement.class
        ),

        disableMode = HudModule.DisableMode.ONLY_HUD_ELEMENT
)
public class TitleTweakerModule extends HudModule2<TitleTweakerModule.TitleTweakerSettings> {

    final class_310 minecraft;

    /**
     * Public offsets between the window center and the element's center, rewritten by each
     * centerElement call.
     */
    public float offsetX = 0f;
    public float offsetY = 0f;

    @Inject
    TitleTweakerModule(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    @Override
    public void initialize() {
        TitleModifier.titleHooks.register((TitleModifier) message -> {
            // A copy is sent only when isRenderInitialized() is true and titleSubtitleChat is on,
            // and requireNonNull throws a NullPointerException if field_1724 is null at that
            // moment. The text follows formatting codes and a [Title] label.
            if (isRenderInitialized() && config.titleSubtitleChat) {
                String text = message.getString();
                GameAccessUtil.sendChatMessage(Objects.requireNonNull(this.minecraft.field_1724), TextUtil.translatable("§a[Title] §b" + text));
            }
            return message;
        });

        SubtitleListener.subtitleEvent.register((SubtitleListener) message -> {
            if (isRenderInitialized() && config.titleSubtitleChat) {
                String text = message.getString();
                GameAccessUtil.sendChatMessage(Objects.requireNonNull(this.minecraft.field_1724), TextUtil.translatable("§a[Subtitle] §b" + text));
            }
            return message;
        });

        MessageOverlayListener.EVENT.register((MessageOverlayListener) message -> {
            // Action-bar messages follow the same pattern but are gated by actionbarChat instead.
            if (isRenderInitialized() && config.actionbarChat) {
                String text = message.getString();
                GameAccessUtil.sendChatMessage(Objects.requireNonNull(this.minecraft.field_1724), TextUtil.translatable("§a[ActionBar Message] §b" + text));
            }

            return message;
        });

        // Offset of the title element from the screen center
        this.centerElement(this.getPrimaryElement());
    }

    /**
     * Worked example: WindowHelper.getX() of 800, getScreenX of 300 and a scaled height of 250 give
     * offsetX = 400 - (300 + 125) = -25.
     */
    void centerElement(AbstractHudElement element) {
        this.offsetX = (float) ((WindowHelper.getX() / 2.0F) - (element.getScreenX() + element.getScaledHeight() / 2.0));
        // The Y offset pairs the height with the width: getY() of 600, getScreenY of 200 and a
        // scaled width of 100 give 300 - (200 + 50) = 50.
        this.offsetY = (float) ((WindowHelper.getY() / 2.0F) - (element.getScreenY() + element.getScaledWidth() / 2.0));
    }

    public class TitleElement extends AbstractHudElement {

        @Override
        public HudLayout getLayout() {
            return TitleTweakerModule.this.config.titleDisplay;
        }

        @Override
        public void drawBackground(CubeRenderer renderer) {
        }

        @Override
        public void renderElement(LayoutMode layer, class_4587 matrices) {
            // Offsets are recomputed and the preview is drawn only in MOD_LAYOUT; in other modes
            // the element draws nothing.
            if (layer == LayoutMode.MOD_LAYOUT) {
                TitleTweakerModule.this.centerElement(this);

                this.renderPreview();
            }
        }

        /**
         * Draws two centered sample lines. Both half widths are measured with method_1727 before
         * any scaling, and the -halfWidth offset is scaled together with the text, so each line
         * stays centered on the shifted origin. The first line is at scale 4 and y 5 * 4 = 20; the
         * second is at cumulative scale 4 * 0.5 = 2 and y 30 * 2 = 60. The initial x shift is
         * getHeight()/2 = 125, and pushStack/popStack keep these transforms out of later drawing.
         */
        private void renderPreview() {
            RenderMatrices.pushStack();
            RenderMatrices.translate(this.getHeight() / 2.0f, 0, 0);

            final float helloHalfWidth = TitleTweakerModule.this.minecraft.field_1772.method_1727("Hello World!") / 2f;
            final float moveHalfWidth = TitleTweakerModule.this.minecraft.field_1772.method_1727("Move Me Around") / 2f;

            RenderMatrices.scale(4.0f, 4.0f, 4.0f);
            TextRenderHelper.drawText("Hello World!", -helloHalfWidth, 5f, 0xFFFFFF, true);
            RenderMatrices.scale(0.5f, 0.5f, 0.5f);
            TextRenderHelper.drawText("Move Me Around", -moveHalfWidth, 30f, 0xFFFFFF, true);
            RenderMatrices.popStack();
        }

        @Override
        public int getWidth() {
            // The size is fixed at 100 by 250 regardless of settings; the 125 shift in
            // renderPreview comes from this height.
            return 100;
        }

        @Override
        public int getHeight() {
            return 250;
        }

    }

    public static class TitleTweakerSettings extends ModuleConfig {

        @Order(
                value = 0
        )
        public ModInfo titleTitle = new ModInfo("feather.modulename.titletweaker");

        /**
         * Position of the preview element, anchored CENTER_RIGHT by default;
         * TitleElement.getLayout returns it.
         */
        @ConfigOption(
                order = @Order(
                        value = 0
                )
        )
        @HudPosition(
                anchor = Anchor.CENTER_RIGHT,
                title = "Title Display HUD"
        )
        public HudLayout titleDisplay;

        @Order(
                value = 10
        )
        public ModInfo titlesTitle = new ModInfo("feather.titles.titlestochat");

        /**
         * Gates both the title hook and the subtitle hook, while actionbarChat gates only the
         * action-bar hook.
         */
        @SettingInfo(
                key = "titleSubtitleChat",
                translationKey = "feather.modules.titletweaker.titleSubtitleChat",
                defaultValue = "false",
                order = @Order(
                        value = 11
                )
        )
        public boolean titleSubtitleChat;

        @SettingInfo(
                key = "actionbarChat",
                translationKey = "feather.modules.titletweaker.actionBarChat",
                defaultValue = "false",
                order = @Order(
                        value = 12
                )
        )
        public boolean actionbarChat;

    }

}
