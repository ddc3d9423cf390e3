/*
 * Drives one scene node's animated property values from two sources. Transitions start in
 * onPropertyChanged when a watched property's own value moves away from its recorded baseline.
 * Keyframe animations become one PropertyAnimator track per animated property. Both kinds share
 * the tracks list, with keyframe tracks first and transition tracks after. On each pass, advance
 * writes to the host the value of the latest track that has one for each property. Nothing
 * animates until start runs; before that, property changes only refresh the cached spec and
 * animation lists, and stop drops every track and its applied value.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Runs the transitions and keyframe animations of a single element.
 */
public final class AnimationController2 {

    /**
     * Shared value written to WILL_CHANGE while any unfinished track targets a sealed property.
     */
    private static final Optional<Boolean> ALWAYS_TRUE = Optional.of(true);

    private final SceneNode host;
    /**
     * Ordered by priority: for a property with several tracks, the latest one holding a current
     * value wins in advance, so transition tracks, kept after all keyframe tracks, override
     * animations.
     */
    private final ArrayList<PropertyAnimator> tracks = new ArrayList<>();
    /**
     * Last own value seen per watched property id; an id missing here means the property is not
     * watched yet, so its first change only records a baseline and starts no transition.
     */
    private final Int2ObjectOpenHashMap<Optional<?>> baseValues = new Int2ObjectOpenHashMap<>();

    private List<TransitionSpec> specs = Collections.emptyList();
    private List<KeyframeAnimation> animations = Collections.emptyList();
    /**
     * Non-null exactly between start and stop, and checked by most entry points as the started
     * flag.
     */
    @Nullable
    private AnimationScheduler clock;
    /**
     * Mirrors whether this controller has set WILL_CHANGE on the host, so syncActiveFlag writes
     * only when the state changes.
     */
    private boolean activeFlag;
    /**
     * When set, update stops registering with the scheduler; tracks still advance whenever advance
     * runs.
     */
    boolean paused;

    public AnimationController2(SceneNode owner) {
        host = owner;
    }

    public int getTrackCount() {
        return tracks.size();
    }

    public void start(AnimationScheduler scheduler) {
        // A second start while running is ignored, so the first scheduler stays in use.
        if (clock != null) return;

        clock = scheduler;
        specs = host.getOptional(SceneNode.TRANSITION).orElse(Collections.emptyList());
        // Baselines must exist before changes arrive, otherwise the first change of each property
        // would only set a baseline instead of transitioning.
        collectPropertyIds();
        animations = host.getOptional(SceneNode.ANIMATION).orElse(Collections.emptyList());

        long now = scheduler.currentTime();
        for (KeyframeAnimation animation : animations) {
            addAnimationTracks(animation, now);
        }
        // Applies initial keyframe values at once and registers with the scheduler if anything is
        // still running.
        update(now);
    }

    public void stop() {
        AnimationScheduler scheduler = clock;
        if (scheduler == null) return;

        scheduler.remove(this);
        clock = null;
        baseValues.clear();
        while (!tracks.isEmpty()) removeTrack(tracks.size() - 1);
        syncActiveFlag();
    }

    /**
     * Advances every track to now and returns true while any track is unfinished.
     */
    boolean tick(long now) {
        advance(now);
        return hasUnfinished();
    }

    public void onPropertyChanged(PropertyKey<?> property) {
        if (property == SceneNode.TRANSITION) {
            specs = host.getOptional(SceneNode.TRANSITION).orElse(Collections.emptyList());
            // Baselines are rebuilt against the new spec list; while stopped they stay empty until
            // start collects them.
            baseValues.clear();
            if (clock != null) collectPropertyIds();
            return;
        }
        if (property == SceneNode.ANIMATION) {
            onAnimationsChanged();
            return;
        }
        if (clock == null) return;
        if (specs.isEmpty()) return;
        TransitionSpec spec = findSpec(property);
        if (spec == null) return;

        Optional<?> newBase = host.getOwnValue(property);
        Optional<?> oldBase = baseValues.put(property.getId(), newBase);
        // No previous baseline means the property was not watched; the put above records one and
        // nothing animates.
        if (oldBase == null) return;
        // Equal old and new values need no transition.
        if (Interpolator.sameValue(oldBase.orElse(null), newBase.orElse(null))) return;
        startTrack(property, spec, oldBase, newBase);
    }

    // ===== Transition management =====

