/*
 * Draws a countdown label above the given entity by reusing NametagModule's label renderer, with
 * the text and background colour taken from TntTimerModule. Nothing is drawn when the module is
 * disabled or the entity lies beyond the distance limit.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1541;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_5250;

@Singleton
public class TntTimerRenderer implements LocalService {
    private final TntTimerModule settings;
    private final NametagModule dispatcher;

    @Inject
    TntTimerRenderer(TntTimerModule settings, NametagModule dispatcher) {
        this.settings = settings;
        this.dispatcher = dispatcher;
    }

    public void render(class_4587 matrices, class_1541 entity, int light, float partialTicks) {
        if (!this.settings.isEnabled()) {
            return;
        }

        class_310 minecraft = class_310.method_1551();
        double distance = minecraft.method_1561().method_23168(entity);

        // The limit is 64 × 64 = 4096, and any larger value skips the label.
        if (distance > 64D * 64D)
            return;

        class_5250 time = TextUtil.literal(this.settings.formatTime(entity, partialTicks));
        int bg = this.settings.getTimerColor(entity);

        // Applies three steps to matrices in order: an offset of method_17682() + 0.5 on the
        // second axis, the camera rotation, and a 0.025 factor with the second axis negated. The
        // matching method_22909 runs in finally.
        matrices.method_22903();
        matrices.method_46416(0f, entity.method_17682() + 0.5f, 0f);
        matrices.method_22907(GameAccessUtil.getCameraRotation(class_310.method_1551()));
        matrices.method_22905(0.025F, -0.025F, 0.025F);
        NametagData state = new NametagData(entity, false, true, bg);

        // Both stacks are released in finally, so a failing draw is handed to Assert.fail without
        // leaving either stack unbalanced.
        RenderMatrices.pushPose(matrices);
        try {
            this.dispatcher.getRenderer().renderLabel(time, state, 0.0F, light);
        } catch (Throwable t) {
            Assert.fail("Caught an exception when rendering a tnt timer: {}", t);
        } finally {
            matrices.method_22909();
            RenderMatrices.popPose();
        }
    }

}
