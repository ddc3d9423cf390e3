/*
 * Shows the distance of the most recent qualifying attack as HUD text, falling back to "No hit"
 * two seconds later. The attack listener accepts a hit only when the client's field_1765 result is
 * of the checked type and refers to the same entity as the attack target. For an accepted hit it
 * records the time and distance and rebuilds the text, and an END-phase tick listener clears the
 * distance after the timeout. displayText is the only value the element reads, and the
 * DecimalFormat that builds it depends on the label mode and digits settings.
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
@ModuleInfo(type = ModuleType.REACH_DISPLAY, metadata =
@ModuleMetadata(
        nameKey = "feather.modulename.reachdisplay",
        iconUrl = "https://cdn.example/game/mods/reachdisplay.svg",
        descriptionKey = "feather.moduledescription.reachdisplay",
        categories = {
                ModCategory.PVP,
                ModCategory.HUD
        }
))
@HudModule(hudElements = {
        @HudElements(
                value = ReachDisplayModule.ReachDisplayElement.class
        )
})
public class ReachDisplayModule extends HudModule2<ReachDisplayModule.ReachDisplaySettings>
{

    // Two seconds after the last recorded hit, the tick listener switches back to NO_HIT_TEXT.
    private static final long HIT_TIMEOUT_MS = 2000L; // 2s
    // 0 marks the absence of a hit, so a distance measured as exactly 0 is also shown as no hit.
    private static final float NO_HIT_DISTANCE = 0f;
    private static final String NO_HIT_TEXT = "No hit";

    private final class_310 client;

    private DecimalFormat distanceFormat = DecimalUtil.createFormat("Blocks: #.#");

    // Written by the attack listener and read by the tick listener and updateDisplayText.
    private long lastHitTime;
    private float lastHitDistance = NO_HIT_DISTANCE;

    String displayText;

    @Inject
    ReachDisplayModule(class_310 client)
    {
        this.client = client;
    }

    @Override
    public void onLoad()
    {
        this.updateDistanceFormat();
        super.onLoad();
    }

    @Override
    public void registerListeners()
    {
        AttackListener.ATTACK_EVENT.addListener((player, target) ->
        {
            // Each guard returns early and leaves the previous hit and its timestamp in place.
            if (!this.isEnabled())
            {
                return;
            }

            if (this.client.field_1765 == null)
            {
                return;
            }

            // The cast below relies on this check of the type returned by method_17783.
            if (this.client.field_1765.method_17783() != class_239.class_240.field_1331)
            {
                return;
            }

            class_3966 entityHit = (class_3966) this.client.field_1765;
            class_1297 hitEntity = entityHit.method_17782();
            if (hitEntity == null)
            {
                return;
            }

            class_243 hitLocation = entityHit.method_17784();

            // The values from method_5628 must match, so an attack on anything other than the hit
            // result's entity is ignored.
            if (target.method_5628() != hitEntity.method_5628())
            {
                return;
            }

            // Targets whose field_6008 exceeds 10 are skipped.
            if (target.field_6008 > 10)
            {
                return;
            }

            // The distance is measured from the hit location to the point that method_5836(1.0F)
            // returns on method_1560, then narrowed to float.
            float distance = (float) hitLocation.method_1022(this.client.method_1560().method_5836(1.0F));

            this.lastHitTime = System.currentTimeMillis();
            this.lastHitDistance = distance;
            this.updateDisplayText();
        });

        // See if we exceed the timeout
        TickEvents.tickListeners.addListener(phase ->
        {
            if (phase != TickEvents.TickPhase.END || this.client.field_1724 == null || !isEnabled())
            {
                return;
            }

            // The comparison is strict, so a hit at time t is cleared on the first END tick later
            // than t + 2000 ms. The text is rebuilt only once, because the sentinel check then
            // stops further clearing.
            if (this.lastHitDistance != NO_HIT_DISTANCE && System.currentTimeMillis() > this.lastHitTime + HIT_TIMEOUT_MS)
            {
                this.lastHitDistance = NO_HIT_DISTANCE;
                this.updateDisplayText();
            }
        });
    }

    private void updateDisplayText()
    {
        if (this.lastHitDistance == NO_HIT_DISTANCE)
        {
            this.displayText = NO_HIT_TEXT;
        } else
        {
            this.displayText = this.distanceFormat.format(this.lastHitDistance);
        }
    }

    private void updateDistanceFormat()
    {
        // Three patterns are possible, and any label mode other than PREFIX or SUFFIX gives the
        // bare number.
        if (this.settings.labelMode == CommonTermStyle.PREFIX)
        {
            this.distanceFormat = DecimalUtil.createFormat("Blocks: #.#");
        } else if (this.settings.labelMode == CommonTermStyle.SUFFIX)
        {
            this.distanceFormat = DecimalUtil.createFormat("#.# Blocks");
        } else
        {
            this.distanceFormat = DecimalUtil.createFormat("#.#");
        }
    }

    public class ReachDisplayElement extends TextElement
    {

        @Override
        public Object getValue()
        {
            return ReachDisplayModule.this.displayText;
        }

        @Override
        public boolean isPrefixed()
        {
            return false;
        }

        @Override
        public SimpleHUDElementConfig getLayout()
        {
            return ReachDisplayModule.this.settings.hudPosition;
        }

        @Override
        public boolean isRenderable2()
        {
            // The element is hidden while showing "No hit" unless renderNoHit is set.
            return ReachDisplayModule.this.settings.renderNoHit || !ReachDisplayModule.this.displayText.equals(NO_HIT_TEXT);
        }
    }

    @Override
    public void update2()
    {
        super.update2();

        // Applies the digits setting to the current format and rebuilds the text with it, then
        // selects the format for the current label mode.
        DecimalUtil.setFractionDigits(this.distanceFormat, this.settings.digits);

        this.updateDisplayText();
        this.updateDistanceFormat();
    }

    public static class ReachDisplaySettings extends ModuleConfig2
    {

        @HudPosition(section = @Section(order = 0))
        @Layout(anchor = HudAnchor.TOP_LEFT)
        public SimpleHUDElementConfig hudPosition;

        @Section(order = 10)
        public ModInfo reachDisplayTitle = new ModInfo("feather.titles.reachdisplay");

        /**
         * Fraction digits are capped at 3.
         */
        @IntRange(max = 3)
        @Option(id = "digits", descriptionKey = "feather.commonterm.digits", defaultValue = "1", section = @Section(order = 11))
        public int digits;

        @Option(id = "labelMode", descriptionKey = "feather.commonterm.labelmode", defaultValue = "suffix", section = @Section(order = 11))
        public CommonTermStyle labelMode;

        @Option(id = "renderNoHit", descriptionKey = "feather.modules.reachdisplay.renderNoHit", defaultValue = "false", section = @Section(order = 13))
        public boolean renderNoHit;
    }
}
