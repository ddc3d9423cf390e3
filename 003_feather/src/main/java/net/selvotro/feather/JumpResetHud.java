/*
 * Rates the timing of a jump reset in game ticks and shows the result as HUD text. A
 * DamageListener2 callback for the local player records entity.field_6012 through onJump. On the
 * first setCurrentTick call after that, ticksSinceJump becomes currentTick - (lastJumpTick + 1)
 * and the display timer restarts. getResultForTicks maps 0 to PERFECT, positive values to LATE and
 * negative values to EARLY, and the text element hides the result once it is too many ticks late
 * or older than displayTime.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_310;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.JUMP_RESET,
        secondaryType = @ModuleInfo2(translationKey = "feather.modulename.jumpreset", iconUrl = "https://static.example/game/mods/jumpreset.svg", description = "feather.moduledescription.jumpreset", sides = Module.Category.HUD)
)
@RendererBinding(renderer = @RendererRef(JumpResetHud.JumpResetTextRenderer.class))
public class JumpResetHud extends HudModule2<JumpResetHud.JumpResetSettings> {

    /**
     * Tick state written by onJump and setCurrentTick and read by the renderer.
     */
    protected int currentTick = 0;
    protected int lastJumpTick = 0;

    protected int ticksSinceJump = 0;
    /**
     * Set by onJump and cleared by the next setCurrentTick, so the difference is recomputed once
     * per jump, using the new current tick.
     */
    boolean jumpTracked = false;

    protected long lastJumpTimeMillis = 0L;


    public void onJump(int currentTicks) {
        this.lastJumpTick = currentTicks;
        jumpTracked = true;
        // Provisional value based on the previous currentTick; the next setCurrentTick replaces
        // it.
        ticksSinceJump = getTicksSinceJump();
        lastJumpTimeMillis = System.currentTimeMillis();
    }

    public void setCurrentTick(int currentTicks) {
        this.currentTick = currentTicks;

        if (jumpTracked) {
            jumpTracked = false;
            ticksSinceJump = getTicksSinceJump();
            lastJumpTimeMillis = System.currentTimeMillis();
        }
    }

    @Override
    public void initialize() {
        // The callback ignores events while the module is disabled and events for any entity other
        // than the local player.
        DamageListener2.EVENT.register(entity -> {
            if (!isEnabled3()) {
                return;
            }

            if (entity == class_310.method_1551().field_1724) {
                onJump(entity.field_6012);
            }
        });
    }

    /**
     * Returns the difference between the current tick and the tick after the last jump.
     *
     * @return the ticks
     */
    public int getTicksSinceJump() {
        // Example: lastJumpTick 100 with currentTick 101 gives 0 (perfect), 103 gives 2 (late) and
        // 100 gives -1 (early).
        return this.currentTick - (this.lastJumpTick + 1);
    }

    public JumpResetResult getResultForTicks(int ticks) {
        if (ticks == 0) {
            return JumpResetResult.PERFECT;
        }

        if (ticks > 0) {
            return JumpResetResult.LATE;
        }

        return JumpResetResult.EARLY;
    }

    public enum JumpResetResult {
        EARLY("feather.modules.jumpreset.early", true), PERFECT("feather.modules.jumpreset.perfect", false), LATE("feather.modules.jumpreset.late", true);

        final String translation;
        final boolean useDiff;

        JumpResetResult(String translation, boolean useDiff) {
            this.translation = translation;
            this.useDiff = useDiff;
        }

        /**
         * Translated label, with the absolute tick difference appended for EARLY and LATE, e.g.
         * LATE with -2 or 2 appends ": 2".
         */
        public String getResult(int ticksDiff) {
            String text = TextUtil.translate(this.translation);
            if (this.useDiff) {
                text += ": " + Math.abs(ticksDiff);
            }

            return text;
        }
    }

    public class JumpResetTextRenderer extends TextElement {

        @Override
        public Object getValue() {
            return getResultForTicks(ticksSinceJump).getResult(ticksSinceJump);
        }

        @Override
        public boolean isReversed() {
            return false;
        }

        @Override
        public SimpleHUDElementConfig getPositionElement() {
            return config.positionSetting;
        }

        @Override
        public boolean shouldDisplay() {
            // Only positive values are capped by maxDiffTicksToDisplay; any negative (early) value
            // passes this check and is limited only by displayTime.
            if (ticksSinceJump > config.maxDiffTicksToDisplay) {
                return false;
            }

            // Seconds since lastJumpTimeMillis was last set; e.g. 3.2 s against a displayTime of 3
            // hides the text.
            double timeDiff = ((System.currentTimeMillis() - lastJumpTimeMillis) / 1000.);

            return !(timeDiff > config.displayTime);
        }

    }

    public static class JumpResetSettings extends ModuleConfig {
        @ConfigOption(order = @Order(0))
        @HudPosition(offsetX = 33, offsetY = 8)
        public SimpleHUDElementConfig positionSetting;

        @Order(10)
        public ModInfo generalTitle = new ModInfo("feather.titles.general");

        @SettingInfo(
                key = "maxDiffTicksToDisplay",
                translationKey = "feather.modules.jumpreset.maxDiffTicksToDisplay",
                defaultValue = "20",
                order = @Order(11)
        )
        @Range(min = 2, max = 60)
        public int maxDiffTicksToDisplay;

        @SettingInfo(
                key = "displayTime",
                translationKey = "feather.modules.jumpreset.displayTime",
                defaultValue = "3",
                order = @Order(12)
        )
        @Range(min = 0.05, max = 15)
        public double displayTime;
    }
}
