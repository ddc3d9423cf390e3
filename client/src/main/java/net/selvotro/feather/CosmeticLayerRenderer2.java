/*
 * Collects a player's cosmetics and hands them to a scene collector as geometry to be drawn later.
 * renderCosmetics is the usual entry: it skips the shader shadow pass, resolves a collector, then
 * runs renderAll (cloak, armor trims, then the remaining cosmetic types) and finally the active
 * emote. The collector is either the static override, shared by every caller while it is set, or a
 * CosmeticSceneCollector. That wrapper sends GeoCubeGeometry to the world cube callback and all
 * other geometry to a collector created for the current render phase. renderCosmetic and
 * renderDescriptor draw a single cosmetic outside that full pass.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;
import gg.telvavio.renderer.matrix.FWorldPose;
import gg.telvavio.renderer.matrix.IMatrixScope;
import gg.telvavio.renderer.matrix.IWorldMatrixStack;
import gg.telvavio.renderer.matrix.IWorldPose;
import gg.telvavio.renderer.rendergraph.scene.IGeometryData;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;
import gg.telvavio.renderer.rendergraph.scene.ISceneData;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.selvotro.geckolib.geckolib.renderer.GeoCubeGeometry;
import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_804;
import net.minecraft.class_811;
import net.selvotro.feather.Cosmetic.CosmeticType;

import org.jetbrains.annotations.Nullable;

/**
 * Injected as a single instance; every collaborator arrives through the constructor and is only
 * read afterwards.
 */
@ProfileClass
@Singleton
public class CosmeticLayerRenderer2 implements Marker4 {

   private static final FeatherAssert LOGGER = Assertions.forName("CosmeticLayerImpl");
   /**
    * These textures are used only for the base pass of armor trims when the animatable is not a
    * class_742. The second equipment slot uses LEGGINGS_TEXTURE and every other slot shares
    * ARMOR_TEXTURE.
    */
   private static final class_2960 LEGGINGS_TEXTURE = Identifiers.minecraftId("textures/entity/equipment/humanoid_leggings/netherite.png");
   private static final class_2960 ARMOR_TEXTURE = Identifiers.minecraftId("textures/entity/equipment/humanoid/netherite.png");
   private final FrameExecutor frameExecutor;
   private final PhaseSceneQueue sceneStorage;
   private final TextureManager textureManager;
   private final CosmeticRenderManager cosmeticsRenderManager;
   private final ArmorTrimManager armorTrimsRenderManager;
   private final CosmeticModule cosmeticOptions;
   private final CosmeticsHandler cosmeticsHandler;
   /**
    * Static, so one override redirects the output of every instance. While it is non-null,
    * resolveCollector returns it and ignores both the render phase and the world callback.
    */
   @Nullable private static ISceneCollector overrideCollector;

   @Inject
   public CosmeticLayerRenderer2(
      FrameExecutor frameExecutor,
      PhaseSceneQueue sceneStorage,
      TextureManager textureManager,
      CosmeticRenderManager cosmeticsRenderManager,
      ArmorTrimManager armorTrimsRenderManager,
      CosmeticModule cosmeticOptions,
      CosmeticsHandler cosmeticsHandler
   ) {
      this.frameExecutor = frameExecutor;
      this.sceneStorage = sceneStorage;
      this.textureManager = textureManager;
      this.cosmeticsRenderManager = cosmeticsRenderManager;
      this.armorTrimsRenderManager = armorTrimsRenderManager;
      this.cosmeticOptions = cosmeticOptions;
      this.cosmeticsHandler = cosmeticsHandler;
   }

   @Nullable
   public static ISceneCollector getOverrideCollector() {
      return overrideCollector;
   }

   public static void setOverrideCollector(@Nullable ISceneCollector collector) {
      overrideCollector = collector;
   }

   /**
    * True when the handler lists at least one equipped cosmetic or there is an active emote; a
    * null list counts as none.
    */
   public boolean hasCosmetics(UUID playerId) {
      List<Cosmetic> cosmetics = this.cosmeticsHandler.getEquippedCosmetics(playerId);
      return (cosmetics != null && !cosmetics.isEmpty()) || this.cosmeticsHandler.getActiveEmote(playerId) != null;
   }

