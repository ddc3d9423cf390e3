/*
 * Draws player previews with a vanilla player model and loads each previewed player's skin
 * asynchronously, drawing nothing until a texture is known. Both shouldRender and renderBuffer go
 * through getSkinLocation. Its first call for a UUID stores a pending entry and starts loadSkin,
 * whose completion callback fills that entry in, possibly from another thread. Two shared models,
 * slim and default, are each built lazily once, and the part poses captured at build time are
 * restored before drawing.
 */
package net.selvotro.feather;

import com.mojang.authlib.GameProfile;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1071;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3879;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_4896;
import net.minecraft.class_5601;
import net.minecraft.class_5602;
import net.minecraft.class_5603;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_7833;
import net.minecraft.class_8685;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

@Singleton
public class PreviewPlayerBatcher extends CosmeticLayerRenderer {

    private static final FeatherAssert LOGGER = Assertions.forName("PreviewPlayerBatcherImpl");

    private final Lazy<PlayerModelHolder> defaultModelSupplier;
    private final Lazy<PlayerModelHolder> slimModelSupplier;
    /**
     * Keyed by model identity, this map holds the pose each part had when its model was built,
     * which resetPartPoses puts back.
     */
    private final Map<class_591, Map<class_630, class_5603>> partPosesByModel = new IdentityHashMap<>();

    /**
     * The skin callback reads this map when the future completes, which may be on another thread.
     * An entry whose loading flag is still true means a request is in flight. An entry is removed
     * only when its lookup fails or finds no skin, so a later frame requests it again.
     */
    protected final Map<UUID, SkinLoadingInfo> skinInfos = new ConcurrentHashMap<>();

    /**
     * Grows by the frame delta at the start of each frame and is never reset; it drives the idle
     * arm animation.
     */
    private float animationTime;

    @Inject
    public PreviewPlayerBatcher(CosmeticLayerRenderer2 cosmeticLayer) {
        super(cosmeticLayer);
        this.defaultModelSupplier = Lazy.of(() -> this.createModel(false));
        this.slimModelSupplier = Lazy.of(() -> this.createModel(true));

        // advance the idle animation clock every frame
        FrameRenderCallback.startEvent.register((FrameRenderCallback) () -> this.animationTime += MinecraftHelper.getFrameDelta());
    }

    @Override
    public boolean shouldRender(PreviewPlayerModel previewPlayer) {
        return this.getSkinLocation(previewPlayer) != null;
    }

    /**
     * Applies the preview's pose, a move to (x, y), a scale with z negated, a fixed 180-degree
     * turn, rotY and then negated rotX, an x/y flip, and a shift by the anchor in 32nds times 2.
     * For example, an anchor of (16, 32, 8) shifts by (1, 0, -0.5) on top of the fixed 0.5 in y.
     */
    @Override
    protected Matrix4f computeMatrix(PlayerPreview data) {
        Matrix4f result = new Matrix4f();
        float scale = data.scale;
        result.mul(data.getPose().pose());
        result.translate(data.x, data.y, 0);
        result.scale(scale, scale, -scale);
        result.rotate(class_7833.field_40718.rotationDegrees(180));
        Quaternionf rotationXP;
        rotationXP = class_7833.field_40714.rotationDegrees(data.rotY);
        result.rotate(rotationXP);
        rotationXP = class_7833.field_40716.rotationDegrees(-data.rotX);
        result.rotate(rotationXP);
        result.scale(-1.0f, -1.0f, 1.0f);
        Vector3f2 anchor = data.anchor;
        result.translate(0.0F, 0.5F, 0.0F);
        result.translate(anchor.x / 32f * 2, (anchor.y / 32f - 1) * 2, -anchor.z / 32f * 2);
        return result;
    }

    @Override
    protected void renderBuffer(BufferSource bufferSource, PlayerPreview data) {
        class_2960 skinLocation = this.getSkinLocation(data.getModel());
        // shouldRender gates on the same lookup, so this branch only reports the failure and draws
        // nothing.
        if (skinLocation == null) {
            LOGGER.fail("PreviewPlayerData should not be submitted until the skin is loaded");
            return;
        }

        PlayerModelHolder playerModel = this.createModel(data.getModel());
        PreviewPlayerModel player = data.getModel();
        if (player.isRenderPlayerModel()) {
            class_1921 renderType = playerModel.getPlayerModel().method_23500(skinLocation);
            // The slim and default models are shared across previews, so poses left by an earlier
            // preview are cleared first.
            this.resetPartPoses(playerModel.getPlayerModel());
            // A preview fitted to a radius that has a cape takes the cape's idle pose; otherwise
            // the player's own animation runs at the current partial tick.
            if (data.fitRadius > 0 && player.getCape() != null) {
                player.getCape().applyIdlePose(player, playerModel);
            } else {
                player.renderModel(playerModel, data.playerState.getPartialTicks());
            }

            class_4588 vertexConsumer = bufferSource.method_73477(renderType);
            int overlay = class_4608.field_21444;
            this.poseStack.method_34426();
            this.poseStack.method_34425((Matrix4f) data.getPose().pose());
            ((class_3879) playerModel.getPlayerModel()).method_62100(this.poseStack, vertexConsumer, data.playerState.getLightCoords(), overlay, -1);
        }
    }

