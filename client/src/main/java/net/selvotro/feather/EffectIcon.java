/*
 * Draws one status effect as a 24x24 tile: a background sprite, the effect icon, a duration label
 * centred along the bottom edge and an optional amplifier label in the top-right corner.
 * updateFromConfig and buildStyles cache the label texts and styles, and render reads those cached
 * values, so both must run before render. setActive turns on blinking, which hides only the icon
 * for half of every 20 ticks. Nothing is drawn while effect is null.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/**
 * Renders a vanilla potion effect icon with its duration and amplifier text.
 */
public class EffectIcon extends AbstractCosmeticEffect {
    /**
     * Both sprites are 24x24 regions of the same inventory texture, and the ambient one starts 24
     * pixels to the right of this one.
     */
    private static final Sprite BACKGROUND_SPRITE = Sprite.create(Identifiers.minecraftId("hud/effect_background"), Identifiers.minecraftId("textures/gui/container/inventory.png"), 141, 166, 24, 24);
    private static final Sprite AMBIENT_SPRITE = Sprite.create(Identifiers.minecraftId("hud/effect_background_ambient"), Identifiers.minecraftId("textures/gui/container/inventory.png"), 165, 166, 24, 24);

    /**
     * Set only through setActive; while true, isBlinkVisible alternates with the tick count.
     */
    private boolean blinking;
    private TextSequence amplifierText;
    private TextStyle2 amplifierStyle;
    private TextSequence durationText;
    private TextStyle2 durationStyle;

    @Override
    protected void updateFromConfig(PotionEffectsModule.PotionEffectsSettings config) {
        super.updateFromConfig(config);
        // The duration label is rebuilt only when the config is applied, and render draws this
        // cached text.
        this.durationText = TextSequence.ofText(this.getDurationText(true));

        int amplifier = this.effect.method_5578();
        // The amplifier is shown only when it exceeds 0 and hasTimedEffect() is false. The
        // displayed level is one higher, so 2 shows as 3. Otherwise the text is null, and render
        // checks for that.
        if (config.showAmplifier && amplifier > 0 && !this.hasTimedEffect()) {
            this.amplifierText = TextSequence.ofText(NumeralFormatter.toNumeral(amplifier + 1));
        } else {
            this.amplifierText = null;
        }
    }

    void buildStyles(PotionEffectsModule.PotionEffectsSettings config) {
        this.amplifierStyle = TextStyle2.Builder.obtain()
            .shadow(config.textShadow)
            .textBrush(FillFactory.create(config.effectNameColor))
            .build();

        this.durationStyle = TextStyle2.Builder.obtain()
            .shadow(config.textShadow)
            .textBrush(FillFactory.create(config.durationColor))
            .build();
    }

    @Override
    protected void setActive(boolean blink) {
        this.blinking = blink;
    }

    /**
     * Values that determine how this icon is drawn; {@code null} without an effect.
     */
    @Nullable Object getTooltipLines() {
        if (this.effect == null) return null;
        // The list includes the blink state, so while blinking it changes as the tick count moves
        // across each half of its 20-tick cycle.
        return Arrays.asList(
            this.effect.method_5579(),
            this.effect.method_5591(),
            this.isBlinkVisible(),
            this.durationText,
            this.amplifierText
        );
    }

    private boolean isBlinkVisible() {
        // The icon shows for ticks 0 to 9 of each 20-tick cycle; tick 25 gives 5 and is visible,
        // while tick 33 gives 13 and is hidden.
        return !this.blinking || TaskScheduler.getTickCount() % 20 < 10;
    }

    void render(GuiContext context, ISceneCollector scene, Transform transform, int x, int y) {
        if (this.effect == null) return;

        // The ambient background is used when method_5591() is true and the normal one otherwise.
        scene.submit(new BackgroundRenderCommand(
            RenderState.OPAQUE_NO_BLEND, transform, x, y, 0.0f, 24.0f, 24.0f,
            IconFactory.spriteIcon(effect.method_5591() ? AMBIENT_SPRITE : BACKGROUND_SPRITE)
        ));

        if (this.isBlinkVisible()) {
            // The icon is inset 3 pixels from the tile's corner and is skipped while a blink is in
            // its hidden phase.
            scene.submit(StatusEffectIconWidget.createIconRect(context, this.effect, x + 3, y + 3, 0.0f));
        }

        // Half the code point count is subtracted from the tile centre at x + 12, so a
        // 5-code-point label starts at x + 9.5. Its y position lifts it one text height above the
        // tile's bottom edge.
        scene.submit(new TextElement2(
            RenderStateKey.NORMAL, transform,
            x + 12 - (float) this.durationText.getCodePointCount() / 2, y + 24 - Fonts.baseTextHeight(),
            this.durationText,
            this.durationStyle
        ));

        if (this.amplifierText != null) {
            // Right-aligned against the tile edge by code point count, so "III" starts at x + 21,
            // and placed at the tile's top.
            scene.submit(new TextElement2(
                RenderStateKey.NORMAL, transform,
                x + 24 - this.amplifierText.getCodePointCount(), y,
                this.amplifierText, this.amplifierStyle
            ));
        }
    }
}
