/*
 * Collects entities into a shared NameTagDataBuilder and draws the builder's current entry when a
 * nametag is rendered. collectRenderState takes the render state's entity, falling back to its
 * nametag entity, and passes it to collectEntity, which feeds the builder. renderNametag reads
 * builder.current(), so nothing is drawn until an entity has been collected. It reuses one matrix
 * stack, draws through the NametagsModule's renderer, caches the name's width, then shifts the
 * caller's matrix by half the leading padding and the renderer's returned Y offset.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldMatrixStack;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_10017;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_4587;

import org.joml.Matrix4f;

@Singleton
public class NametagRenderer implements NametagCollector {
    private static final FeatherAssert logger = Assertions.forName("NametagImpl");

    private final NametagsModule nametags;
    private final NameTagDataBuilder batchCollector = new NameTagDataBuilder();
    /**
     * One stack serves every call; renderNametag resets it to identity before use.
     */
    private final IWorldMatrixStack matrixStack;

    @Inject
    public NametagRenderer(NametagsModule nametags) {
        this.matrixStack = WorldMatrixStack.of(new class_4587());
        this.nametags = nametags;
    }

    @Override
    public NameTagDataBuilder getBatchCollector() {
        return this.batchCollector;
    }

    @Override
    public void collectRenderState(class_10017 entityRenderState) {
        if (entityRenderState == null) {
            return;
        }

        var entityAccess = (EntityAccess) entityRenderState;

        class_1297 entity = entityAccess.feather$getEntity();

        if (entity == null) {
            entity = entityAccess.feather$getNameTagEntity();
        }

        // When neither entity is present a failure is reported and nothing is collected.
        if (entity == null) {
            Check.failWithMessage("Entity in the EntityRenderState was null");
            return;
        }

        this.collectEntity(entity);
    }

    @Override
    public void collectEntity(class_1297 entity) {
        this.batchCollector.collect(entity);
    }

    @Override
    public void renderNametag(Matrix4f matrix4f, int yOffset, class_2561 name, int lightCoords) {
        try {
            var batchData = this.batchCollector.current();

            // With no current entry nothing is drawn and the caller's matrix is left unchanged.
            if (batchData == null) {
                return;
            }

            if (batchData.visibilitySettings != null) {
                name = batchData.visibilitySettings.processName(name);
            }

            class_2561 paddedName = this.nametags.buildNametag(batchData, name);

            int leadingPaddingWidth = this.nametags.getNametagWidth();
            // No padding was added when buildNametag returns the same object; otherwise the suffix
            // width is padded width minus name width minus leading padding, for example 60 − 40 −
            // 8 = 12.
            float suffixWidth = paddedName == name ? 0.0F : Fonts.textWidth(paddedName) - Fonts.textWidth(name) - leadingPaddingWidth;

            IWorldMatrixStack stack = this.matrixStack;
            stack.setIdentity();
            stack.multiply(matrix4f);

            if (batchData.visibilitySettings != null) {
                batchData.visibilitySettings.applyDistanceScale(stack.last(), Fonts.baseTextHeight());
            }

            // Shifting by half the suffix width, 6 in that example, offsets the text to allow for
            // the added suffix.
            stack.translate(suffixWidth / 2F, 0, 0);

            float modifiedY = this.nametags.getRenderer()
                    .renderNametag(stack, paddedName, batchData, yOffset, lightCoords);

            if (batchData.entity != null) {
                this.nametags.getTextWidthCache().cacheText(batchData.entity, name);
            }

            float modifiedX = -leadingPaddingWidth / 2F;

            // Mutates the caller's matrix: with leading padding 8 the X shift is −4, and Y moves
            // by whatever the renderer returned.
            matrix4f.translate(modifiedX, modifiedY, 0.0f);
        } catch (Throwable t) {
            logger.fail("Caught an exception when batching a nametag", t);
        }
    }
}
