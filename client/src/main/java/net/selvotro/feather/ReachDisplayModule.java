/*
 * Shows on the HUD how far away the last accepted attack landed, measured from a point on the
 * camera entity to the hit location. An attack listener checks each attack against the client's
 * current hit result and records the distance and time. A tick listener clears the reading after
 * two seconds, and both listeners rebuild the shared text field that the inner ReachDisplayElement
 * returns for drawing. The formatter behind that text is rebuilt from the config's label mode on
 * close and on reload, and on reload it also takes the digit count.
 */
package net.selvotro.feather;

import java.text.DecimalFormat;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1297;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3966;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.REACH_DISPLAY,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.reachdisplay",
                iconUrl = "https://assets.modclient.example/assets/game/mods/reachdisplay.svg",
                description = "wish.moduledescription.reachdisplay",
                sides = {Module.Category.PVP, Module.Category.HUD}
        )
)
@HudModule(hudElements = @ModuleInfo3(moduleClass = ReachDisplayModule.ReachDisplayElement.class))
public class ReachDisplayModule extends HudModule2<ReachDisplayModule.ReachDisplayConfig> {

    private static final long DISPLAY_TIMEOUT_MS = 2000L;
    // Zero doubles as the no-hit marker, so a computed distance of exactly 0 also shows as no hit.
    private static final float NO_HIT_DISTANCE = 0f;
    private static final String NO_HIT_TEXT = "No hit";

    private final class_310 minecraft;

    private DecimalFormat format = NumberFormats.createFormatter("Blocks: #.#");

    // Wall-clock milliseconds of the last accepted hit, compared against DISPLAY_TIMEOUT_MS by the
    // tick listener.
    private long lastHitTime;
    private float distance = NO_HIT_DISTANCE;

    // Assigned only by updateText and read by the HUD element.
    String text;

    @Inject
    ReachDisplayModule(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    @Override
    public void onClose() {
        this.updateFormat();
        super.onClose();
    }

    @Override
    public void initialize() {
        AttackListener.ATTACK_EVENT.register((player, target) -> {
            if (!this.isEnabled3()) {
                return;
            }

            // An attack counts only when the current hit result is an entity hit whose entity is
            // the attacked target (matched by method_5628) and the target's field_6008 is at most
            // 10; any failed check leaves the previous reading untouched.
            if (this.minecraft.field_1765 == null) {
                return;
            }

            if (this.minecraft.field_1765.method_17783() != class_239.class_240.field_1331) {
                return;
            }

            // The cast relies on the type check above having matched field_1331.
            final class_3966 entityHitResult = (class_3966) this.minecraft.field_1765;
            final class_1297 entity = entityHitResult.method_17782();

            if (entity == null) {
                return;
            }

            final class_243 hitLocation = entityHitResult.method_17784();

            if (target.method_5628() != entity.method_5628()) {
                return;
            }

            if (target.field_6008 > 10) {
                return;
            }

            final class_1297 cameraEntity = this.minecraft.method_1560();
            final class_243 cameraPos = cameraEntity.method_5836(1.0f);

            float distance = (float) hitLocation.method_1022(cameraPos);

            // Storing the time before calling updateText shows the new reading at once and
            // restarts the two-second timeout.
            this.lastHitTime = System.currentTimeMillis();
            this.distance = distance;
            this.updateText();
        });

        TickEvents.TICK_LISTENERS.register(phase -> {
            if (phase != TickEvents.Phase.END || this.minecraft.field_1724 == null) {
                return;
            }

            if (!this.isEnabled3()) {
                return;
            }

            // Reached only in the END phase with field_1724 set and the module enabled; a hit at
            // t=1000 ms is cleared on the first such tick after t=3000 ms.
            if (this.distance != NO_HIT_DISTANCE && System.currentTimeMillis() > this.lastHitTime + DISPLAY_TIMEOUT_MS) {
                this.distance = NO_HIT_DISTANCE;
                this.updateText();
            }
        });
    }

    // Builds the visible string from distance with the current formatter, so it must run again
    // whenever distance or the formatter changes.
    private void updateText() {
        if (this.distance == NO_HIT_DISTANCE) {
            this.text = NO_HIT_TEXT;
        } else {
            this.text = this.format.format(this.distance);
        }
    }

    // PREFIX puts "Blocks: " before the number, SUFFIX puts " Blocks" after it, and any other mode
    // shows the bare number; each call makes a fresh formatter, so a fraction-digit setting must
    // be applied again afterwards.
    private void updateFormat() {
        if (this.config.labelMode == TermPosition.PREFIX) {
            this.format = NumberFormats.createFormatter("Blocks: #.#");
        } else if (this.config.labelMode == TermPosition.SUFFIX) {
            this.format = NumberFormats.createFormatter("#.# Blocks");
        } else {
            this.format =  NumberFormats.createFormatter("#.#");
        }
    }

    public class ReachDisplayElement extends OverlayElement2 {

        @Override
        public Object getValue() {
            return ReachDisplayModule.this.text;
        }

        @Override
        public boolean isReversed() {
            return false;
        }

        @Override
        public HudBackgroundConfig backgroundConfig() {
            return ReachDisplayModule.this.config.anchor;
        }

        @Override
        public boolean isTextVisible() {
            // Hidden while the no-hit text is shown unless renderNoHit is set.
            return ReachDisplayModule.this.config.renderNoHit || !ReachDisplayModule.this.text.equals(NO_HIT_TEXT);
        }

        @Override
        public AnchoredPosition getConfig() {
            return this.backgroundConfig();
        }

    }

    @Override
    public void onReload() {
        super.onReload();

        this.updateText();
        this.updateFormat();

        // Digits are applied after updateFormat because updateFormat replaces the formatter
        // object.
        NumberFormats.setFractionDigits(
                this.format,
                this.config.digits
        );
    }

    public static class ReachDisplayConfig extends ModuleConfig {
        @ConfigOption(order = @Order(value = 0))
        @HudPosition(anchor = Anchor.TOP_LEFT)
        public HudBackgroundConfig anchor;

        @Order(value = 10)
        public ModDescriptor title = new ModDescriptor("wish.titles.reachdisplay");

        @SettingInfo(key = "digits", translationKey = "wish.commonterm.digits", defaultValue = "1", order = @Order(value = 11))
        @Range(max = 3)
        public int digits;

        @SettingInfo(key = "labelMode", translationKey = "wish.commonterm.labelmode", defaultValue = "suffix", order = @Order(value = 11))
        public TermPosition labelMode;

        @SettingInfo(key = "renderNoHit", translationKey = "wish.modules.reachdisplay.renderNoHit", defaultValue = "false", order = @Order(value = 13))
        public boolean renderNoHit;
    }
}
