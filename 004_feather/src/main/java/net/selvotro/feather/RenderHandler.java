/*
 * Draws entity parts and shield models by submitting callbacks to a DrawCommandEncoder. Both
 * methods share one pose stack and one VertexBuffer. Each callback pushes a pose entry, resets it,
 * applies the command's transform, renders, and then pops in a finally block, so the stack depth
 * is restored even when rendering throws.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;

@FeatureFlag
@Singleton
public class RenderHandler {

	private final HandRenderManager entityRenderer;
	private final class_4587 poseStack = new class_4587();
	private final VertexBuffer vertexBuffer = new VertexBuffer();

	@Inject
	public RenderHandler(HandRenderManager entityRenderer) {
		this.entityRenderer = entityRenderer;
	}

	@MethodMarker
	public void renderEntity(BaseContext context, DrawCommandEncoder encoder) {
		PlayerCloakAccess state = context.primary.getState();

		encoder.submitBufferSource(vertexBuffer, renderer -> {
			// Nothing is drawn when no renderer matches the secondary texture.
			SkinDrawCommand renderable = entityRenderer.findRenderer(context.secondary.texture);
			if (renderable == null) {
				return;
			}

			// player is null unless the state is a class_742; the renderer receives both the state
			// and player.
			class_742 player = state instanceof class_742 ? ((class_742) state) : null;

			try {
				poseStack.method_22903(); // push matrix stack
				poseStack.method_34426();
				poseStack.method_34425(context.primary.getModelView());
				renderable.render(
					context.primary,
					context.secondary,
					state,
					player,
					poseStack,
					vertexBuffer,
					context.primary.getLight(),
					context.primary.getPartialTicks()
				);
			} finally {
				poseStack.method_22909(); // pop matrix stack
			}
		});
	}

	@MethodMarker
	public void renderParticles(ModelDrawCommand drawCommand, DrawCommandEncoder encoder) {
		encoder.submitBufferSource(vertexBuffer, renderer -> {
			// A command with no overlay always renders. A command with an overlay is skipped only
			// when no renderer matches that overlay's texture.
			if(drawCommand.overlay != null && entityRenderer.findRenderer(drawCommand.overlay.texture) == null) {
				return;
			}

			try {
				poseStack.method_22903(); // push matrix stack
				poseStack.method_34426();
				poseStack.method_34425(drawCommand.getTransform());
				entityRenderer.renderShield(
					drawCommand.getContext(),
					poseStack,
					drawCommand.bakedModel,
					vertexBuffer,
					drawCommand.displayContext,
					drawCommand.enabled,
					drawCommand.getRenderOrder(),
					drawCommand.overlay
				);
			} finally {
				poseStack.method_22909(); // pop matrix stack
			}
		});
	}

	private class_4597 getBufferSource() {
		return class_310.method_1551().field_1773.field_20948.method_23000();
	}

}
