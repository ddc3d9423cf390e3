/*
 * Holds the state shared by preview renderers: an ordered list of layers drawn after the model,
 * and a per-UUID map of skin loading states. isReady starts a skin load the first time it sees a
 * player and reports whether that load has finished. getSkinTexture uses the loaded texture when
 * present and otherwise falls back to GameAccessUtil.getSkinTexture. create always returns a
 * PreviewPlayerRenderer.
 */
package net.selvotro.feather;

import com.google.common.collect.Lists;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_591;

public abstract class PreviewRenderer {
    protected final List<AnimatableLayer> layers = Lists.newArrayList();
    /**
     * Object2ObjectArrayMap finds keys by linear scan, so lookups slow down as more players are
     * previewed. Entries are only ever added here.
     */
    protected final Map<UUID, SkinState> states = new Object2ObjectArrayMap();
    protected final Vector3f2 frontDirection = new Vector3f2(0.0F, 0.0F, -1.0F);
    protected final Vector3f2 backDirection = new Vector3f2(0.0F, 0.0F, 1.0F);

    public static PreviewRenderer create() {
        return new PreviewPlayerRenderer();
    }

    /**
     * initModels is called before subclass constructors run, so implementations cannot rely on
     * their own field initializers. Layers are drawn in the order added: cosmetics, held item,
     * then the two cloak layers.
     */
    protected PreviewRenderer() {
        this.initModels();
        this.layers.add(new PreviewCosmeticsLayer());
        this.layers.add(new HeldItemLayer());
        CloakRenderLayer cloakLayer = new CloakRenderLayer();
        this.layers.add(cloakLayer);
        CloakRenderLayer2 cloakLayer2 = new CloakRenderLayer2();
        this.layers.add(cloakLayer2);
    }

    public boolean isReady(PreviewPlayer entity) {
        UUID uuid = entity.feather$getUUID();
        // The first call for a UUID stores a loading state, starts the load and returns false.
        // Later calls return false until the load callback clears loading.
        if (this.states.containsKey(uuid)) {
            return !this.states.get(uuid).loading;
        } else {
            this.states.put(uuid, new SkinState());
            this.loadSkin(entity);
            return false;
        }
    }

    public abstract void render(
        PreviewPlayer entity,
        int posX,
        int posY,
        float scale,
        float rotationX,
        float rotationY,
        float partialTicks,
        int packedLight,
        Vector3f2 offset
    );

    public abstract class_591 getModel(PreviewPlayer entity);

    protected class_2960 getSkinTexture(PreviewPlayer entity) {
        UUID uuid = entity.feather$getUUID();
        if (this.states.containsKey(uuid)) {
            SkinState state = this.states.get(uuid);
            // A known player whose texture has not arrived yet uses the same fallback as an
            // unknown UUID.
            return state.skinTexture != null ? state.skinTexture : GameAccessUtil.getSkinTexture(entity.getPlayerInfo());
        } else {
            return GameAccessUtil.getSkinTexture(entity.getPlayerInfo());
        }
    }

    protected abstract void initModels();

    protected abstract void loadSkin(PreviewPlayer entity);

    public static class Offsets {
        public static final Vector3f2 origin = new Vector3f2(0.0F, 0.0F, 0.0F);
        public static final Vector3f2 pivot = new Vector3f2(0.0F, 16.0F, 0.0F);
    }

    protected static class SkinState {
        public class_2960 skinTexture;
        public boolean loading = true;

        public SkinState() {
        }
    }
}
