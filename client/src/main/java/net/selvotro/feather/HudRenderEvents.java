/*
 * Defines two HUD render events that EventFactory builds over their listener arrays. The
 * cancellable event calls listeners in order and returns the first result other than PASS,
 * skipping the rest, or PASS when all pass or none are subscribed; the plain event calls every
 * listener and returns nothing.
 */
package net.selvotro.feather;

public class HudRenderEvents {

    public static Subscribable<CancellableRenderListener> cancellableRenderEvent = EventFactory.create(CancellableRenderListener.class, callback -> (poseStack, type) -> {
        for (CancellableRenderListener listener : callback) {
            TestResult result = listener.render(poseStack, type);

            if (result != TestResult.PASS) {
                return result;
            }
        }

        return TestResult.PASS;
    });

    public static Subscribable<RenderListener> renderEvent = EventFactory.create(RenderListener.class, callback -> (poseStack, type) -> {
        for (RenderListener listener : callback) {
            listener.render(poseStack, type);
        }
    });

    public interface CancellableRenderListener {
        TestResult render(ZLayerMatrixStack poseStack, HudElement hudElementType);
    }

    public interface RenderListener {
        void render(ZLayerMatrixStack poseStack, HudElement hudElementType);
    }

    public enum HudElement {
        ALL,
        CROSSHAIRS,
        FOOD,
        ARMOR,
        BOTTOM,
        LEFT_STATS,
        RIGHT_STATS
    }
}