   /**
    * Returns null when the onlySelf option hides players other than field_1724, when no cloak is
    * assigned, or when the texture manager has marked that cloak as failed.
    */
   @Nullable
   public Cosmetic getCloak(class_1297 player) {
      if (this.cosmeticOptions.getConfig().onlySelf && player != class_310.method_1551().field_1724) {
         return null;
      }
      Cosmetic cloak = this.textureManager.getCosmetic(player.method_5667(), CosmeticType.CLOAKS);
      return cloak != null && !this.textureManager.hasFailed(cloak) ? cloak : null;
   }

   /**
    * Nothing is submitted during the shadow pass or when no collector can be resolved. The emote
    * is drawn after the regular cosmetics, through the same collector.
    */
   @ProfileMethod
   public void renderCosmetics(CubeRenderCallback minecraftWorldCollector, IWorldMatrixStack stack, AnimatablePlayerState playerState) {
      if (IrisCompat.IrisApiBridge.isRenderingShadowPass()) {
         return;
      }
      ISceneCollector collector = this.resolveCollector(minecraftWorldCollector);
      if (collector == null) {
         return;
      }
      this.renderAll(collector, stack, playerState);
      this.renderEmote(collector, stack, playerState, this.cosmeticsHandler.getActiveEmote(playerState.getPlayerUuid()));
   }

   /**
    * Draws the one cosmetic of the given type through its Geo renderer. It returns false with
    * nothing submitted at the first missing piece: shadow pass, no cosmetic, no loaded Geo
    * renderer, no texture or no collector. boneFilter and firstPerson are passed on to the
    * renderer and to the render state.
    */
   @ProfileMethod
   public boolean renderCosmetic(
      CosmeticType type,
      CubeRenderCallback minecraftWorldCollector,
      IWorldMatrixStack stack,
      PlayerAccessor player,
      int lightCoords,
      @Nullable String boneFilter,
      boolean firstPerson
   ) {
      if (IrisCompat.IrisApiBridge.isRenderingShadowPass()) {
         return false;
      }
      Cosmetic cosmetic = this.textureManager.getCosmetic(player, type);
      if (cosmetic == null) {
         return false;
      }
      CosmeticGeoRenderer geckoRenderer = getGeckoRenderer(cosmetic);
      if (geckoRenderer == null) {
         return false;
      }
      CosmeticPlacement descriptor = new CosmeticPlacement(cosmetic);
      AnimationAtlas sprite = this.textureManager.getTexture(descriptor);
      if (sprite == null) {
         return false;
      }
      ISceneCollector collector = this.resolveCollector(minecraftWorldCollector);
      if (collector == null) {
         return false;
      }
      GeoCosmeticRenderState state = createRenderState(geckoRenderer, sprite, firstPerson);
      // Partial ticks come from the global helper here, while the full pass takes them from the
      // player state.
      float partialTicks = MinecraftHelper.getTickDelta();
      geckoRenderer.renderWithRootBone(
         stack,
         collector,
         state,
         player,
         descriptor.getConfig(),
         lightCoords,
         partialTicks,
         boneFilter
      );
      return true;
   }

   /**
    * A null exclusion type never equals any enum constant, so no type is skipped.
    */
   public void renderAll(ISceneCollector sceneCollector, IWorldMatrixStack stack, AnimatablePlayerState playerState) {
      this.renderAllExcluding(sceneCollector, stack, playerState, (CosmeticType) null);
   }

   public void renderAllExcluding(
      ISceneCollector sceneCollector,
      IWorldMatrixStack stack,
      AnimatablePlayerState playerState,
      @Nullable CosmeticType excludeType
   ) {
      // Invisible players are skipped unless they are the preview player, so preview models still
      // show their cosmetics.
      if (!playerState.isVisible() && !playerState.isPreviewPlayer()) {
         return;
      }
      // Cloak, trims and the remaining types are drawn in this order, and each step applies its
      // own visibility checks.
      this.renderCloak(sceneCollector, stack, playerState, excludeType);
      this.renderArmorTrims(sceneCollector, stack, playerState, excludeType);
      this.renderOtherCosmetics(sceneCollector, stack, playerState, excludeType);
   }

