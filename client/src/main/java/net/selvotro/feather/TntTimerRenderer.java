/*
 * When tntTimer is enabled, draws its formatted time for the given entity as a camera-facing
 * label. The label takes its color from the same module and is drawn through the nametags module's
 * renderer. The pose stack is pushed for the label and popped again in every case, and render
 * errors are logged rather than thrown.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldMatrixStack;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1541;
import net.minecraft.class_2561;
import net.minecraft.class_310;

@Singleton
public class TntTimerRenderer implements Marker4 {

	private static final FeatherAssert LOGGER = Assertions.forName("TntTimerImpl");

	private final TntTimerModule tntTimer;
	private final NametagsModule nametags;

	@Inject
	TntTimerRenderer(TntTimerModule tntTimer, NametagsModule nametags) {
		this.tntTimer = tntTimer;
		this.nametags = nametags;
	}

	public void render(IWorldMatrixStack matrixStack, class_1541 tntEntity, int lightCoord, float partialTicks) {
		if (!this.tntTimer.isEnabled3()) {
			return;
		}

		double distance = class_310.method_1551().method_1561().method_23168(tntEntity);
		// Returns early when method_23168 gives more than 4096 for the entity.
		if (distance > 4096) {
			return;
		}

		class_2561 component = TextUtils.literal(this.tntTimer.formatTime(tntEntity, partialTicks));
		int renderColor = this.tntTimer.getTimerColor(tntEntity);

		matrixStack.pushMatrix();
		// Raises the label by the entity's method_17682 value plus 0.5.
		matrixStack.translate(0, tntEntity.method_17682() + 0.5F, 0);

		matrixStack.rotate(MinecraftAccess.getCameraRotation(class_310.method_1551()));
		// The negative Y scale flips the axis so text laid out with Y growing downward reads
		// upright.
		matrixStack.scale(0.025F, -0.025F, 0.025F);

		TextRenderParams nameTagBatchData = new TextRenderParams(tntEntity, true, true, false, true,
				renderColor);

		try {
			this.nametags.getRenderer().renderNametag(matrixStack, component, nameTagBatchData, 0F, lightCoord);
		} catch (Throwable e) {
			LOGGER.fail("Caught an exception when rendering a tnt timer: {}", e);
		} finally {
			// Popping in finally keeps the stack balanced even when the renderer throws.
			matrixStack.popMatrix();
		}
	}
}
