// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.core.animation;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selvotro.geckolib.geckolib.core.animatable.GeoAnimatable;
import net.selvotro.geckolib.geckolib.core.animatable.model.CoreGeoBone;
import net.selvotro.geckolib.geckolib.core.keyframe.AnimationPoint;
import net.selvotro.geckolib.geckolib.core.keyframe.BoneAnimation;
import net.selvotro.geckolib.geckolib.core.keyframe.Keyframe;
import net.selvotro.geckolib.geckolib.core.keyframe.KeyframeStack;
import net.selvotro.geckolib.geckolib.core.object.PlayState;
import net.selvotro.geckolib.geckolib.core.state.BoneSnapshot;
import net.selvotro.geckolib.geckolib.model.GeoModel;
import net.selvotro.geckolib.shadowed.eliotlash.mclib.math.Constant;
import net.selvotro.geckolib.shadowed.eliotlash.mclib.math.IValue;
import net.selvotro.geckolib.shadowed.eliotlash.mclib.math.MathBuilder;

/**
 * Plays the animations its handler picks. Each evaluation asks the handler (which may call
 * {@link #setAnimation}); a new animation starts after blending from the current pose over the
 * transition length, then its keyframes are applied to the bones at the time since it started:
 * rotation added to the bone's rest rotation, position and scale set as given.
 */
public class AnimationController<T extends GeoAnimatable> {
    protected final T animatable;
    protected final String name;
    protected final AnimationStateHandler<T> stateHandler;
    protected int transitionLength;

    protected RawAnimation currentRawAnimation;
    protected QueuedAnimation currentAnimation;
    protected final Deque<QueuedAnimation> animationQueue = new ArrayDeque<>();
    protected State animationState = State.STOPPED;
    protected boolean needsAnimationReload;
    protected boolean shouldResetTick;
    protected double tickOffset;
    protected boolean animationFinished;
    private Map<String, BoneSnapshot> transitionFrom = new HashMap<>();

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public String getName() {
        return name;
    }

    public State getAnimationState() {
        return animationState;
    }

    public boolean hasAnimationFinished() {
        return animationFinished;
    }

    public void setTransitionLength(int ticks) {
        transitionLength = ticks;
    }

    /** Asks for an animation; the same one again changes nothing, null stops the controller. */
    public void setAnimation(RawAnimation rawAnimation) {
        if (rawAnimation == null || rawAnimation.getAnimationStages().isEmpty()) {
            stop();
            return;
        }
        if (needsAnimationReload || !rawAnimation.equals(currentRawAnimation)) {
            currentRawAnimation = rawAnimation;
            needsAnimationReload = true;
        }
    }

    /** Starts the current animation again from its beginning at the next evaluation. */
    public void forceAnimationReset() {
        needsAnimationReload = true;
    }

    public void stop() {
        animationState = State.STOPPED;
        currentAnimation = null;
        animationQueue.clear();
    }

    /** Ticks since the current animation (or transition) started. */
    protected double adjustTick(double tick) {
        if (shouldResetTick) {
            tickOffset = tick;
            shouldResetTick = false;
        }
        return Math.max(tick - tickOffset, 0);
    }

