/*
 * Adds a per-entity render layer for the player model: on each render call it reads the entity and
 * partial ticks from the render state through RenderContextAccessor and passes them to a shared
 * CloakLayer. Entities that are not an AnimatablePlayer are logged and skipped.
 */
package net.selvotro.feather;

import net.minecraft.class_10055;
import net.minecraft.class_1297;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_591;

public class AnimatedPlayerFeatureRenderer extends class_3887<class_10055, class_591> {

    /**
     * One CloakLayer instance serves every render call of this layer.
     */
    private final CloakLayer animationRenderer = new CloakLayer();

    public AnimatedPlayerFeatureRenderer(class_3883<class_10055, class_591> context) {
        super(context);
    }

    @Override
    public void method_4199(class_4587 poseStack, class_4597 bufferSource, int packedLight, class_10055 renderState, float limbAngle, float limbDistance) {

        // The cast assumes every render state passed here also implements RenderContextAccessor;
        // any other state throws a ClassCastException.
        RenderContextAccessor renderContextAccessor = (RenderContextAccessor)renderState;
        class_1297 entity = renderContextAccessor.feather$getEntity();

        if (!(entity instanceof AnimatablePlayer)) {
            Log.warn("Entity was not an AnimatablePlayer");
            return;
        }

        this.animationRenderer.render((AnimatablePlayer)entity, poseStack, bufferSource, packedLight, renderContextAccessor.feather$getPartialTicks());
    }
}
