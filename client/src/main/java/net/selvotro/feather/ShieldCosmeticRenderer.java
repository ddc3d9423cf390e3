package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IMatrixScope;
import gg.telvavio.renderer.matrix.IWorldMatrixStack;
import net.selvotro.feather.Cosmetic.CosmeticType;
import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_10444;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_804;
import net.minecraft.class_811;

/**
 * Draws the shield cosmetic in place of a shield that a player holds.
 */
@Singleton
public class ShieldCosmeticRenderer {
    private static final FeatherAssert LOGGER = Assertions.forName("ShieldCosmeticRenderer");

    private final CosmeticLayerRenderer2 cosmeticRenderer;
    private final CosmeticModule cosmeticModule;

    @Inject
    ShieldCosmeticRenderer(CosmeticLayerRenderer2 cosmeticRenderer, CosmeticModule cosmeticModule) {
        this.cosmeticRenderer = cosmeticRenderer;
        this.cosmeticModule = cosmeticModule;
    }

    /**
     * Returns true only when the cosmetic was drawn, so the caller skips the vanilla shield. Every
     * other case returns false and the vanilla shield is drawn.
     */
    public boolean renderShield(IWorldMatrixStack stack, CubeRenderCallback collector, class_10444 renderState, int light) {
        // The render state is cast to ItemRenderAccess, so every class_10444 passed in must
        // implement that accessor.
        ItemRenderAccess access = (ItemRenderAccess) renderState;
        class_10444.class_10446[] layers = access.feather$layers();
        // Layer 0 supplies the item transform, so an empty layer array is rejected first.
        if (layers.length == 0) {
            return false;
        }
        class_804 transform = ((ItemRenderAccess.ItemTransformAccess) layers[0]).feather$getItemTransform();
        class_1799 itemStack = access.feather$getItemStack();
        class_811 displayContext = access.feather$displayContext();
        // The field_4317 display context is never handled here.
        if (displayContext == class_811.field_4317) {
            return false;
        }
        if (itemStack == null) {
            LOGGER.fail("Item stack theoretically should never be null. Something is wrong with the injector");
            return false;
        }
        if (!itemStack.method_31574(class_1802.field_8255)) {
            return false;
        }
        class_1297 entity = access.feather$getEntity();
        if (!(entity instanceof PlayerAccessor player)) {
            return false;
        }
        boolean firstPerson = displayContext.method_29998();
        // With the firstPerson setting off, first-person views keep the vanilla shield.
        if (firstPerson && !this.cosmeticModule.getConfig().firstPerson) {
            return false;
        }
        boolean leftHand = access.feather$isLeftHand();
        // The scope is closed in finally, so the stack is restored even if rendering throws.
        IMatrixScope scope = stack.pushScope();
        try {
            FirstPersonArmTransforms.applyItemTransform(stack, transform, leftHand);
            return this.cosmeticRenderer.renderCosmetic(CosmeticType.SHIELDS, collector, stack, player, light, null, firstPerson);
        } finally {
            scope.close();
        }
    }
}