    /** One evaluation at the given tick, posing the bones of the model. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void process(GeoModel<?> model, AnimationState<?> state, Map<String, CoreGeoBone> bones,
                        Map<String, BoneSnapshot> snapshots, double tick) {
        AnimationState<T> ownState = (AnimationState<T>) state;
        ownState.withController(this);
        if (stateHandler.handle(ownState) == PlayState.STOP || currentRawAnimation == null) {
            stop();
            needsAnimationReload = currentRawAnimation != null;
            return;
        }
        if (needsAnimationReload) {
            needsAnimationReload = false;
            animationFinished = false;
            animationQueue.clear();
            for (RawAnimation.Stage stage : currentRawAnimation.getAnimationStages()) {
                Animation animation = ((GeoModel) model).getAnimation(animatable, stage.animationName());
                if (animation != null) {
                    Animation.LoopType loop = stage.loopType() == Animation.LoopType.DEFAULT ? animation.loopType() : stage.loopType();
                    animationQueue.add(new QueuedAnimation(animation, loop));
                }
            }
            boolean wasPlaying = currentAnimation != null && animationState != State.STOPPED;
            currentAnimation = animationQueue.poll();
            shouldResetTick = true;
            transitionFrom = new HashMap<>();
            snapshots.forEach((boneName, snapshot) -> transitionFrom.put(boneName, BoneSnapshot.copy(snapshot)));
            animationState = transitionLength > 0 && (wasPlaying || !snapshots.isEmpty()) ? State.TRANSITIONING : State.RUNNING;
        }
        if (currentAnimation == null || animationState == State.STOPPED) {
            return;
        }

        double time = adjustTick(tick);
        if (animationState == State.TRANSITIONING) {
            if (time < transitionLength) {
                blend(currentAnimation.animation(), bones, time / transitionLength);
                return;
            }
            animationState = State.RUNNING;
            shouldResetTick = true;
            time = adjustTick(tick);
        }

        double length = currentAnimation.animation().length();
        if (time >= length) {
            switch (currentAnimation.loopType()) {
                case LOOP -> time = length > 0 ? time % length : 0;
                case HOLD_ON_LAST_FRAME -> {
                    time = length;
                    animationFinished = true;
                }
                default -> {
                    QueuedAnimation next = animationQueue.poll();
                    if (next == null) {
                        apply(currentAnimation.animation(), bones, length);
                        animationFinished = true;
                        animationState = State.STOPPED;
                        return;
                    }
                    currentAnimation = next;
                    shouldResetTick = true;
                    time = adjustTick(tick);
                }
            }
        }
        apply(currentAnimation.animation(), bones, time);
    }

    private static void apply(Animation animation, Map<String, CoreGeoBone> bones, double time) {
        MathBuilder.setVariable("query.anim_time", time / 20);
        for (BoneAnimation boneAnimation : animation.boneAnimations()) {
            CoreGeoBone bone = bones.get(boneAnimation.boneName());
            if (bone == null) {
                continue;
            }
            BoneSnapshot rest = bone.getInitialSnapshot();
            double[] rotation = sample(boneAnimation.rotationKeyFrames(), time, true);
            double[] position = sample(boneAnimation.positionKeyFrames(), time, false);
            double[] scale = sample(boneAnimation.scaleKeyFrames(), time, false);
            if (!Double.isNaN(rotation[0])) bone.setRotX(rest.getRotX() + (float) rotation[0]);
            if (!Double.isNaN(rotation[1])) bone.setRotY(rest.getRotY() + (float) rotation[1]);
            if (!Double.isNaN(rotation[2])) bone.setRotZ(rest.getRotZ() + (float) rotation[2]);
            if (!Double.isNaN(position[0])) bone.setPosX((float) position[0]);
            if (!Double.isNaN(position[1])) bone.setPosY((float) position[1]);
            if (!Double.isNaN(position[2])) bone.setPosZ((float) position[2]);
            if (!Double.isNaN(scale[0])) bone.setScaleX((float) scale[0]);
            if (!Double.isNaN(scale[1])) bone.setScaleY((float) scale[1]);
            if (!Double.isNaN(scale[2])) bone.setScaleZ((float) scale[2]);
        }
    }

    /** Moves the animated channels from the pose held when the animation was asked for toward its first frame. */
    private void blend(Animation animation, Map<String, CoreGeoBone> bones, double progress) {
        MathBuilder.setVariable("query.anim_time", 0);
        float p = (float) progress;
        for (BoneAnimation boneAnimation : animation.boneAnimations()) {
            CoreGeoBone bone = bones.get(boneAnimation.boneName());
            if (bone == null) {
                continue;
            }
            BoneSnapshot rest = bone.getInitialSnapshot();
            BoneSnapshot from = transitionFrom.getOrDefault(bone.getName(), rest);
            double[] rotation = sample(boneAnimation.rotationKeyFrames(), 0, true);
            double[] position = sample(boneAnimation.positionKeyFrames(), 0, false);
            double[] scale = sample(boneAnimation.scaleKeyFrames(), 0, false);
            if (!Double.isNaN(rotation[0])) bone.setRotX(lerp(p, from.getRotX(), rest.getRotX() + (float) rotation[0]));
            if (!Double.isNaN(rotation[1])) bone.setRotY(lerp(p, from.getRotY(), rest.getRotY() + (float) rotation[1]));
            if (!Double.isNaN(rotation[2])) bone.setRotZ(lerp(p, from.getRotZ(), rest.getRotZ() + (float) rotation[2]));
            if (!Double.isNaN(position[0])) bone.setPosX(lerp(p, from.getOffsetX(), (float) position[0]));
            if (!Double.isNaN(position[1])) bone.setPosY(lerp(p, from.getOffsetY(), (float) position[1]));
            if (!Double.isNaN(position[2])) bone.setPosZ(lerp(p, from.getOffsetZ(), (float) position[2]));
            if (!Double.isNaN(scale[0])) bone.setScaleX(lerp(p, from.getScaleX(), (float) scale[0]));
            if (!Double.isNaN(scale[1])) bone.setScaleY(lerp(p, from.getScaleY(), (float) scale[1]));
            if (!Double.isNaN(scale[2])) bone.setScaleZ(lerp(p, from.getScaleZ(), (float) scale[2]));
        }
    }

    private static float lerp(float progress, float from, float to) {
        return from + (to - from) * progress;
    }

    /** The x, y and z values of a keyframe stack at a time; NaN where a channel has no keyframes. */
    private static double[] sample(KeyframeStack<Keyframe<IValue>> stack, double time, boolean rotation) {
        return new double[]{
                sample(stack.xKeyframes(), time, rotation ? 0 : -1),
                sample(stack.yKeyframes(), time, rotation ? 1 : -1),
                sample(stack.zKeyframes(), time, rotation ? 2 : -1)
        };
    }

    private static double sample(List<Keyframe<IValue>> keyframes, double time, int rotationAxis) {
        if (keyframes.isEmpty()) {
            return Double.NaN;
        }
        double start = 0;
        Keyframe<IValue> keyframe = keyframes.get(keyframes.size() - 1);
        double into = keyframe.length();
        for (Keyframe<IValue> candidate : keyframes) {
            if (time <= start + candidate.length()) {
                keyframe = candidate;
                into = time - start;
                break;
            }
            start += candidate.length();
        }
        double from = value(keyframe.startValue(), rotationAxis);
        double to = value(keyframe.endValue(), rotationAxis);
        return keyframe.easingType().apply(new AnimationPoint(keyframe, into, keyframe.length(), from, to));
    }

    /** Rotation expressions give degrees about the file's axes; constants were converted when loaded. */
    private static double value(IValue value, int rotationAxis) {
        double raw = value.get();
        if (rotationAxis < 0 || value instanceof Constant) {
            return raw;
        }
        return Math.toRadians(raw) * (rotationAxis < 2 ? -1 : 1);
    }

    /** An animation waiting to play and the loop type it plays with. */
    public record QueuedAnimation(Animation animation, Animation.LoopType loopType) {
    }

    public enum State {
        RUNNING, TRANSITIONING, PAUSED, STOPPED
    }

    /** Picks the animation for each evaluation. */
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