    @Nullable
    private TransitionSpec findSpec(PropertyKey<?> property) {
        // Scans from the end so a later spec overrides an earlier one; a spec with a null property
        // matches every property.
        for (int ind = specs.size() - 1; ind >= 0; ind--) {
            TransitionSpec spec = specs.get(ind);
            if (spec.getProperty() == null || spec.getProperty() == property) return spec;
        }
        return null;
    }

    private void collectPropertyIds() {
        for (TransitionSpec spec : specs) {
            if (spec.getProperty() != null) trackProperty(spec.getProperty().getId());
            else {
                for (ValueFrame frame : host.getValueStore().getFrames()) {
                    IntIterator ids = frame.getPropertyIds().iterator();
                    while (ids.hasNext()) trackProperty(ids.nextInt());
                }
                IntIterator ids = host.getValueStore().getAllValues().keySet().iterator();
                while (ids.hasNext()) trackProperty(ids.nextInt());
            }
        }
    }

    private void trackProperty(int propertyId) {
        // Existing baselines are kept, so collecting again does not reset values already observed.
        if (baseValues.containsKey(propertyId)) return;
        PropertyKey<?> property = PropertyRegistry.getInstance().get(propertyId);
        if (property != null) baseValues.put(propertyId, host.getOwnValue(property));
    }

    private void startTrack(PropertyKey<?> property, TransitionSpec spec, Optional<?> oldBase, Optional<?> newBase) {
        AnimationScheduler scheduler = clock;
        if (scheduler == null) return;

        long now = scheduler.currentTime();
        int runningIndex = indexOfTrack(property);
        PropertyAnimator running = runningIndex < 0 ? null : tracks.get(runningIndex);

        // A transition to or from an unset value is not animated; any running transition for the
        // property is dropped instead.
        if (!oldBase.isPresent() || !newBase.isPresent()) {
            cancelTrack(runningIndex);
            return;
        }

        Object from = oldBase.get();
        Object to = newBase.get();
        float factor = 1.0f;
        boolean reversing = false;

        if (running != null) {
            // Brings the running track to now so its current value and eased progress are fresh
            // before they are read.
            running.update(now);
            // Start from the value the running track currently shows.
            if (running.currentValue != null && running.currentValue.isPresent()) from = running.currentValue.get();
            // Going back to the value the running transition started from is a reversal, which
            // takes only the share of the duration already covered. Example: speed 1 and eased
            // progress 0.3 give factor 0.3; reversing that at speed 0.3 and eased progress 0.5
            // gives 0.5*0.3 + 1 - 0.3 = 0.85.
            if (Interpolator.sameValue(to, running.lastValue)) {
                reversing = true;
                float progress = running.computeEasedProgress(now) * running.speed + 1.0f - running.speed;
                factor = Math.max(0.0f, Math.min(1.0f, progress));
            }
        }

        // Duration is clamped at zero and scaled; only a negative delay is scaled, so a positive
        // delay keeps its full length.
        float duration = Math.max(0.0f, spec.getDurationSec()) * factor;
        float delay = spec.getDelaySec() < 0.0f ? spec.getDelaySec() * factor : spec.getDelaySec();
        // When scaled duration plus delay is zero or less, or the values cannot be interpolated,
        // no transition is made and any running one is dropped.
        if (duration + delay <= 0.0f || !Interpolator.canInterpolate(from, to)) {
            cancelTrack(runningIndex);
            return;
        }

        // Effectively final copy for the lambda, since from may have been reassigned above.
        Object start = from;
        Easing2 easing = spec.getEasing();
        PropertyAnimator track = new PropertyAnimator(host, property,
            progress -> interpolate(start, to, easing.ease(progress)),
            null, easing, duration, delay, 1.0f, PlayMode.NORMAL, FillMode.BACKWARDS, now);
        // Target kept so a later reversal can restore it as its lastValue.
        track.lastResult = to;
        // Remember where this transition came from so a change back to it counts as a reversal.
        track.lastValue = reversing && running.lastResult != null ? running.lastResult : start;
        // A reversal runs at the scaled rate, which feeds the next reversal's progress formula.
        track.speed = reversing ? factor : 1.0f;

        // Replacing in place keeps the transition at its position after all keyframe tracks.
        if (running != null) tracks.set(runningIndex, track);
        else tracks.add(track);
        update(now);
    }

    private int indexOfTrack(PropertyKey<?> property) {
        for (int ind = 0; ind < tracks.size(); ind++) {
            PropertyAnimator track = tracks.get(ind);
            // Only transition tracks, which have no source animation, can match.
            if (track.source == null && track.property == property) return ind;
        }
        return -1;
    }

