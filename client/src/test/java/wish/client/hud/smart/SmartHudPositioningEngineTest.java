package wish.client.hud.smart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Smart HUD positioning: a HUD widget that an open menu would cover is drawn beside the menu, and
 * goes back to where the player put it once the menu closes.
 */
class SmartHudPositioningEngineTest {

    private static final HudElementBounds.ViewportMetrics SCREEN = new HudElementBounds.ViewportMetrics(400, 300, 2.0, 4.0);
    private static final long SECOND = 1_000_000_000L;

    private final SmartHudPositioningEngine engine = SmartHudPositioningEngine.getInstance();
    private final Widget widget = new Widget();

    /** A widget the player placed at (20, 20), 60 by 20. */
    private static final class Widget implements HudElementHandle {
        double x = 20;
        double y = 20;

        public String getId() {
            return "cps";
        }

        public String getRendererId() {
            return "cps";
        }

        public Object getNativeTarget() {
            return this;
        }

        public boolean isActive() {
            return true;
        }

        public boolean isDragged() {
            return false;
        }

        public boolean readUserBounds(HudElementBounds out, HudElementBounds.ViewportMetrics metrics) {
            out.set(20, 20, 60, 20);
            return true;
        }

        public boolean readLiveBounds(HudElementBounds out, HudElementBounds.ViewportMetrics metrics) {
            out.set(x, y, 60, 20);
            return true;
        }

        public void applyRenderPosition(double x, double y, HudElementBounds.ViewportMetrics metrics) {
            this.x = x;
            this.y = y;
        }
    }

    /** The engine is the program's one instance; a save left open by a failed test is closed. */
    @AfterEach
    void unregister() {
        engine.endSaveGuard(SCREEN);
        engine.getRegistry().clear();
    }

    @Test
    void aWidgetUnderAnOpenMenuIsMovedBesideItAndBackAfter() {
        engine.getRegistry().register(widget);
        HudElementBounds menu = new HudElementBounds(0, 0, 150, 100);

        long now = SECOND;
        for (int i = 0; i < 30; i++, now += SECOND / 20) {
            engine.tick(SCREEN, List.of(menu), now);
        }
        assertTrue(engine.shouldOverridePosition(widget));
        double x = engine.getRenderX(widget, 20);
        double y = engine.getRenderY(widget, 20);
        assertFalse(menu.overlaps(x, y, 60, 20, 0));

        for (int i = 0; i < 30; i++, now += SECOND / 20) {
            engine.tick(SCREEN, List.of(), now);
        }
        assertFalse(engine.shouldOverridePosition(widget));
        assertEquals(20, widget.x);
        assertEquals(20, widget.y);
    }

    @Test
    void whileTheLayoutIsSavedTheWidgetStandsWhereThePlayerPutIt() {
        engine.getRegistry().register(widget);
        HudElementBounds menu = new HudElementBounds(0, 0, 150, 100);
        long now = SECOND;
        for (int i = 0; i < 30; i++, now += SECOND / 20) {
            engine.tick(SCREEN, List.of(menu), now);
        }
        double movedX = widget.x;

        engine.beginSaveGuard(SCREEN);
        assertFalse(engine.shouldOverridePosition(widget));
        assertEquals(20, widget.x);

        engine.endSaveGuard(SCREEN);
        assertTrue(engine.shouldOverridePosition(widget));
        assertEquals(movedX, widget.x);
    }
}