   /**
    * Routes one explicit cosmetic by its icon type. Cloaks and shields take their own paths, trims
    * draw the player's assigned trim rather than the descriptor's, and everything else goes
    * through renderCosmeticDescriptor. Unlike renderAll, no visibility or onlySelf checks are made
    * here.
    */
   public void renderDescriptor(
      ISceneCollector sceneCollector,
      IWorldMatrixStack stack,
      AnimatablePlayerState playerState,
      CosmeticSettings cosmeticDescriptor
   ) {
      CosmeticType type = cosmeticDescriptor.cosmetic.getIcon();
      if (type == CosmeticType.CLOAKS) {
         submitCloak(sceneCollector, playerState, cosmeticDescriptor.toState(), currentPose(stack));
         return;
      }
      if (type == CosmeticType.SHIELDS) {
         this.renderShield(sceneCollector, stack, playerState, cosmeticDescriptor);
         return;
      }
      if (type == CosmeticType.TRIM) {
         this.renderArmorTrims(sceneCollector, stack, playerState, (CosmeticType) null);
         return;
      }
      this.renderCosmeticDescriptor(sceneCollector, stack, playerState, cosmeticDescriptor);
   }

   /**
    * Places a Geo shield model in the right hand. The right arm's part transform is applied if
    * there is one, then the model is turned and offset into the hand, and then the shield item's
    * display transform is applied before drawing.
    */
   private void renderShield(ISceneCollector sceneCollector, IWorldMatrixStack stack, AnimatablePlayerState playerState, CosmeticSettings cosmeticDescriptor) {
      CosmeticGeoRenderer geckoRenderer = getGeckoRenderer(cosmeticDescriptor.cosmetic);
      if (geckoRenderer == null) {
         return;
      }
      AnimationAtlas sprite = this.textureManager.getTexture(cosmeticDescriptor.toState());
      if (sprite == null) {
         return;
      }
      class_804 transform = this.getShieldTransform();
      if (transform == null) {
         return;
      }
      boolean isLeft = false;
      ElementTransform armState = playerState.getModelPartTransform(ModelAnchor.RIGHT_ARM);
      // The scope is closed in the finally block, so the stack is restored even if rendering
      // throws and later cosmetics see the caller's matrix.
      IWorldMatrixStack owned = stack; IMatrixScope scope = owned.pushScope(); try {
         if (armState != null) {
            armState.applyToStack(owned);
         }
         // A -90 rotation about X, a 180 rotation about Y, then a translation of 1/16, 2/16 and
         // -10/16 line the model up with the hand before the item transform is applied.
         owned.rotate((float)Math.toRadians(-90.0), 1.0F, 0.0F, 0.0F);
         owned.rotate((float)Math.toRadians(180.0), 0.0F, 1.0F, 0.0F);
         owned.translate(0.0625F, 0.125F, -0.625F);
         FirstPersonArmTransforms.applyItemTransform(owned, transform, false);
         GeoCosmeticRenderState state = createRenderState(geckoRenderer, sprite, false);
         geckoRenderer.renderWithRootBone(owned, sceneCollector, state, playerState.getPlayer(), cosmeticDescriptor.settings, playerState.getLightCoords(), playerState.getPartialTicks(), (String)null
         );
      } finally { if (Collections.singletonList(scope).get(0) != null) scope.close(); }
   }

   /**
    * Builds a default stack of class_1802.field_8255 and asks the item renderer, through the
    * ItemRendererAccess cast, for its class_811.field_4320 transform. Returns null when the stack
    * cannot be created.
    */
   @Nullable
   private class_804 getShieldTransform() {
      class_1799 itemStack = ItemUtil.createDefaultStack(class_1802.field_8255);
      if (itemStack == null) {
         return null;
      }
      ItemRendererAccess itemRenderer = (ItemRendererAccess) class_310.method_1551().method_65386();
      return itemRenderer.feather$getTransform(itemStack, class_811.field_4320, null, null, 0);
   }