    private void cancelTrack(int index) {
        if (index >= 0) removeTrack(index);
    }

    // ===== Keyframe wiring =====

    private void onAnimationsChanged() {
        List<KeyframeAnimation> previous = animations;
        List<KeyframeAnimation> next = host.getOptional(SceneNode.ANIMATION).orElse(Collections.emptyList());
        animations = next;
        AnimationScheduler scheduler = clock;
        if (scheduler == null) return;

        // Drop tracks whose animation is no longer in the list.
        for (int ind = tracks.size() - 1; ind >= 0; ind--) {
            if (ind >= tracks.size()) continue;
            KeyframeAnimation source = tracks.get(ind).source;
            // Membership uses contains, so an animation equal to one still listed keeps its
            // tracks.
            if (source != null && !next.contains(source)) removeTrack(ind);
        }

        long now = scheduler.currentTime();
        for (KeyframeAnimation animation : next) {
            // Animations already present keep their running tracks instead of restarting.
            if (previous.contains(animation)) continue;
            addAnimationTracks(animation, now);
        }
        update(now);
    }

    private void addAnimationTracks(KeyframeAnimation animation, long now) {
        // Copied before sorting so the animation's own list keeps its order; the sort is stable,
        // so keyframes with equal offsets stay in declared order.
        List<KeyFrame> keyframes = new ArrayList<>(animation.getKeyframes());
        keyframes.sort((a, b) -> Float.compare(a.getOffset(), b.getOffset()));
        Set<PropertyKey<?>> properties = new LinkedHashSet<>();
        // LinkedHashSet keeps first-seen property order and yields one track per property.
        for (KeyFrame keyframe : keyframes) properties.addAll(keyframe.getValues().keySet());

        // New keyframe tracks go after existing keyframe tracks and before every transition track,
        // so transitions keep priority.
        int insertAt = findInsertIndex();
        for (PropertyKey<?> property : properties) {
            KeyframeStops stops = KeyframeStops.create(keyframes, property, animation.getEasing(),
                                                       host.getOwnValue(property));
            // No keyframe of this animation sets the property.
            if (stops == null) continue;
            PropertyAnimator track = new PropertyAnimator(host, property, stops::sample,
                animation, null, animation.getDurationSec(), animation.getDelaySec(),
                animation.getIterationCount(), animation.getDirection(), animation.getFillMode(), now);
            tracks.add(insertAt++, track);
        }
    }

    private int findInsertIndex() {
        for (int ind = 0; ind < tracks.size(); ind++) {
            if (tracks.get(ind).source == null) return ind;
        }
        return tracks.size();
    }

    // ===== Interpolation =====

    static final class KeyframeStops {

        /**
         * Parallel arrays, one entry per stop, sorted by offset from 0 to 1; easings[i] shapes the
         * segment that starts at stop i.
         */
        private final float[] offsets;
        private final Object[] values;
        private final Easing2[] easings;

        private KeyframeStops(float[] offsets, Object[] values, Easing2[] easings) {
            this.offsets = offsets;
            this.values = values;
            this.easings = easings;
        }

        @Nullable
        static KeyframeStops create(List<KeyFrame> sorted, PropertyKey<?> property,
                                    Easing2 defaultEasing, Optional<?> base) {
            List<Float> offsets = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            List<Easing2> easings = new ArrayList<>();
            for (KeyFrame keyframe : sorted) {
                Object value = keyframe.getValues().get(property);
                if (value == null) continue;
                // Offsets are clamped into the range 0 to 1.
                offsets.add(Math.max(0.0f, Math.min(1.0f, keyframe.getOffset())));
                values.add(value);
                easings.add(keyframe.getEasing() != null ? keyframe.getEasing() : defaultEasing);
            }
            if (values.isEmpty()) return null;
            // Missing end stops take the host's own value, or the nearest keyframe value when it
            // has none. Example: one keyframe at 0.5 with value 10 and own value 0 gives stops (0,
            // 0), (0.5, 10), (1, 0).
            if (offsets.get(0) > 0.0f) {
                offsets.add(0, 0.0f);
                values.add(0, base.isPresent() ? base.get() : values.get(0));
                easings.add(0, defaultEasing);
            }
            if (offsets.get(offsets.size() - 1) < 1.0f) {
                offsets.add(1.0f);
                values.add(base.isPresent() ? base.get() : values.get(values.size() - 1));
                easings.add(defaultEasing);
            }
            float[] offsetArray = new float[offsets.size()];
            for (int ind = 0; ind < offsetArray.length; ind++) offsetArray[ind] = offsets.get(ind);
            return new KeyframeStops(offsetArray, values.toArray(), easings.toArray(new Easing2[0]));
        }

