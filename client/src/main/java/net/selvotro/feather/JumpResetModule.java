/*
 * Measures how many ticks the player's jump lands from the tick after being hurt, and shows the
 * result as an EARLY, PERFECT or LATE grade in a HUD indicator. initialize subscribes to
 * HurtListener.hurtEvent, which feeds onHurt; onJump takes the jump time from its caller.
 * diffTicks is computed at the hurt and again at the first jump after it, and jumpTimestamp
 * records when it changed. JumpResetIndicator checks diffTicks against maxDiffTicksToDisplay and
 * the elapsed time against displayTime before showing any text.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1309;
import net.minecraft.class_310;

@ThemeBinding(
        primaryType = ModuleType.JUMP_RESET,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.jumpreset",
                iconUrl = "https://assets.example/assets/game/mods/jumpreset.svg",
                description = "wish.moduledescription.jumpreset",
                sides = Module.Category.HUD
        )
)
@Singleton
@RendererBinding(renderer = @RendererRef(JumpResetModule.JumpResetIndicator.class))
public class JumpResetModule extends HudModule2<JumpResetModule.Settings> {

    public static class Settings extends ModuleConfig {

        @IconSize(width = 33, height = 8)
        @ConfigOption(order = @Order(value = 0))
        @HudPosition
        public HudBackgroundConfig indicatorIcon;

        @Order(value = 10)
        public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");

        @SettingInfo(
                key = "maxDiffTicksToDisplay",
                translationKey = "wish.modules.jumpreset.maxDiffTicksToDisplay",
                defaultValue = "20",
                order = @Order(value = 11)
        )
        @Range(min = 2, max = 60)
        public int maxDiffTicksToDisplay;

        @SettingInfo(
                key = "displayTime",
                translationKey = "wish.modules.jumpreset.displayTime",
                defaultValue = "3",
                order = @Order(value = 12)
        )
        @Range(min = 0.05, max = 15)
        public double displayTime;
    }

    protected int jumpTime = 0;

    protected int hurtTime = 0;

    protected int diffTicks = 0;

    boolean jumped = false;
    protected long jumpTimestamp = 0;

    /**
     * Sets jumped so that only the next onJump recomputes the diff. The diff taken here still uses
     * the previous jumpTime, and the indicator shows that value until the jump arrives.
     */
    public void onHurt(int hurtTime) {
        this.hurtTime = hurtTime;
        this.jumped = true;
        this.diffTicks = this.getDiff();
        this.jumpTimestamp = System.currentTimeMillis();
    }

    /**
     * jumpTime is always stored, but diffTicks and the timestamp change only on the first jump
     * after a hurt, so later jumps without a new hurt leave the shown grade alone.
     */
    public void onJump(int jumpTime) {
        this.jumpTime = jumpTime;
        if (this.jumped) {
            this.jumped = false;
            this.diffTicks = this.getDiff();
            this.jumpTimestamp = System.currentTimeMillis();
        }
    }

    @Override
    public void initialize() {
        HurtListener.hurtEvent.addListener((HurtListener) (class_1309 entity) -> {
            // Ignores hurt events while the module is disabled, or when the entity is not
            // class_310.method_1551().field_1724.
            if (!this.isEnabled() || entity != class_310.method_1551().field_1724) {
                return;
            }

            this.onHurt(entity.field_6012);
        });
    }

    /**
     * Jump tick minus the tick after the hurt tick. With hurtTime 10, jumpTime 11 gives 0
     * (perfect), 13 gives 2 (late) and 10 gives -1 (early).
     */
    public int getDiff() {
        return this.jumpTime - (this.hurtTime + 1);
    }

    public Grade gradeFor(int diff) {
        if (diff == 0) {
            return Grade.PERFECT;
        } else if (diff > 0) {
            return Grade.LATE;
        } else {
            return Grade.EARLY;
        }
    }

    public class JumpResetIndicator extends OverlayElement2 {

        @Override
        public Object getValue() {
            Grade grade = JumpResetModule.this.gradeFor(JumpResetModule.this.diffTicks);
            return grade.getResult(JumpResetModule.this.diffTicks);
        }

        @Override
        public boolean isReversed() {
            return false;
        }

        @Override
        public HudBackgroundConfig backgroundConfig() {
            return JumpResetModule.this.config.indicatorIcon;
        }

        @Override
        public boolean isTextVisible() {
            // Hides the text when the difference is too large in either direction; for example
            // diffTicks -25 exceeds the default limit of 20.
            if (Math.abs(JumpResetModule.this.diffTicks) > JumpResetModule.this.config.maxDiffTicksToDisplay) {
                return false;
            }

            // Converts elapsed milliseconds to seconds so they compare with displayTime, which
            // defaults to 3 and may be fractional.
            double timeSinceJumpReset = (System.currentTimeMillis() - JumpResetModule.this.jumpTimestamp) / 1000.;

            return timeSinceJumpReset <= JumpResetModule.this.config.displayTime;
        }

        @Override
        public AnchoredPosition getConfig() {
            return this.backgroundConfig();
        }
    }

    public enum Grade {

        EARLY("wish.modules.jumpreset.early", true),
        PERFECT("wish.modules.jumpreset.perfect", false),
        LATE("wish.modules.jumpreset.late", true);

        final String translation;
        final boolean useDiff;

        Grade(String translation, boolean useDiff) {
            this.translation = translation;
            this.useDiff = useDiff;
        }

        /**
         * EARLY and LATE append the absolute tick difference, so diff -2 gives the translated
         * early text followed by ": 2". PERFECT shows only its text.
         */
        public String getResult(int diff) {
            String grade = TextUtils.translate(this.translation);
            if (this.useDiff) {
                grade += ": " + Math.abs(diff);
            }

            return grade;
        }
    }
}