   /**
    * Returns null for cosmetics drawn by the model manager, for renderers that are not
    * CosmeticGeoRenderer, and for Geo renderers whose geometry has not loaded yet.
    */
   @Nullable
   private CosmeticGeoRenderer getGeckoRenderer(Cosmetic cosmetic) {
      if (this.cosmeticsRenderManager.usesModelManagerRenderer(cosmetic)) {
         return null;
      }
      EmoteRenderer modelRenderer = this.cosmeticsRenderManager.getModelRenderer(cosmetic);
      if (modelRenderer instanceof CosmeticGeoRenderer geckoRenderer) {
         if (!modelRenderer.isGeoLoaded()) {
            return null;
         }
         return geckoRenderer;
      }
      return null;
   }

   /**
    * The override is checked first. Otherwise a collector is created for the resolved phase (none
    * if the phase resolves to null) and wrapped together with the world callback. Null is returned
    * only when neither exists, and callers then submit nothing.
    */
   @Nullable
   private ISceneCollector resolveCollector(CubeRenderCallback minecraftWorldCollector) {
      if (overrideCollector != null) {
         return overrideCollector;
      }
      RenderPhase phase = this.resolvePhase(this.frameExecutor.getLastPhase());
      ISceneCollector deferred = phase != null ? this.sceneStorage.createCollector(phase) : null;
      if (deferred == null && minecraftWorldCollector == null) {
         return null;
      }
      return new CosmeticSceneCollector(deferred, minecraftWorldCollector);
   }

   /**
    * Maps the executor's last phase to the phase where cosmetic geometry is queued. PiP inventory
    * rendering takes precedence, world phases queue after entities, and GUI phases queue at GUI
    * end. At frame start the world phase is used only when field_1687 is set. After frame or
    * composite end there is no target, and any other phase goes to LOGGER.failWithDefault with
    * GUI_END as the default.
    */
   private RenderPhase resolvePhase(RenderPhase currentRenderPhase) {
      if (PipRenderContext.isActive()) {
         return RenderPhase.GUI_INVENTORY_PLAYER_PIP;
      }
      if (currentRenderPhase.withinWorld()) {
         return RenderPhase.WORLD_AFTER_ENTITIES;
      }
      if (currentRenderPhase.withinGui()) {
         return RenderPhase.GUI_END;
      }
      if (currentRenderPhase == RenderPhase.FRAME_START) {
         return class_310.method_1551().field_1687 != null ? RenderPhase.WORLD_AFTER_ENTITIES : null;
      }
      if (currentRenderPhase == RenderPhase.FRAME_END || currentRenderPhase == RenderPhase.COMPOSITE_END) {
         return null;
      }
      return LOGGER.failWithDefault("Unknown phase {}", currentRenderPhase, RenderPhase.GUI_END);
   }

   /**
    * Skipped when cloaks are excluded. For non-preview players it is also skipped when onlySelf
    * hides others or when method_5767 is true. A state without a client player bypasses those two
    * checks.
    */
   private void renderCloak(
      ISceneCollector sceneCollector,
      IWorldMatrixStack stack,
      AnimatablePlayerState playerState,
      @Nullable CosmeticType excludeType
   ) {
      if (excludeType == CosmeticType.CLOAKS) {
         return;
      }
      if (!playerState.isPreviewPlayer()) {
         class_742 clientPlayer = playerState.getClientPlayer();
         if (clientPlayer != null) {
            if (this.cosmeticOptions.getConfig().onlySelf && clientPlayer != class_310.method_1551().field_1724) {
               return;
            }
            if (clientPlayer.method_5767()) {
               return;
            }
         }
      }
      Cosmetic cloakCosmetic = this.textureManager.getCosmetic(
         playerState.getPlayerUuid(),
         CosmeticType.CLOAKS
      );
      if (cloakCosmetic == null) {
         return;
      }
      CosmeticPlacement descriptor = new CosmeticPlacement(cloakCosmetic);
      submitCloak(sceneCollector, playerState, descriptor, currentPose(stack));
   }

