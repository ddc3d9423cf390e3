/*
 * Loads a cosmetic's GeckoLib geometry, animation and meta JSON from one resolved directory in the
 * constructor, then builds walk, fly and swim handlers that read their states from the meta and
 * test the player with a predicate. When animations loaded, registerControllers adds one pausable
 * controller whose callback, selectAnimation, chooses fly, swim, walk or idle on each call.
 * applyBoneOverrides adds the meta's per-bone transforms and revertBoneOverrides subtracts the
 * same amounts, so they are meant to be called as a pair around a use of the bone.
 */
package net.selvotro.feather;

import java.nio.file.Path;

import net.selvotro.geckolib.geckolib.GeckoLibException;
import net.selvotro.geckolib.geckolib.cache.GeckoLibCache;
import net.selvotro.geckolib.geckolib.cache.object.GeoBone;
import net.selvotro.geckolib.geckolib.core.animatable.GeoAnimatable;
import net.selvotro.geckolib.geckolib.core.animatable.instance.AnimatableInstanceCache;
import net.selvotro.geckolib.geckolib.core.animation.AnimatableManager;
import net.selvotro.geckolib.geckolib.core.animation.AnimationController;
import net.selvotro.geckolib.geckolib.core.animation.AnimationState;
import net.selvotro.geckolib.geckolib.core.animation.RawAnimation;
import net.selvotro.geckolib.geckolib.core.object.PlayState;
import net.selvotro.geckolib.geckolib.util.GeckoLibUtil;
import net.minecraft.class_742;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public abstract class CosmeticsModelController implements CosmeticAnimatable {

  private static final Logger LOGGER = DevLog.getLogger("GeoCosmeticsModelController");

  protected static final String CONTROLLER_NAME = "controller";
  /**
   * Created during field initialisation with this, so the cache exists before the constructor body
   * runs.
   */
  private final AnimatableInstanceCache instanceCache = GeckoLibUtil.createInstanceCache(this);
  protected final CosmeticGeoModel modelInfo;
  private final RawAnimation idleAnimation;
  private final GeoCosmeticsAnimation walkHandler;
  private final GeoCosmeticsAnimation flyHandler;
  private final GeoCosmeticsAnimation swimHandler;

  @Nullable
  protected final PoseConfig meta;

  protected final boolean modelLoaded;
  protected final boolean hasAnimations;

  public CosmeticsModelController(CosmeticGeoModel modelInfo) {
    String modelSlugName = modelInfo.getModelSlug();
    // For a slug "halo" this gives "animation.halo.idle"; the idle animation is only played by
    // that name.
    String idleAnimationSlug = "animation." + modelSlugName + ".idle";

    LOGGER.info("Loading model for {}", modelSlugName);

    // All three files are read from this directory as <slug>.geo.json, <slug>.animation.json and
    // <slug>.meta.json.
    Path realModelPath = CosmeticsInitializer.resolvePath(modelInfo.getModelPath());

    this.modelLoaded = GeckoLibCache.loadGeo(
        modelSlugName,
        realModelPath.resolve(modelSlugName + ".geo.json")
    );

    if (!this.modelLoaded) {
      LOGGER.info("Unable to load model for {}", modelSlugName);
    }

    // When this is false, the handlers and idle animation stay null and no controller is
    // registered.
    this.hasAnimations = GeckoLibCache.loadAnimation(
        modelSlugName,
        realModelPath.resolve(modelSlugName + ".animation.json")
    );

    // The meta must be loaded into cosmeticCache before getMeta reads it from that cache below.
    CosmeticsInitializer.cosmeticCache.loadMeta(modelSlugName, realModelPath.resolve(modelSlugName + ".meta.json"), PoseConfig.class);

    PoseConfig meta = null;
    // On a GeckoLibException meta stays null; every later reader of this.meta checks for null.
    try {
      meta = (PoseConfig) modelInfo.getMeta(CosmeticsInitializer.cosmeticCache);
    } catch (GeckoLibException e) {
      if (FeatherFlags.isDebugMode()) {
        LOGGER.warn("[GeckoLib] Could not load metadata for {} (parent: {})", modelInfo.getModelSlug(), modelInfo.getModelSlug());
      }
    }

    this.meta = meta;
    this.modelInfo = modelInfo;

    if (this.hasAnimations) {
      this.idleAnimation = RawAnimation.begin()
          .thenPlay(idleAnimationSlug);
      // Each supplier reads this.meta when called, so a null meta or null states yields a null
      // state rather than an exception.
      this.walkHandler = GeoCosmeticsAnimation.create(modelInfo, this, this.meta,
          () -> ((this.meta != null && this.meta.states != null) ? this.meta.states.walk : null),
          modelSlugName,"walk",
          (player) -> {
            // Walking counts any nonzero value in either checked component; the comparison is
            // exact, so any small nonzero value also counts.
            return player.method_18798().field_1352 != 0 || player.method_18798().field_1350 != 0;
          },
          true
      );
      this.flyHandler = GeoCosmeticsAnimation.create(modelInfo, this, this.meta,
          () -> ((this.meta != null && this.meta.states != null) ? this.meta.states.fly : null),
          modelSlugName,"fly",
          (player) -> {
            return player.method_31549().field_7479;
          },
          true
      );
      this.swimHandler = GeoCosmeticsAnimation.create(modelInfo, this, this.meta,
          () -> ((this.meta != null && this.meta.states != null) ? this.meta.states.swim : null),
          modelSlugName,"swim",
          (player) -> {
            return player.method_5681() || player.method_5799();
          },
          true
      );
    } else {
      this.idleAnimation = null;
      this.walkHandler = null;
      this.flyHandler = null;
      this.swimHandler = null;
    }

    if(this.isReady()) {
      // Called only for its side effect; the result is discarded
      modelInfo.getBakedModel(modelInfo.getModelSlug());
    }
  }

  /**
   * Each matching override adds translate to the position and subtracts it from the pivot, then
   * adds rotate. With translate.x 2, posX 1 and pivotX 5, the bone ends at posX 3 and pivotX 3.
   */
  protected void applyBoneOverrides(GeoBone bone, class_742 ent) {
    if(this.meta == null || this.meta.transforms == null) return;
    for(BoneOverride boneOverride : this.meta.transforms) {
      if(boneOverride != null && boneOverride.appliesTo(ent)) {
        if(boneOverride.translate != null) {
          bone.setPosX(bone.getPosX() + boneOverride.translate.x);
          bone.setPosY(bone.getPosY() + boneOverride.translate.y);
          bone.setPosZ(bone.getPosZ() + boneOverride.translate.z);
          bone.setPivotX(bone.getPivotX() - boneOverride.translate.x);
          bone.setPivotY(bone.getPivotY() - boneOverride.translate.y);
          bone.setPivotZ(bone.getPivotZ() - boneOverride.translate.z);
        }
        if(boneOverride.rotate != null) {
          bone.setRotX(bone.getRotX() + boneOverride.rotate.x);
          bone.setRotY(bone.getRotY() + boneOverride.rotate.y);
          bone.setRotZ(bone.getRotZ() + boneOverride.rotate.z);
        }
      }
    }
  }

  /**
   * Undoes applyBoneOverrides step for step; with the example above posX 3 and pivotX 3 return to
   * 1 and 5. It needs the same entity so appliesTo selects the same overrides, or the offsets
   * build up on the bone.
   */
  protected void revertBoneOverrides(GeoBone bone, class_742 ent) {
    if(this.meta == null || this.meta.transforms == null) return;
    for(BoneOverride boneOverride : this.meta.transforms) {
      if(boneOverride != null && boneOverride.appliesTo(ent)) {
        if(boneOverride.translate != null) {
          bone.setPosX(bone.getPosX() - boneOverride.translate.x);
          bone.setPosY(bone.getPosY() - boneOverride.translate.y);
          bone.setPosZ(bone.getPosZ() - boneOverride.translate.z);
          bone.setPivotX(bone.getPivotX() + boneOverride.translate.x);
          bone.setPivotY(bone.getPivotY() + boneOverride.translate.y);
          bone.setPivotZ(bone.getPivotZ() + boneOverride.translate.z);
        }
        if(boneOverride.rotate != null) {
          bone.setRotX(bone.getRotX() - boneOverride.rotate.x);
          bone.setRotY(bone.getRotY() - boneOverride.rotate.y);
          bone.setRotZ(bone.getRotZ() - boneOverride.rotate.z);
        }
      }
    }
  }

  /**
   * Stays false until the first selectAnimation call, so the first animation starts with the
   * controller's initial transition length of 0 and later ones blend over 5 ticks.
   */
  private boolean transitionInitialized = false;

  private <E extends GeoAnimatable> PlayState selectAnimation(AnimationState<E> state) {
     if(this.transitionInitialized) {
      state.getController().setTransitionLength(5);
    } else {
      this.transitionInitialized = true;
    }

    if (state.getAnimatable() instanceof class_742) {
      class_742 ent = (class_742) state.getAnimatable();

      if (ent != null) {
        // Priority is fly, then swim, then walk, then idle; the else-if chain stops at the first
        // handler whose updateVisibility returns true, so later handlers are not checked that
        // call.
        if(this.flyHandler.updateVisibility(state.getController(), ent)) {
          this.flyHandler.playAnimation(state.getController());
        } else if(this.swimHandler.updateVisibility(state.getController(), ent)) {
          this.swimHandler.playAnimation(state.getController());
        } else if(this.walkHandler.updateVisibility(state.getController(), ent)) {
          this.walkHandler.playAnimation(state.getController());
        } else {
          state.getController().setAnimation(this.idleAnimation);
        }
      }
    } else {
      // Animatables that are not class_742 always get the idle animation.
      state.getController().setAnimation(this.idleAnimation);
    }
    return PlayState.CONTINUE;
  }

  @Override
  public void registerControllers(AnimatableManager.ControllerRegistrar animationData) {
    // selectAnimation dereferences the handlers, which are only non-null when animations loaded,
    // so this check also keeps it from running without them.
    if (!this.hasAnimations) {
      return;
    }
    animationData.add(new PausableAnimationController(this, CONTROLLER_NAME, 0, this::selectAnimation));
  }

  @Override
  public AnimatableInstanceCache getAnimatableInstanceCache() {
    return this.instanceCache;
  }

  @Override
  public boolean isReady() {
    return this.modelLoaded;
  }

  @Override
  public boolean hasAnimation() {
    return this.hasAnimations;
  }

  /**
   * While paused, adjustTick returns the tick unchanged instead of the value from
   * AnimationController's own adjustment.
   */
  protected static class PausableAnimationController extends AnimationController<GeoAnimatable> {
    private boolean paused = false;

    public PausableAnimationController(GeoAnimatable animatable, String name, int transitionLengthTicks, AnimationStateHandler<GeoAnimatable> animationHandler) {
      super(animatable, name, transitionLengthTicks, animationHandler);
    }

    @Override
    protected double adjustTick(double tick) {
      return this.paused ? tick : super.adjustTick(tick);
    }

    public void pause() {
      this.paused = true;
    }

    public void resume() {
      this.paused = false;
    }
  }
}
