/*
 * Shows the local player's ping as HUD text, reading it from the injected PingTracker and
 * submitting the text to the injected layer renderer. With dynamicColor on, the text colour is an
 * HSB hue derived from the ping, moving from green toward red as ping rises at a speed set by
 * badPingColorChangeRate. With dynamicColor off, the layout's own text colour is used. The element
 * is hidden whenever the tracker reports a ping of 0 or less.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1657;
import net.minecraft.class_4587;

import org.joml.Matrix4f;

@Singleton
@ModuleInfo(
        type = ModuleType.PING,
        metadata =
        @ModuleMetadata(
                nameKey = "feather.modulename.ping",
                iconUrl = "https://cdn.example/game/mods/ping.svg",
                descriptionKey = "feather.moduledescription.ping",
                categories = ModCategory.HUD
        )
)
@HudModule(
        hudElements = {
                @HudElements(
                        value = PingModule.PingElement.class
                )
        },
        disableMode = HudModule.DisableMode.ONLY_HUD_ELEMENT
)
public class PingModule extends HudModule2<PingModule.PingSettings>
{

    private final PingTracker pingTracker;
    final HudLayerRenderer renderer;

    @Inject
    PingModule(PingTracker pingTracker, HudLayerRenderer renderer)
    {
        this.pingTracker = pingTracker;
        this.renderer = renderer;
    }

    public int getPing()
    {
        return this.pingTracker.getLocalPing();
    }

    public int getPlayerPing(class_1657 player)
    {
        return this.pingTracker.getPing(player);
    }

    public class PingElement extends TextElement
    {

        @Override
        public Object getValue()
        {
            return PingModule.this.getPing() + " ms";
        }

        @Override
        public String getOverrideText()
        {
            // Returns fixed sample text rather than the live value, bracketed when the layout's
            // display mode is BRACKETS.
            return this.getLayout().displayMode == DisplayMode.BRACKETS ? "[888 ms]" : "888 ms";
        }

        @Override
        public boolean isRenderable2()
        {
            // A ping of 0 or below hides the element.
            return PingModule.this.getPing() > 0;
        }

        @Override
        public boolean isPrefixed()
        {
            return false;
        }

        @Override
        protected void drawText(LayoutMode mode, class_4587 matrices)
        {
            TextStyle2 renderState = TextureFactory.fromStyle(this.getLayout());

            // The current model matrix is copied into a new JOML Matrix4f, so later changes to the
            // matrix stack do not move the submitted text; 17L is passed as it stands.
            PingModule.this.renderer.submitForLayer(
                    17L,
                    new Placement(
                            ValueKey.DEFAULT_PRIMARY,
                            new Matrix4f(RenderMatrices.currentModelMatrix()),
                            this.textX,
                            this.textY,
                            FormattedText.of(this.text),
                            renderState
                    )
            );
        }

        protected int getTextColor()
        {
            return PingModule.this.settings.dynamicColor ? PingModule.this.getPingColor(PingModule.this.getPing()) : this.getLayout().textColor.getRgb();
        }

        @Override
        public SimpleHUDElementConfig getLayout()
        {
            return PingModule.this.settings.hudPosition;
        }
    }

    // The hue in degrees is 125 minus ping*10/rate, divided by 360 and floored at 0, with full
    // saturation and brightness. With the default rate of 25, 0 ms gives 125°, 100 ms gives 85°,
    // and from 312.5 ms upward the hue stays at 0 (red). A larger rate slows the shift; at the
    // minimum rate of 10, red is reached at 125 ms.
    public int getPingColor(int ping)
    {
        return Color.getHSBColor(
                Math.max((125.0F - ping * 10.0F / this.settings.badPingColorChangeRate) / 360F, 0),
                1,
                1
        ).getRGB();
    }

    @SettingsFlags(hidden = true)
    public static class PingSettings extends ModuleConfig2
    {

        @Section(order = 0)
        public ModInfo generalTitle = new ModInfo("feather.titles.general");

        /**
         * This value divides the ping in getPingColor, and the lower bound of 10 keeps the divisor
         * away from 0.
         */
        @IntRange(min = 10, max = 40)
        @Option(
                id = "badPingColorChangeRate",
                descriptionKey = "feather.modules.ping.badpingColorChangeRate",
                defaultValue = "25",
                section = @Section(order = 1)
        )
        public int badPingColorChangeRate;

        @Section(order = 10)
        public ModInfo hudTitle = new ModInfo("feather.titles.hud");

        @Layout(anchor = HudAnchor.TOP_RIGHT, enabledKey = "feather.commonterm.hudenabled")
        @HudPosition(section = @Section(order = 11))
        public SimpleHUDElementConfig hudPosition;

        @Option(
                id = "dynamicColor",
                descriptionKey = "feather.commonterm.dynamiccolor",
                defaultValue = "false",
                section = @Section(order = 1)
        )
        public boolean dynamicColor;
    }
}