   /**
    * Picks one of three cloak geometries. The elytra variant is chosen when that option is on and
    * the player has an elytra, and it is checked first so it takes precedence over realisticCloak.
    * Otherwise the realistic or the plain cloak is used, each built with the pose captured by
    * currentPose.
    */
   private void submitCloak(
      ISceneCollector sceneCollector,
      AnimatablePlayerState playerState,
      CosmeticPlacement descriptor,
      IWorldPose pose
   ) {
      if (this.cosmeticOptions.getConfig().elytraCloak && playerState.hasElytra()) {
         sceneCollector.submitGeometry(new PlayerGeometry(pose, playerState, descriptor));
         return;
      }
      if (this.cosmeticOptions.getConfig().realisticCloak) {
         sceneCollector.submitGeometry(new CosmeticGeometry2(pose, playerState, descriptor));
      } else {
         sceneCollector.submitGeometry(new PlayerGeometryData(pose, playerState, descriptor));
      }
   }

   /**
    * Applies the same exclusion and visibility checks as renderCloak. Inventory stacks at indices
    * 0 to 3 each gate one of the four renderArmorTrim calls, in order, and a slot is drawn only if
    * its stack is non-empty. Preview players and states without a client player get all four
    * slots.
    */
   private void renderArmorTrims(
      ISceneCollector sceneCollector,
      IWorldMatrixStack stack,
      AnimatablePlayerState playerState,
      @Nullable CosmeticType excludeType
   ) {
      if (excludeType == CosmeticType.TRIM) {
         return;
      }
      boolean isPreview = playerState.isPreviewPlayer();
      if (!isPreview) {
         class_742 clientPlayer = playerState.getClientPlayer();
         if (clientPlayer != null) {
            if (this.cosmeticOptions.getConfig().onlySelf && clientPlayer != class_310.method_1551().field_1724) {
               return;
            }
            if (clientPlayer.method_5767()) {
               return;
            }
         }
      }
      Cosmetic trim = this.textureManager.getCosmetic(
         playerState.getPlayerUuid(),
         CosmeticType.TRIM
      );
      if (trim == null) {
         return;
      }
      class_742 player = isPreview ? null : playerState.getClientPlayer();
      boolean feet = player == null || !MinecraftAccess.isStackEmpty(MinecraftAccess.getInventoryStack(player, 0));
      boolean legs = player == null || !MinecraftAccess.isStackEmpty(MinecraftAccess.getInventoryStack(player, 1));
      boolean chest = player == null || !MinecraftAccess.isStackEmpty(MinecraftAccess.getInventoryStack(player, 2));
      boolean head = player == null || !MinecraftAccess.isStackEmpty(MinecraftAccess.getInventoryStack(player, 3));
      if (feet) {
         this.renderArmorTrim(sceneCollector, stack, class_1304.field_6166, 1.0F, playerState, trim);
      }
      if (legs) {
         this.renderArmorTrim(sceneCollector, stack, class_1304.field_6172, 1.0F, playerState, trim);
      }
      // The last two slots are drawn scaled up (1.115 and 1.038) while the first two stay at 1.0;
      // renderArmorTrim applies the factor uniformly on all three axes.
      if (chest) {
         this.renderArmorTrim(sceneCollector, stack, class_1304.field_6174, 1.115F, playerState, trim);
      }
      if (head) {
         this.renderArmorTrim(sceneCollector, stack, class_1304.field_6169, 1.038F, playerState, trim);
      }
   }