    @Nullable
    protected class_2960 getSkinLocation(PreviewPlayerModel player) {
        UUID playerUUID = player.feather$getUUID();
        SkinLoadingInfo info = this.skinInfos.get(playerUUID);
        if (info == null) {
            this.skinInfos.put(playerUUID, new SkinLoadingInfo());
            this.loadSkin(player.gameProfile);
        } else if (!info.loading) {
            Boolean slim = info.slim;
            if (slim != null) {
                player.setSlimOverride(slim);
            }
        }

        PlayerSkin skin = player.getSkin();
        if (skin != null) {
            return skin.getTexture();
        } else if (info == null || info.loading) {
            return null;
        } else {
            return info.skinLocation;
        }
    }

    /**
     * Asks the game's skin manager for the profile's skin. On success, the callback fills in the
     * entry that getSkinLocation put before calling this. An error or an empty result removes the
     * entry instead.
     */
    protected void loadSkin(GameProfile profile) {
        class_1071 skinManager = class_310.method_1551().method_1582();
        UUID uuid = MinecraftAccess.getProfileId(profile);
        Consumer<class_8685> callback = playerSkin -> {
            SkinLoadingInfo loadingInfo = this.skinInfos.get(uuid);
            loadingInfo.skinLocation = playerSkin.comp_1626().comp_3627();
            loadingInfo.slim = playerSkin.comp_1629().method_15434().equals("slim");
            // The loading flag is cleared last, so a reader that sees it false also sees the
            // location and slim flag written above.
            loadingInfo.loading = false;
        };

        CompletableFuture<Optional<class_8685>> future = skinManager.method_52863(profile);
        future.whenComplete((optional, error) -> {
            if (error == null && optional != null && optional.isPresent()) {
                callback.accept(optional.get());
            } else {
                this.skinInfos.remove(uuid);
            }
        });
    }

    @Override
    protected PlayerModelHolder createModel(PreviewPlayerModel player) {
        return player.feather$isSlimSkin() ? this.slimModelSupplier.get() : this.defaultModelSupplier.get();
    }

    /**
     * Builds a new model from the renderer context's layer for the chosen shape and records the
     * pose of each part the root yields, for resetPartPoses to restore.
     */
    private PlayerModelHolder createModel(boolean isSlim) {
        class_310 mc = class_310.method_1551();
        class_5617.class_5618 context = ((ContextProvider) mc.method_1561()).feather$getContext();
        LOGGER.notNull(context, "context");

        class_5601 layer = isSlim ? class_5602.field_27581 : class_5602.field_27577;
        class_630 root = context.method_32167(layer);
        class_591 model = new class_591(root, isSlim);
        Map<class_630, class_5603> poses = new IdentityHashMap<>();
        root.method_32088().forEach(part -> poses.put(part, part.method_32084()));
        partPosesByModel.put(model, poses);

        return new PlayerModelHolder(model);
    }

    @Override
    protected void setupModel(PlayerModelHolder playerModelWrap) {
        this.resetPartPoses(playerModelWrap.getPlayerModel());
    }

    // puts every part back to its initial pose and scale, then applies the idle arm animation
    private void resetPartPoses(class_591 playerModel) {
        // This lookup depends on the model having come from createModel(boolean), because only
        // that method registers the model's poses.
        this.partPosesByModel.get(playerModel).forEach((part, pose) -> {
            part.method_32085(pose);
            part.field_37940 = 1.0f;
            part.field_37939 = 1.0f;
            part.field_37938 = 1.0f;
        });

        class_4896.method_32789(playerModel.field_3401, playerModel.field_27433, this.animationTime);
    }

    protected static class SkinLoadingInfo {
        /**
         * The fields are volatile because the future's callback writes them on whichever thread
         * completes it; slim stays null until a load succeeds.
         */
        public volatile class_2960 skinLocation;
        @Nullable
        public volatile Boolean slim;
        public volatile boolean loading = true;
    }
}
