/*
 * Counts consecutive hits on one target and shows the count as HUD text. The attack listener locks
 * onto the entity under the crosshair and stamps the hit time. The hurt listener raises the count
 * only when that locked entity is hurt soon after. The end-of-tick listener clears the count after
 * a pause. All three share comboCount, lastTargetId and lastHitTime, and each change goes through
 * updateText, which rebuilds comboText for the ComboDisplayValue element to read.
 */
package net.selvotro.feather;

import java.text.DecimalFormat;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3966;

@Singleton
@ThemeBinding(
    primaryType = ModuleType.COMBO_DISPLAY,
    secondaryType = @ModuleInfo2(
        translationKey = "wish.modulename.combodisplay",
        iconUrl = "https://cdn.example/assets/game/mods/combodisplay.svg",
        description = "wish.moduledescription.combodisplay",
        sides = {
            Module.Category.PVP,
            Module.Category.HUD
        }
    )
)
@HudModule(hudElements = @ModuleInfo3(moduleClass = ComboDisplayModule.ComboDisplayValue.class))
public class ComboDisplayModule extends HudModule2<ComboDisplayModule.ComboDisplaySettings> {
    // Pause after the last accepted attack before the tick listener resets the count: a last hit
    // at 10000 ms is cleared by the first end tick after 12000 ms.
    private static final long COMBO_TIMEOUT_MS = 2000L;
    // A hurt event counts only if it comes under 500 ms after the attack, so 499 ms counts and 500
    // ms does not. Since lastHitTime starts at 0, no hurt counts before the first attack.
    private static final long HIT_WINDOW_MS = 500L;
    private static final String NO_COMBO_TEXT = "No Combo";

    private final class_310 minecraft;

    private DecimalFormat format;
    private long lastHitTime;
    private int comboCount = 0;
    private int lastTargetId;
    // Null until updateText first runs; isTextVisible calls equals on it, so the text must be
    // built before the element is queried.
    String comboText;

    @Inject
    ComboDisplayModule(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    @Override
    public void onClose() {
        updateFormat();
        updateText();
        super.onClose();
    }

    @Override
    public void initialize() {
        // Only attacks that land on the entity the crosshair currently hits are recorded; any
        // other attack leaves the combo state untouched.
        AttackListener.ATTACK_EVENT.register((player, target) -> {
            if (!isEnabled3()) return;

            if (this.minecraft.field_1765 == null) return;

            if (this.minecraft.field_1765.method_17783() != class_239.class_240.field_1331) return;

            class_3966 entityHitResult = ((class_3966) this.minecraft.field_1765);
            if (entityHitResult.method_17782() == null ||
                entityHitResult.method_17782().method_5628() != target.method_5628()) return;

            // Switching targets restarts the count, but comboText isn't rebuilt here, so the old
            // count stays on screen until the next hurt, timeout or reload.
            if (this.lastTargetId != target.method_5628()) {
                this.comboCount = 0;
            }

            this.lastTargetId = target.method_5628();
            // Every accepted attack refreshes the hit time, and both the hurt window and the
            // timeout measure from it.
            this.lastHitTime = System.currentTimeMillis();
        });

        // The player's own hurt clears the combo at once; hurt on any entity other than the locked
        // target is ignored.
        HurtListener.hurtEvent.register(entity -> {
            if (!isEnabled3() || this.minecraft.field_1724 == null) return;

            int hurtEntityId = entity.method_5628();

            // This case being here so it doesnt also increment for your hurt timer
            if (hurtEntityId == this.minecraft.field_1724.method_5628()) {
                this.comboCount = 0;
                updateText();
            } else if (this.lastTargetId == hurtEntityId) {
                // Only increment if there is a locked target that was hit recently
                if (System.currentTimeMillis() - this.lastHitTime < HIT_WINDOW_MS) {
                    this.comboCount++;
                    updateText();
                }
            }
        });

        TickEvents.TICK_LISTENERS.register(phase -> {
            // Runs once per tick, in the END phase, and only while a player exists.
            if (phase != TickEvents.Phase.END || this.minecraft.field_1724  == null || !isEnabled3()) return;

            if (System.currentTimeMillis() > this.lastHitTime + COMBO_TIMEOUT_MS) {
                // Checking for a non-zero count keeps the timeout from rebuilding the text on
                // every tick once the combo is already cleared.
                if (this.comboCount != 0) {
                    this.comboCount = 0;
                    updateText();
                }
            }
        });
    }

    // The format must be set before a non-zero count is shown; onReload and onClose call
    // updateFormat first.
    private void updateText() {
        String previous = this.comboText;
        // Zero always shows NO_COMBO_TEXT; any other count goes through the format chosen by
        // updateFormat.
        if (this.comboCount == 0) {
            this.comboText = NO_COMBO_TEXT;
        } else {
            this.comboText = this.format.format(this.comboCount);
        }

        // Only update when the setting is enabled and the value changed between non-zero and zero
        if (isEnabled3()
            && (previous == null || previous.equals(NO_COMBO_TEXT) != this.comboText.equals(NO_COMBO_TEXT))) {
            // For example, 0 to 1 and 3 to 0 fire the update, while 2 to 3 does not.
            UpdateListener.EVENT.invoker().update(this.getFirstElement());
        }
    }

    private void updateFormat() {
        // PREFIX puts the label before the number and SUFFIX after it; any other mode, including
        // null, shows the number alone.
        if (this.config.labelMode == TermPosition.PREFIX) {
            this.format = NumberFormats.createFormatter("Combo: #");
        } else if (this.config.labelMode == TermPosition.SUFFIX) {
            this.format = NumberFormats.createFormatter("# Combo");
        } else {
            this.format = NumberFormats.createFormatter("#");
        }
    }

    // HUD element the module registers; it reads the outer module's text and settings live and
    // keeps no state of its own.
    public class ComboDisplayValue extends OverlayElement2 {

        @Override
        public Object getValue() {
            return ComboDisplayModule.this.comboText;
        }

        @Override
        public boolean isReversed() {
            return false;
        }

        @Override
        public HudBackgroundConfig backgroundConfig() {
            return ComboDisplayModule.this.config.anchor;
        }

        @Override
        public boolean isTextVisible() {
            // Hides the element while no combo is running, unless the renderNoCombo setting is on.
            return ComboDisplayModule.this.config.showNoCombo ||
                !ComboDisplayModule.this.comboText.equals(NO_COMBO_TEXT);

        }

        @Override
        public AnchoredPosition getConfig() {
            // Position comes from the same anchor setting as the background.
            return backgroundConfig();
        }
    }

    @Override
    public void onReload() {
        // Runs after super.onReload, so updateFormat reads config as it stands after that call.
        super.onReload();
        updateFormat();
        updateText();
    }

    public static class ComboDisplaySettings extends ModuleConfig {
        @HudPosition(anchor = Anchor.TOP_LEFT)
        @ConfigOption(order = @Order(value = 0))
        public HudBackgroundConfig anchor;

        @Order(value = 10)
        public ModDescriptor title = new ModDescriptor("wish.titles.combodisplay");

        @SettingInfo(
            key = "labelMode",
            translationKey = "wish.commonterm.labelmode",
            defaultValue = "suffix",
            order = @Order(value = 11)
        )
        public TermPosition labelMode;

        /**
         * Off by default, so the no-combo text stays hidden until a hit counts.
         */
        @SettingInfo(
            key = "renderNoCombo",
            translationKey = "wish.modules.combodisplay.renderNoCombo",
            defaultValue = "false",
            order = @Order(value = 12)
        )
        public boolean showNoCombo;
    }
}
