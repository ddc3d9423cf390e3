/*
 * Static factories for RenderState2 values built with RenderStateBuilder: an empty state, a solid
 * color with or without shadow, or a state derived from a HUD element config.
 */
package net.selvotro.feather;

public class IconFactory {

    /**
     * Built once and returned by every empty() call, so all callers share the same instance.
     */
    private static final RenderState2 EMPTY_ICON = RenderState2.RenderStateBuilder.builder().build();

    public static RenderState2 empty() {

        return EMPTY_ICON;
    }

    public static RenderState2 solid(int color) {

        return RenderState2.RenderStateBuilder.builder()
                .color(new ColorModulator(color))
                .build();
    }

    public static RenderState2 solidWithShadow(int color) {

        return RenderState2.RenderStateBuilder.builder()
                .color(new ColorModulator(color))
                .shadow(true)
                .build();
    }

    public static RenderState2 fromPlayerColor(SimpleHudElementConfig config) {

        RenderState2.RenderStateBuilder builder = RenderState2.RenderStateBuilder.builder()
                .shadow(config.textShadow);

        // When textColor is present, the color comes from the alpha of its value; otherwise it
        // comes from its RGB.
        if (config.textColor.isPresent()) {
            builder.color(new IntValueMessage(config.textColor.getValue().getAlpha()));

        } else {
            builder.color(new ColorModulator(config.textColor.getRgb()));
        }

        return builder.build();
    }

}