   /**
    * Looks up or creates the Geo renderer for this trim and slot, then draws inside a pushed
    * matrix scaled by scale. Nothing is drawn when the trim texture is missing. When the
    * animatable is not a class_742, a base pass with the fixed armor texture is drawn first,
    * followed by the trim pass with its atlas texture.
    */
   private void renderArmorTrim(
      ISceneCollector sceneCollector,
      IWorldMatrixStack stack,
      class_1304 slot,
      float scale,
      AnimatablePlayerState playerState,
      Cosmetic trim
   ) {
      ArmorTrimManager.TrimSlotKey modelInfo = new ArmorTrimManager.TrimSlotKey(trim, slot);
      CosmeticGeoRenderer renderer = this.armorTrimsRenderManager.getOrCreate(modelInfo);
      CosmeticPlacement modelDescriptor = new CosmeticPlacement(modelInfo);
      AnimationAtlas sprite = this.textureManager.getTexture(modelDescriptor);
      if (sprite == null) {
         return;
      }
      PlayerAccessor animatable = playerState.getPlayer();
      class_742 clientPlayer = animatable instanceof class_742 ? (class_742)animatable : null;
      IWorldMatrixStack owned = stack;
      owned.pushMatrix();
      owned.scale(scale, scale, scale);
      if (clientPlayer == null) {
         class_2960 texture = slot == class_1304.field_6172 ? LEGGINGS_TEXTURE : ARMOR_TEXTURE;
         GeoCosmeticRenderState state = new GeoCosmeticRenderState(texture, false, false);
         renderer.renderPlayerCosmetic(owned, playerState, modelDescriptor.getConfig(), animatable, null, sceneCollector, state, playerState.getLightCoords(), playerState.getPartialTicks());
      }
      GeoCosmeticRenderState state = createRenderState(renderer, sprite, false);
      renderer.renderPlayerCosmetic(
         owned,
         playerState,
         modelDescriptor.getConfig(),
         animatable,
         clientPlayer,
         sceneCollector,
         state,
         playerState.getLightCoords(),
         playerState.getPartialTicks()
      );
      owned.popMatrix();
   }

   /**
    * Walks the cosmetic types in enum order. It skips custom-renderer types, the excluded type,
    * and, for non-preview players, any type whose shouldRender rejects the client player. Each
    * type with an assigned cosmetic is rendered through renderCosmeticDescriptor.
    */
   private void renderOtherCosmetics(
      ISceneCollector sceneCollector,
      IWorldMatrixStack stack,
      AnimatablePlayerState playerState,
      @Nullable CosmeticType excludeType
   ) {
      for (CosmeticType cosmeticType : CosmeticType.values()) {
         if (cosmeticType.isCustomRenderer() || cosmeticType == excludeType) {
            continue;
         }
         if (!playerState.isPreviewPlayer()) {
            class_742 clientPlayer = playerState.getClientPlayer();
            if (clientPlayer != null && !cosmeticType.shouldRender(clientPlayer)) {
               continue;
            }
         }
         Cosmetic cosmetic = this.textureManager.getCosmetic(
            playerState.getPlayerUuid(),
            cosmeticType
         );
         if (cosmetic == null) {
            continue;
         }
         CosmeticSettings descriptor = new CosmeticSettings(cosmetic);
         this.renderCosmeticDescriptor(sceneCollector, stack, playerState, descriptor);
      }
   }

   /**
    * Model-manager cosmetics are queued as CosmeticGeometry with the current pose. Other cosmetics
    * need both a model renderer and a texture, and if either is missing nothing is submitted.
    */
   private void renderCosmeticDescriptor(
      ISceneCollector sceneCollector,
      IWorldMatrixStack stack,
      AnimatablePlayerState playerState,
      CosmeticSettings cosmeticDescriptor
   ) {
      if (this.cosmeticsRenderManager.usesModelManagerRenderer(cosmeticDescriptor.cosmetic)) {
         sceneCollector.submitGeometry(new CosmeticGeometry(currentPose(stack), playerState, cosmeticDescriptor));
         return;
      }
      EmoteRenderer renderer = this.cosmeticsRenderManager.getModelRenderer(cosmeticDescriptor.cosmetic);
      if (renderer == null) {
         return;
      }
      AnimationAtlas sprite = this.textureManager.getTexture(cosmeticDescriptor.toState());
      if (sprite == null) {
         return;
      }
      this.renderWithSettings(sceneCollector, stack, playerState, renderer, sprite, cosmeticDescriptor.settings);
   }

