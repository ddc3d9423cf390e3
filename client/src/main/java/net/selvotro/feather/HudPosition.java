package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * Default placement of a HUD element's position field: its anchor, its offset from the anchor, its
 * scale and whether it is shown. dependencies lists earlier default placements; a stored placement
 * equal to one of them is moved to the current default. Read by reflection at runtime.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface HudPosition {
    @NotNull Anchor anchor() default Anchor.TOP_LEFT;

    double offsetX() default 0.0D;

    double offsetY() default 0.0D;

    double scale() default 1.0D;

    boolean visible() default true;

    @NotNull Positioned[] dependencies() default {};

    // Labels of the element and of its "enabled" switch in the HUD settings.
    @NotNull String title() default "";

    @NotNull String enabledKey() default "";

    // Further layout hints for the HUD editor.
    double offset() default 0.0D;

    double margin() default 0.0D;

    double width() default 0.0D;

    boolean movable() default true;

    boolean scalable() default true;

    @NotNull Order order() default @Order;
}
