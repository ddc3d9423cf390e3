/*
 * Shows how far away the last melee hit was, as a single line of HUD text. An attack-event
 * subscriber checks the client's crosshair entity hit and records the distance and the time. A
 * client-tick subscriber clears that distance 2 seconds after the hit. onTick reapplies the digit
 * and label settings, and both paths rebuild the shared text field that the nested HUD element
 * returns. A stored distance of zero serves as the "no hit" state throughout.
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
@HudBinding(value = @HudRef(value = ReachDisplayModule.ReachDisplayHud.class))
@ModuleInfo(mod = ModInfo.REACH_DISPLAY,
        details = @ModuleDetails(name = "feather.modulename.reachdisplay", icon = "https://assets.feathercdn.net/game/mods/reachdisplay.svg", description = "feather.moduledescription.reachdisplay", categories = {Categories.Category.PVP, Categories.Category.HUD}))
public class ReachDisplayModule extends HudContainer<ReachDisplayModule.ReachDisplaySettings> {
    // Milliseconds a reading stays on screen after its hit before the tick handler resets it to
    // the "No hit" state.
    private static final long HIT_TIMEOUT_MS = 2000;
    private static final float NO_HIT_DISTANCE = 0.0F;
    private static final String NO_HIT_TEXT = "No hit";
    private final class_310 client;
    private DecimalFormat format;
    private long lastHitTime;
    // Zero means no recent hit, so both updateText and the tick reset treat an exact 0.0 distance
    // as "No hit".
    private float lastHitDistance;
    // Rendered value read by ReachDisplayHud, rewritten only through updateText.
    String text;

    @Inject
    ReachDisplayModule(class_310 client) {
        this.format = Formats.decimal("Blocks: #.#");
        this.lastHitDistance = 0.0F;
        this.client = client;
    }

    @Override
    public void onInit() {
        updateFormat();
        super.onInit();
    }

    @Override
    public void update2() {
        // Each guard below returns without touching state, so a reading is recorded only when the
        // module is loaded and the crosshair result is an entity hit with a non-null entity.
        AttackListener.ATTACK_EVENT.subscribe((world, player) -> {
            if (!this.isLoaded()) {
                return;
            }

            if (this.client.field_1765 == null) {
                return;
            }

            if (this.client.field_1765.method_17783() != class_239.class_240.field_1331) {
                return;
            }

            class_3966 entityHit = (class_3966) this.client.field_1765;
            class_1297 target = entityHit.method_17782();
            if (target == null) {
                return;
            }

            class_243 hitPos = entityHit.method_17784();
            // The event's player must have the same entity id as the crosshair target, otherwise
            // the hit is ignored.
            if (player.method_5628() != target.method_5628()) {
                return;
            }

            if (player.field_6008 > 10) {
                return;
            }

            // Straight-line distance between the crosshair hit point and the camera entity's
            // position at a partial tick of 1.0, narrowed to float.
            float distance = (float) hitPos.method_1022(this.client.method_1560().method_5836(1.0F));
            this.lastHitTime = System.currentTimeMillis();
            this.lastHitDistance = distance;
            this.updateText();
        });
        ClientTickEvents.clientTicks.subscribe(phase -> {
            // Runs only in the END phase while a player exists. Example: a hit at t=1000 ms stays
            // shown until the first tick after t=3000 ms, which zeroes the distance and switches
            // the text to "No hit".
            if (phase == ClientTickEvents.TickPhase.END && this.client.field_1724 != null && this.isLoaded()) {
                if (this.lastHitDistance != 0.0F) {
                    if (System.currentTimeMillis() > this.lastHitTime + HIT_TIMEOUT_MS) {
                        this.lastHitDistance = 0.0F;
                        this.updateText();
                    }
                }
            }
        });
    }

    private void updateText() {
        // Picks between the fixed "No hit" string and the current DecimalFormat, so a format
        // change shows up on the next call without a new hit.
        if (this.lastHitDistance == 0.0F) {
            this.text = NO_HIT_TEXT;
        } else {
            this.text = this.format.format(this.lastHitDistance);
        }
    }

    private void updateFormat() {
        // Maps the label setting to a pattern. With a distance of 3.27, PREFIX gives "Blocks:
        // 3.3", SUFFIX gives "3.3 Blocks" and any other mode gives "3.3", before the digit setting
        // is applied.
        if (this.context.labelMode == TitleAffix.PREFIX) {
            this.format = Formats.decimal("Blocks: #.#");
        } else if (this.context.labelMode == TitleAffix.SUFFIX) {
            this.format = Formats.decimal("#.# Blocks");
        } else {
            this.format = Formats.decimal("#.#");
        }
    }

    public class ReachDisplayHud extends TextElement {
        @Override
        public Object getValue() {
            return ReachDisplayModule.this.text;
        }

        @Override
        public boolean isSuffixFirst() {
            return false;
        }

        @Override
        public SimpleHudElementConfig getLayoutContext() {
            return ReachDisplayModule.this.context.anchor;
        }

        @Override
        public boolean isTextVisible() {
            // Hidden only while showing the "No hit" string and the renderNoHit option is off.
            return ReachDisplayModule.this.context.renderNoHit || !ReachDisplayModule.this.text.equals(NO_HIT_TEXT);
        }
    }

    @Override
    public void onTick() {
        super.onTick();
        // Fraction digits are set on the current format before the text is rebuilt, and only then
        // is the format object replaced from labelMode.
        Formats.setFractionDigits(this.format, this.context.decimals);
        this.updateText();
        this.updateFormat();
    }

    public static class ReachDisplaySettings extends ModuleConfig {
        @Layout(order = @Order(0))
        @HudElementAnnotation(anchor = Anchor.TOP_LEFT)
        public SimpleHudElementConfig anchor;
        @Order(10)
        public NamedEntry title = new NamedEntry("feather.titles.reachdisplay");
        @Option(key = "digits", name = "feather.commonterm.digits", defaultValue = "1", order = @Order(11))
        @Range(max = 3)
        public int decimals;
        @Option(key = "labelMode", name = "feather.commonterm.labelmode", defaultValue = "suffix", order = @Order(11))
        public TitleAffix labelMode;
        @Option(key = "renderNoHit", name = "feather.modules.reachdisplay.renderNoHit", defaultValue = "false", order = @Order(13))
        public boolean renderNoHit;
    }
}
