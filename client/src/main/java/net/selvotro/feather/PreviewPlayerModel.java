package net.selvotro.feather;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_310;
import net.minecraft.class_742;

import org.jetbrains.annotations.Nullable;

/**
 * A player that exists only to be drawn in a preview: it stands at the origin, holds the rotations
 * it is given and has no game entity behind it. An emote preview overrides getCape and
 * renderModel to pose the model.
 */
public class PreviewPlayerModel extends CosmeticProfile {
    private final CloakAnimationState cloakData = new CloakAnimationState();
    @Nullable
    private final PlayerSkin skin;
    @Nullable
    private Boolean slimOverride;
    private boolean modelVisible = true;
    private float bodyRot;
    private float bodyRotO;
    private float headRot;
    private float headRotO;
    private float xRotO;
    private float xRot;
    private float yRot;

    /**
     * The signed-in player's profile, with cosmetics.
     */
    public PreviewPlayerModel() {
        this(MinecraftAccess.getGameProfile(class_310.method_1551()), true);
    }

    public PreviewPlayerModel(GameProfile profile, boolean useCosmetics) {
        super(profile, useCosmetics);
        this.skin = null;
    }

    /**
     * Drawn with the given skin instead of the one the profile would load.
     */
    public PreviewPlayerModel(PlayerSkin skin) {
        super(skin.getProfile(), false);
        this.skin = skin;
    }

    /**
     * The emote posing this preview, or null for the plain model.
     */
    @Nullable
    public EmotePlayback getCape() {
        return null;
    }

    /**
     * Poses the model for this frame; the plain preview keeps the model's reset pose.
     */
    public void renderModel(PlayerModelHolder model, float tickDelta) {
    }

    public boolean isRenderPlayerModel() {
        return this.modelVisible;
    }

    public void setModelVisible(boolean visible) {
        this.modelVisible = visible;
    }

    @Nullable
    public PlayerSkin getSkin() {
        return this.skin;
    }

    /**
     * Set once the profile's skin has loaded, from that skin's model.
     */
    public void setSlimOverride(boolean slim) {
        this.slimOverride = slim;
    }

    @Override
    public void updateState() {
    }

    @Override
    public CloakAnimationState feather$getRealisticCloakData() {
        return this.cloakData;
    }

    @Override
    public boolean feather$isPreview() {
        return true;
    }

    @Override
    public float feather$walkDist() {
        return 0.0F;
    }

    @Override
    public float feather$walkDistO() {
        return 0.0F;
    }

    @Override
    public float feather$bob() {
        return 0.0F;
    }

    @Override
    public float feather$oBob() {
        return 0.0F;
    }

    @Override
    public double feather$getZ() {
        return 0.0D;
    }

    @Override
    public double feather$getY() {
        return 0.0D;
    }

    @Override
    public double feather$getX() {
        return 0.0D;
    }

    @Override
    public double feather$zo() {
        return 0.0D;
    }

    @Override
    public double feather$yo() {
        return 0.0D;
    }

    @Override
    public double feather$xo() {
        return 0.0D;
    }

    @Override
    public double feather$zCloak() {
        return 0.0D;
    }

    @Override
    public double feather$zCloakO() {
        return 0.0D;
    }

    @Override
    public double feather$yCloak() {
        return 0.0D;
    }

    @Override
    public double feather$yCloakO() {
        return 0.0D;
    }

    @Override
    public double feather$xCloak() {
        return 0.0D;
    }

    @Override
    public double feather$xCloakO() {
        return 0.0D;
    }

    @Override
    public float feather$yBodyRot() {
        return this.bodyRot;
    }

    @Override
    public void feather$yBodyRot(float value) {
        this.bodyRot = value;
    }

    @Override
    public float feather$yBodyRotO() {
        return this.bodyRotO;
    }

    @Override
    public void feather$yBodyRotO(float value) {
        this.bodyRotO = value;
    }

    @Override
    public float feather$yHeadRot() {
        return this.headRot;
    }

    @Override
    public void feather$yHeadRot(float value) {
        this.headRot = value;
    }

    @Override
    public float feather$yHeadRotO() {
        return this.headRotO;
    }

    @Override
    public void feather$yHeadRotO(float value) {
        this.headRotO = value;
    }

    @Override
    public float feather$xRotO() {
        return this.xRotO;
    }

    @Override
    public void feather$xRotO(float value) {
        this.xRotO = value;
    }

    @Override
    public float feather$xRot() {
        return this.xRot;
    }

    @Override
    public void feather$xRot(float value) {
        this.xRot = value;
    }

    @Override
    public float feather$yRot() {
        return this.yRot;
    }

    @Override
    public void feather$yRot(float value) {
        this.yRot = value;
    }

    @Override
    public boolean feather$hasElytraOn() {
        return false;
    }

    @Override
    public boolean feather$isCrouching() {
        return false;
    }

    @Override
    public boolean feather$isInvisible() {
        return false;
    }

    /**
     * Always null: a preview has no game entity.
     */
    @Override
    public class_742 feather$getMinecraftPlayer() {
        return null;
    }

    /**
     * Wide arms until a loaded skin says otherwise.
     */
    @Override
    public boolean feather$isSlimSkin() {
        return this.slimOverride != null && this.slimOverride;
    }
}