   /**
    * Draws only when an emote exists, has cubes and the player is visible; unlike renderAll,
    * preview players get no exemption. The emote serves as its own renderer, and
    * FrameSelection.NONE is used for both the texture and the settings.
    */
   public void renderEmote(ISceneCollector sceneCollector, IWorldMatrixStack stack, AnimatablePlayerState playerState, @Nullable EmotePlayback emote) {
      if (emote == null || !emote.hasCubes() || !playerState.isVisible()) {
         return;
      }
      AnimationAtlas sprite = emote.getCosmeticModel().loadTexture(FrameSelection.NONE);
      if (sprite != null) {
         this.renderWithSettings(sceneCollector, stack, playerState, emote, sprite, FrameSelection.NONE);
      }
   }

   /**
    * The client-player argument is the animatable itself when it is a class_742 and null
    * otherwise; light and partial ticks come from the player state.
    */
   private void renderWithSettings(
      ISceneCollector sceneCollector,
      IWorldMatrixStack stack,
      AnimatablePlayerState playerState,
      EmoteRenderer renderer,
      AnimationAtlas sprite,
      FrameSelection settings
   ) {
      PlayerAccessor animatable = playerState.getPlayer();
      class_742 clientPlayer = animatable instanceof class_742 ? (class_742)animatable : null;
      GeoCosmeticRenderState state = createRenderState(renderer, sprite, false);
      renderer.renderPlayerCosmetic(stack, playerState, settings, animatable, clientPlayer, sceneCollector, state, playerState.getLightCoords(), playerState.getPartialTicks());
   }

   /**
    * Static lighting is on only when the renderer returns metadata with staticLighting set; a null
    * config means it is off.
    */
   private static GeoCosmeticRenderState createRenderState(
      EmoteRenderer modelRenderer,
      AnimationAtlas sprite,
      boolean firstPerson
   ) {
      CosmeticRenderMetadata meta = modelRenderer.getRenderConfig();
      return GeoCosmeticRenderState.fromAtlas(
         sprite,
         meta != null && meta.staticLighting,
         firstPerson
      );
   }

   /**
    * Wraps the top entry's pose and normal matrices in a new FWorldPose when called, for geometry
    * that is drawn later.
    */
   private static IWorldPose currentPose(IWorldMatrixStack stack) {
      IWorldPose live = stack.lastPose();
      return new FWorldPose(live.pose(), live.normal());
   }

   /**
    * Splits submissions between two optional targets. GeoCubeGeometry goes to the world cube
    * callback with a render type built from its texture, and all other geometry and scene data go
    * to the generic collector. A submission whose target is null is dropped.
    */
   static class CosmeticSceneCollector implements ISceneCollector {

      @Nullable private final ISceneCollector genericCollector;
      @Nullable private final CubeRenderCallback worldCollector;
      /**
       * Single-entry cache holding the render type for the most recent texture. It is rebuilt only
       * when the texture changes, so consecutive cubes that share a texture reuse one instance.
       */
      @Nullable private class_2960 lastTexture;
      @Nullable private class_1921 lastRenderType;

      CosmeticSceneCollector(@Nullable ISceneCollector genericSceneCollector, @Nullable CubeRenderCallback minecraftWorldCollector) {
         this.genericCollector = genericSceneCollector;
         this.worldCollector = minecraftWorldCollector;
      }

      @Override
      public void submit(ISceneData data) {
         if (this.genericCollector != null) {
            this.genericCollector.submit(data);
         }
      }

      @Override
      public void submitGeometry(IGeometryData data) {
         if (data instanceof GeoCubeGeometry) {
            if (this.worldCollector == null) {
               return;
            }
            GeoCubeGeometry geoCube = (GeoCubeGeometry)data;
            // The cast expects every Geo cube reaching this collector to carry a
            // GeoCosmeticRenderState.
            GeoCosmeticRenderState renderState = (GeoCosmeticRenderState)geoCube.getRenderState();
            this.worldCollector.renderCube(
               this.getRenderType(renderState.getTexture()),
               geoCube
            );
         } else if (this.genericCollector != null) {
            this.genericCollector.submitGeometry(data);
         }
      }

      private class_1921 getRenderType(class_2960 texture) {
         if (this.lastRenderType == null || !texture.equals(this.lastTexture)) {
            this.lastRenderType = class_12249.method_75994(texture);
            this.lastTexture = texture;
         }
         return this.lastRenderType;
      }
   }
}
