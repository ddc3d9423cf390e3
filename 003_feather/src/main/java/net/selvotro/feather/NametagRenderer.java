/*
 * Renders nametags in two steps on one shared builder: updateEntity takes the entity from the
 * render state through EntityHolder and stores it, then renderNametag builds the data, appends
 * ping text, loads the nametag matrix into a reused pose stack and renders. Because the builder is
 * strict and clears itself on each build, the scoreboard flag must also be set through
 * getDataBuilder before each render, or nothing is drawn.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_10017;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_4587;

import org.joml.Matrix4f;

@Singleton
public class NametagRenderer implements LocalService {

    private final NametagModule context;
    private final NametagDataBuilder dataBuilder;
    private final class_4587 poseStack;

    @Inject
    public NametagRenderer(NametagModule context) {
        this.context = context;
        this.dataBuilder = new NametagDataBuilder(true);
        this.poseStack = new class_4587();
    }

    public NametagDataBuilder getDataBuilder() {
        return this.dataBuilder;
    }

    public void updateEntity(class_10017 entityRenderState) {
        if (entityRenderState == null) return;

        class_1297 entity = ((EntityHolder) entityRenderState).feather$getEntity();

        if (entity == null) {
            Assert.fail("Entity in the EntityRenderState was null");
            return;
        }

        this.dataBuilder.setEntity(entity);
    }

    public void renderNametag(
            Matrix4f nameTagMatrix,
            int lightmapCoordinates,
            class_2561 text,
            int clippingEnabled) {
        // Returns null when entity or scoreboard flag is missing; a successful build clears the
        // builder.
        NametagData data = this.dataBuilder.build();

        if (data == null) return;

        class_2561 pingText = this.context.appendPing(data, text);

        class_4587 poseStack = this.poseStack;

        try {
            // Clear the stack before pushing as it is reused for every nametag
            poseStack.method_34426();
            poseStack.method_34425(nameTagMatrix);
            RenderMatrices.pushPose(poseStack);
            // Moves nameTagMatrix along y by the value the renderer returns.
            nameTagMatrix.translate(0, this.context.getRenderer().render(pingText, data, lightmapCoordinates, clippingEnabled), 0);
        } catch (Throwable t) {
            Assert.error("Caught an exception when batching a nametag: {}", t);
        } finally {
            // Runs even after an exception so the render matrix stack stays balanced.
            RenderMatrices.popPose2();
        }
    }
}
