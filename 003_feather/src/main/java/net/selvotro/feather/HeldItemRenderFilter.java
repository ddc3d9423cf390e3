package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_10444;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;

/**
 * Filter for held item rendering that hands a matching held item over to the
 * cloak feature renderer.
 */
@Singleton
public class HeldItemRenderFilter implements LocalService {
	private final CloakFeatureRenderer cloakFeatureRenderer;
	private final CosmeticModule cosmeticModule;

	@Inject
	public HeldItemRenderFilter(CloakFeatureRenderer cloakFeatureRenderer,
								CosmeticModule cosmeticModule) {
		this.cloakFeatureRenderer = cloakFeatureRenderer;
		this.cosmeticModule = cosmeticModule;
	}

	/**
	 * Passes the held item to the cloak feature renderer when it is the matched
	 * item held by a player entity.
	 *
	 * @param context the matrix stack used for rendering
	 * @param output  the vertex consumer provider, may be null
	 * @param state   the item render state
	 * @param light   the light value passed on to the cloak feature renderer
	 * @return false when the item does not apply, otherwise the renderer's result
	 */
	public boolean shouldRenderLayer(class_4587 context, @Nullable class_4597 output, class_10444 state, int light) {
		// The render state is cast to ItemRenderAccessor, so every class_10444 passed in must
		// implement that accessor or this throws ClassCastException.
		ItemRenderAccessor itemRenderAccessor = (ItemRenderAccessor) state;
		class_10444.class_10446[] layers = itemRenderAccessor.feather$layers();

		// With no layers there is no layers[0] to take the transform from, so the item is never
		// handed over.
		if (layers.length == 0) {
			return false;
		}

		// Only the first layer's transform is passed on; any further layers are ignored.
		class_804 transform = ((ItemRenderAccessor.ItemTransformAccessor) layers[0]).feather$getItemTransform();
		class_1799 itemStack = itemRenderAccessor.feather$getItemStack();
		class_811 displayContext = itemRenderAccessor.feather$displayContext();
		boolean leftHanded = itemRenderAccessor.feather$isLeftHand();

		// The field_4317 display context is never handed to the cloak renderer.
		if (displayContext == class_811.field_4317) {
			return false;
		} else if (itemStack == null) {
			// If Assert.fail returns, a null stack is treated as not applying.
			Assert.fail("Item stack theoretically should never be null. Something is wrong with the injector");
			return false;
		} else if (!itemStack.method_31574(class_1802.field_8255)) {
			return false;
		}

		class_1297 entity = itemRenderAccessor.feather$getEntity();
		if (entity == null) {
			return false;
		} else if (!(entity instanceof PlayerExtension)) {
			return false;
		} else {
			CosmeticModule.CosmeticSettings settings = this.cosmeticModule.getConfig();
			// With firstPerson set, contexts for which method_29998 holds are not handed over.
			if (settings.firstPerson && displayContext.method_29998()) {
				return false;
			} else {
				return this.cloakFeatureRenderer.renderFeature((PlayerExtension) entity, context, output, transform, displayContext, leftHanded, light);
			}
		}
	}
}
