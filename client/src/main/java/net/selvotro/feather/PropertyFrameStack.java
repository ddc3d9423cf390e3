/*
 * Keeps an ordered list of ValueFrames and resolves each property to the value from the first
 * active frame that holds it. Frames are ordered by descending sort order, with ties ordered by
 * expiry. A version counter rises on every change, and a lazily rebuilt set of property ids speeds
 * up lookups of properties that no frame holds. beginBatch and endBatch defer the frame and
 * property listeners, and removed frames' property ids are collected until the outermost batch
 * ends.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectArrayMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.IntConsumer;

import org.jetbrains.annotations.Nullable;

public class PropertyFrameStack {

  private final Int2ObjectMap<PrioritySlots<?>> propertyValues;
  private final List<ValueFrame> frames;
  private final FrameListener frameActivationListener;
  private final PropertyListener propertyChangeListener;
  @Nullable
  private final IntConsumer changeListener;


  private int batchDepth = 0;
  /**
   * Incremented on every markChanged and clearFrames, so callers can compare it against a value
   * they saved earlier to detect changes.
   */
  private int version;


  /**
   * After a rebuild, holds the union of property ids across all frames; it is only valid while
   * needsRecompute is false.
   */
  private final IntOpenHashSet dirtyProperties;
  private boolean needsRecompute;


  @Nullable
  private IntSet pendingChanges;

  public PropertyFrameStack(FrameListener onFrameActivationChanged, PropertyListener onPropertyChanged) {
    this(onFrameActivationChanged, onPropertyChanged, null);
  }

  public PropertyFrameStack(FrameListener onFrameActivationChanged, PropertyListener onPropertyChanged, @Nullable IntConsumer onChanged) {
    this.propertyValues = new Int2ObjectArrayMap<>();
    this.frames = new ArrayList<>();
    this.dirtyProperties = new IntOpenHashSet(8);
    this.frameActivationListener = onFrameActivationChanged;
    this.propertyChangeListener = onPropertyChanged;
    this.changeListener = onChanged;
  }

  public int getVersion() {
    return version;
  }

  public void markAllChanged() {
    markChanged(-1);
  }

  public void markChanged(int propertyId) {
    version++;
    // -1 means all properties; single ids are added only when no full rebuild is pending, since a
    // rebuild replaces the set anyway.
    if (propertyId >= 0 && !needsRecompute) {
      dirtyProperties.add(propertyId);
    }
    if (changeListener != null) {
      changeListener.accept(propertyId);
    }
  }

  public <T> PrioritySlots<T> getOrCreateValue(PropertyKey<T> property) {
    @SuppressWarnings("unchecked PropertyKeys must be unique and correspond to their respective T")
    PrioritySlots<T> keyedToId = (PrioritySlots<T>) propertyValues.computeIfAbsent(property.getId(),(k) -> new PrioritySlots<T>());

    return keyedToId;
  }

  public <T> Optional<PrioritySlots<T>> getOptional(PropertyKey<T> property) {
    @SuppressWarnings("unchecked PropertyKeys must be unique and correspond to their respective T")
    PrioritySlots<T> keyedToId = (PrioritySlots<T>) propertyValues.get(property.getId());

    return Optional.ofNullable(keyedToId);
  }

  @Nullable
  public <T> PrioritySlots<T> get(PropertyKey<T> property) {
    @SuppressWarnings("unchecked PropertyKeys must be unique and correspond to their respective T")
    PrioritySlots<T> keyedToId = (PrioritySlots<T>) propertyValues.get(property.getId());

    return keyedToId;
  }

  public Int2ObjectMap<PrioritySlots<?>> getAllValues() {
    // Returns the backing map itself, so changes made through it affect this stack directly.
    return propertyValues;
  }

  public void addFrame(ValueFrame frame) {
    insertFrame(frame);
    markAllChanged();

    // Inside a batch, an added frame is announced only by the null callback at endBatch; its ids
    // are not queued the way a removed frame's are.
    if (batchDepth == 0) {
      frameActivationListener.accept(frame);
    }
  }

  public void removeFrame(ValueFrame frame) {
    // Frames not in the list are ignored: no dispose, version bump or callback.
    if (frames.remove(frame)) {
      needsRecompute = true;
      frame.setOwner(null);
      frame.dispose();
      markAllChanged();

      if (batchDepth == 0) {
        frameActivationListener.accept(frame);
      } else {
        addPendingChanges(frame);
      }
    }
  }

  private void addPendingChanges(ValueFrame frame) {
    if (pendingChanges == null) {
      pendingChanges = new IntOpenHashSet();
    }
    pendingChanges.addAll(frame.getPropertyIds());
  }

  public void clearFrames() {
    if (frames.isEmpty()) {
      return;
    }

    // Owners are detached, but unlike removeFrame, frames are not disposed and no listener or
    // change callback runs.
    for (int ind = 0; ind < frames.size(); ind++) {
      frames.get(ind).setOwner(null);
    }
    frames.clear();
    // Handle all properties
    needsRecompute = true;
    version++;
  }

  public List<ValueFrame> getFrames() {
    return Collections.unmodifiableList(frames);
  }

  private boolean isPropertyDirty(int propertyId) {
    // Rebuilds the union of all frames' ids on first use after any structural change, then answers
    // from that set.
    if (needsRecompute) {
      needsRecompute = false;
      dirtyProperties.clear();

      for (int ind = 0; ind < frames.size(); ind++) {
        dirtyProperties.addAll(frames.get(ind).getPropertyIds());
      }
    }
    return dirtyProperties.contains(propertyId);
  }

  private void insertFrame(ValueFrame frame) {
    needsRecompute = true;

    int index = findInsertIndex(frame.getSortOrder(), frame.getExpiryNanos());
    frames.add(index, frame);
    frame.setOwner(this);
  }

  private int findInsertIndex(int specificity, long cascadeOrder) {
    for (int i = 0; i < frames.size(); i++) {
      ValueFrame existing = frames.get(i);
      int existingSpecificity = existing.getSortOrder();

      // Higher sort orders come first; on a tie, the new frame goes before the first frame whose
      // expiry is not greater. For example, inserting (3,8) into [(5,10),(3,20),(3,5)] gives index
      // 2, making [(5,10),(3,20),(3,8),(3,5)].
      if (existingSpecificity < specificity) {
        return i;
      } else if (existingSpecificity == specificity &&
          existing.getExpiryNanos() <= cascadeOrder) {
        return i;
      }
    }
    return frames.size();
  }

  public void beginBatch() {
    batchDepth++;
  }

  public void endBatch() {
    // Calls must pair with beginBatch; the depth is not clamped, so an extra call leaves it below
    // zero and later batches never reach this point.
    if (--batchDepth == 0) {
      frameActivationListener.accept(null);

      IntSet removed = pendingChanges;
      if (removed != null) {
        // Cleared before the loop, so ids queued by listeners during notification go into a fresh
        // set.
        pendingChanges = null;

        for (int propertyId : removed) {
          propertyChangeListener.accept(propertyId);
        }
      }
    }
  }

  public void notifyFrameChanged(ValueFrame frame) {
    markAllChanged();
    if (batchDepth > 0) {
      return;
    }
    frameActivationListener.accept(frame);
  }

  public void notifyPropertyChanged(int propertyId) {
    markChanged(propertyId);
    if (batchDepth > 0) {
      return;
    }
    propertyChangeListener.accept(propertyId);
  }

  public <T> OptionalState<T> resolveValue(PropertyKey<T> property) {
    int propertyId = property.getId();
    // Skips the scan when the property is in no frame; the dirty check may trigger the lazy
    // rebuild.
    if (!frames.isEmpty() && isPropertyDirty(propertyId)) {
      for (ValueFrame frame : frames) {

        // Inactive frames are passed over but keep their place, so they resume precedence once
        // active.
        if (!frame.isActive()) {
          continue;
        }

        if (frame.hasProperty(propertyId)) {
          @SuppressWarnings("unchecked code would throw ClassCastException, but properties are meant to be distinct.")
          OptionalState<T> genericType = (OptionalState<T>) frame.getValue(propertyId);
          return genericType;
        }
      }
    }

    // Returned when there are no frames, no frame holds the property, or only inactive frames hold
    // it.
    return OptionalState.unset();
  }

  public interface FrameListener {
    void accept(ValueFrame frame);
  }

  public interface PropertyListener {
    void accept(int propertyId);
  }
}