        Object sample(float progress) {
            int last = offsets.length - 1;
            if (progress <= offsets[0]) return values[0];
            if (progress >= offsets[last]) return values[last];

            int segment = 0;
            while (segment < last - 1 && progress >= offsets[segment + 1]) segment++;
            float length = offsets[segment + 1] - offsets[segment];
            // Stops sharing an offset form an empty segment that jumps straight to the later
            // value.
            if (length <= 0.0f) return values[segment + 1];
            float eased = easings[segment].ease((progress - offsets[segment]) / length);
            return interpolate(values[segment], values[segment + 1], eased);
        }
    }

    static Object interpolate(Object from, Object to, float eased) {
        Object value = Interpolator.interpolate(from, to, eased);
        if (value != null) return value;
        // Values Interpolator cannot blend switch from one to the other halfway through the eased
        // progress.
        return eased < 0.5f ? from : to;
    }

    // ===== Update tick =====

    private boolean hasUnfinished() {
        for (int ind = 0; ind < tracks.size(); ind++) {
            if (!tracks.get(ind).finished) return true;
        }
        return false;
    }

    private void update(long now) {
        advance(now);
        // Register with the scheduler while any track is still running.
        AnimationScheduler scheduler = clock;
        if (scheduler != null && !paused && hasUnfinished()) {
            scheduler.add(this);
            host.markDirtyIfNeeded();
        }
    }

    private void advance(long now) {
        // First pass: move every unfinished track to now.
        for (int ind = 0; ind < tracks.size(); ind++) {
            PropertyAnimator track = tracks.get(ind);
            if (!track.finished) track.update(now);
        }

        for (int ind = 0; ind < tracks.size(); ind++) {
            @SuppressWarnings("unchecked") PropertyKey<Object> property =
                tracks.get(ind).property;
            // Second pass: each property is handled once, at its last track, so the
            // latest-positioned value wins.
            if (hasLaterTrack(ind, property)) continue;
            // Searches backwards for the nearest track with a current value; when none has one,
            // the host's animated value is cleared.
            Optional<?> winner = findLatestValue(ind, property);
            if (winner != null) applyValue(property, winner);
            else if (host.hasAnimation(property)) host.clearAnimation(property);
        }

        // Third pass: drop finished tracks that leave no value; finished tracks still holding a
        // value stay so it remains applied.
        for (int ind = tracks.size() - 1; ind >= 0; ind--) {
            if (ind >= tracks.size()) continue;
            PropertyAnimator track = tracks.get(ind);
            if (track.finished && track.currentValue == null) tracks.remove(ind);
        }
        syncActiveFlag();
    }

    private void syncActiveFlag() {
        boolean needed = false;
        for (int ind = 0; ind < tracks.size() && !needed; ind++) {
            PropertyAnimator track = tracks.get(ind);
            // Only unfinished tracks on sealed properties need WILL_CHANGE.
            needed = !track.finished && track.property.isSealed();
        }
        // Writes to the host only when the needed state changes.
        if (needed == activeFlag) return;
        activeFlag = needed;
        if (needed) host.setCoercedValue(SceneNode.WILL_CHANGE, ALWAYS_TRUE);
        else host.clearAnimation(SceneNode.WILL_CHANGE);
    }

    private boolean hasLaterTrack(int index, PropertyKey<?> property) {
        for (int ind = index + 1; ind < tracks.size(); ind++) {
            if (tracks.get(ind).property == property) return true;
        }
        return false;
    }

    @Nullable
    private Optional<?> findLatestValue(int last, PropertyKey<?> property) {
        for (int ind = last; ind >= 0; ind--) {
            PropertyAnimator track = tracks.get(ind);
            if (track.property == property && track.currentValue != null) return track.currentValue;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void applyValue(PropertyKey<Object> property, Optional<?> value) {
        host.setCoercedValue(property, (Optional<Object>) value);
    }

    private void removeTrack(int index) {
        @SuppressWarnings("unchecked") PropertyKey<Object> property =
            tracks.remove(index).property;
        // The host's animated value is cleared only when no remaining track targets the same
        // property, so another track's value is not lost.
        for (int ind = 0; ind < tracks.size(); ind++) {
            if (tracks.get(ind).property == property) return;
        }
        if (host.hasAnimation(property)) host.clearAnimation(property);
    }
}
