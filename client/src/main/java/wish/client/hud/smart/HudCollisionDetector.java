/*
 * Stateless geometry tests that decide where HUD widgets may sit relative to menu rectangles and
 * to each other. collidesWithAnyMenu tests against menus with a hysteresis inset. isSpotFree
 * checks a candidate against the viewport margin, against forbidden zones with a fixed clearance,
 * and against other widgets with a caller-given gap. computeOverlapCost scores a candidate so
 * placements can be ranked when no spot is free, and overlapsAny is the same padded test over a
 * single list.
 */
package wish.client.hud.smart;

import java.util.List;

public final class HudCollisionDetector {

    public static final double WIDGET_GAP_PX = 8.0;

    public static final double MENU_CLEARANCE_PX = 4.0;

    public static final double HYSTERESIS_ENTER_PX = 2.0;

    public static final double HYSTERESIS_EXIT_PX = 6.0;

    public boolean collidesWithAnyMenu(double x, double y, double width, double height,
                                       List<HudElementBounds> menus, boolean pushed) {
        if (menus == null || menus.isEmpty() || width <= 0.0 || height <= 0.0) {
            return false;
        }
        // A widget that is not pushed collides only once it reaches 2 px inside a menu. A pushed
        // one keeps colliding until it is more than 6 px clear. For a menu spanning x 100..300, an
        // unpushed widget needs its right edge past 102, but a pushed one still collides while its
        // right edge is past 94. The 8 px band between these stops state flipping at the edge.
        double menuInset = pushed ? -HYSTERESIS_EXIT_PX : HYSTERESIS_ENTER_PX;
        int count = menus.size();
        for (int i = 0; i < count; i++) {
            HudElementBounds menu = menus.get(i);
            if (menu == null) {
                continue;
            }
            if (menu.overlaps(x, y, width, height, menuInset)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The viewport bounds allow 0.5 px of slack. The rectangle tests are strict, so a candidate
     * that exactly touches the padded edge of a zone or widget counts as free.
     */
    public boolean isSpotFree(double x, double y, double width, double height,
                              HudElementBounds.ViewportMetrics viewport,
                              List<HudElementBounds> forbidden,
                              List<HudElementBounds> otherWidgets,
                              double gapPx) {
        if (width <= 0.0 || height <= 0.0 || viewport == null) {
            return false;
        }
        double margin = viewport.margin;
        if (x < margin - 0.5 || y < margin - 0.5) {
            return false;
        }
        if (x + width > viewport.screenWidth - margin + 0.5
                || y + height > viewport.screenHeight - margin + 0.5) {
            return false;
        }
        if (forbidden != null) {
            int count = forbidden.size();
            for (int i = 0; i < count; i++) {
                HudElementBounds zone = forbidden.get(i);
                if (zone == null || zone.isEmpty()) {
                    continue;
                }
                // Equivalent to growing the zone by 4 px on every side and testing for strict
                // overlap.
                if (x < zone.x + zone.width + MENU_CLEARANCE_PX
                        && x + width + MENU_CLEARANCE_PX > zone.x
                        && y < zone.y + zone.height + MENU_CLEARANCE_PX
                        && y + height + MENU_CLEARANCE_PX > zone.y) {
                    return false;
                }
            }
        }
        if (otherWidgets != null) {
            int count = otherWidgets.size();
            for (int i = 0; i < count; i++) {
                HudElementBounds widget = otherWidgets.get(i);
                if (widget == null || widget.isEmpty()) {
                    continue;
                }
                if (x < widget.x + widget.width + gapPx
                        && x + width + gapPx > widget.x
                        && y < widget.y + widget.height + gapPx
                        && y + height + gapPx > widget.y) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Lower is better. Overlap with forbidden zones costs 10000 per square unit, overlap with
     * widgets costs 50, and distance from the candidate's centre to (homeX, homeY) costs 0.05 per
     * unit. One square unit of menu overlap therefore outweighs 200000 units of distance. Both
     * zone and widget areas include a 2-unit margin.
     */
    public double computeOverlapCost(double x, double y, double width, double height,
                                     List<HudElementBounds> forbidden,
                                     List<HudElementBounds> otherWidgets,
                                     double homeX, double homeY) {
        double costForbidden = 0.0;
        if (forbidden != null) {
            int count = forbidden.size();
            for (int i = 0; i < count; i++) {
                HudElementBounds zone = forbidden.get(i);
                if (zone == null) {
                    continue;
                }
                costForbidden += zone.overlapArea(x, y, width, height, 2.0);
            }
        }
        double costWidgets = 0.0;
        if (otherWidgets != null) {
            int count = otherWidgets.size();
            for (int i = 0; i < count; i++) {
                HudElementBounds widget = otherWidgets.get(i);
                if (widget == null) {
                    continue;
                }
                costWidgets += widget.overlapArea(x, y, width, height, 2.0);
            }
        }
        double cx = x + width * 0.5;
        double cy = y + height * 0.5;
        double distance = Math.hypot(cx - homeX, cy - homeY);
        return costForbidden * 10_000.0 + costWidgets * 50.0 + distance * 0.05;
    }

    /**
     * Same strict padded test as the loops in isSpotFree, with the gap supplied by the caller;
     * null and empty zones are skipped.
     */
    public boolean overlapsAny(double x, double y, double width, double height,
                               List<HudElementBounds> zones, double gap) {
        if (zones == null) {
            return false;
        }
        int count = zones.size();
        for (int i = 0; i < count; i++) {
            HudElementBounds zone = zones.get(i);
            if (zone == null || zone.isEmpty()) {
                continue;
            }
            if (x < zone.x + zone.width + gap
                    && x + width + gap > zone.x
                    && y < zone.y + zone.height + gap
                    && y + height + gap > zone.y) {
                return true;
            }
        }
        return false;
    }
}
