/*
 * Adapts cosmetics to the player model through geo models. isVisible and getRenderer answer per
 * cosmetic slug and cache their results in maps inherited from PlayerModelAdapter. Cloak cosmetics
 * are left out: isVisible reports them hidden and getRenderer returns null for them. renderArm
 * delegates to GeoArmRenderer, and renderItem draws one atlas frame from the CosmeticRenderer
 * passed in as the layer.
 */
package net.selvotro.feather;

import net.minecraft.class_1268;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FeatureFlag
public class GeoItemRenderer extends PlayerModelAdapter<CosmeticRenderer, CosmeticGeoModel> {

    private final ServiceFactory<CosmeticModelFile> geoModelStore = ServiceFactory.get(CosmeticModelFile.class);

    @Override
    public boolean isVisible(Cosmetic cosmetic) {
        // A null cosmetic returns false without being cached.
        if (cosmetic == null) return false;
        
        // A cached answer, true or false, is returned without checking the file again, so the
        // first result for a slug stands while the map holds it.
        if (this.visibilityByName.containsKey(cosmetic.getSlug())) {
            boolean cached = this.visibilityByName.get(cosmetic.getSlug());
            return cached;
        }
        
        if (cosmetic.getIcon() == Cosmetic.CosmeticType.CLOAKS) {
            visibilityByName.put(cosmetic.getSlug(), false);
            return false;
        }
        
        // The model name wins over the slug: a cosmetic with slug "x" and no model checks for
        // "x.geo.json" in the directory resolvePath gives for its type.
        String fileName = cosmetic.getModel() != null ? cosmetic.getModel() : cosmetic.getSlug();
        boolean exists = CosmeticsInitializer.resolvePath(cosmetic.getIcon()).resolve(fileName + ".geo.json").toFile().exists();
        
        visibilityByName.put(cosmetic.getSlug(), exists);
        return exists;
    }

    @Override
    @Nullable
    public CosmeticRenderer getRenderer(Cosmetic cosmetic) {
        if (cosmetic.getIcon() == Cosmetic.CosmeticType.CLOAKS) return null;
        
        // One renderer is created per slug and reused on every later call.
        return this.renderersByName.computeIfAbsent(cosmetic.getSlug(), slug -> new CosmeticRenderer(cosmetic));
    }

    @Override
    @MethodMarker
    public boolean renderArm(class_742 player, PlayerLayer layer, float f, int i, class_4587 matrixStack, class_4597 vertexConsumerProvider, class_1268 hand, float g, float h, boolean bl) {
        // The layer must be a CosmeticRenderer and the provider a class_4597.class_4598, or the
        // casts throw.
        return GeoArmRenderer.renderArm((CosmeticRenderer) layer, player, f, i, matrixStack, (class_4597.class_4598) vertexConsumerProvider, hand, g, h, bl);
    }

    @Override
    @MethodMarker
    public boolean renderItem(PlayerLayer layer, PlayerCloakAccess trans, class_4587 matrixStack, class_804 transformation, @NotNull class_4597 vertexConsumerProvider, class_811 renderMode, boolean bl, int light, @Nullable TextureKey texture) {
        CosmeticRenderer renderer = ((CosmeticRenderer) layer);
        // A null texture falls back to the atlas stored for FrameIndices.EMPTY; a missing atlas
        // returns false before the stack is touched.
        FrameIndices frames = texture != null ? texture.frameIndices : FrameIndices.EMPTY;
        AnimationAtlas atlas = renderer.atlases.get(frames);
        if (atlas == null) return false;

        matrixStack.method_22903();
        transformation.method_23075(bl, matrixStack.method_23760());
        // After transformation applies its matrix for bl, these two calls add the fixed values
        // (-1, 1, -1) and (0, -0.635, 0); method_22909 then closes the entry opened above.
        matrixStack.method_22905(-1.0f, 1.0f, -1.0f);
        matrixStack.method_22904(0.0, -0.635, 0.0);
        
        renderer.renderAtlasFrame(trans, atlas, matrixStack, vertexConsumerProvider, 0.0f, 0.0f, light);
        matrixStack.method_22909();
        return true;
    }

    private boolean isFirstPersonHand(class_811 mode) {
        return mode == class_811.field_4321 || mode == class_811.field_4322;
    }

}
