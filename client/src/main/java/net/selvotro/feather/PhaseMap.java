/*
 * Maps a fixed set of render phases, chosen at construction, to at most one value each, backed by
 * arrays rather than a hash map. The constructor drops nulls and duplicates, sorts the phases with
 * RenderPhase.BY_ID and gives each a slot; a lookup table indexed by enum ordinal turns a phase
 * into its slot. A null slot means "no value", so every query skips nulls and putting null acts
 * like remove. Every per-phase method throws IllegalArgumentException for a phase not given at
 * construction.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

public final class PhaseMap<T> {
   private final Object[] values;
   /**
    * Sized to every RenderPhase constant and indexed by ordinal; -1 marks a phase outside this
    * map, otherwise the entry is the slot in values and phases.
    */
   private final int[] phaseIndices;
   private final RenderPhase[] phases;
   private final Set<RenderPhase> phaseSet;

   public PhaseMap(RenderPhase... selectedPhases) {
      if (selectedPhases != null && selectedPhases.length != 0) {
         EnumSet<RenderPhase> dedup = EnumSet.noneOf(RenderPhase.class);

         for(RenderPhase p : selectedPhases) {
            if (p != null) {
               dedup.add(p);
            }
         }

         if (dedup.isEmpty()) {
            throw new IllegalArgumentException("At least one non-null FRenderPhase is required");
         } else {
            List<RenderPhase> sorted = new ArrayList<>(dedup);
            // Slot order follows BY_ID, not argument order, so getValues, stream and forEach visit
            // phases in that order.
            sorted.sort(RenderPhase.BY_ID);
            int count = sorted.size();
            this.values = new Object[count];
            this.phaseIndices = new int[RenderPhase.values().length];
            Arrays.fill(this.phaseIndices, -1);
            this.phases = new RenderPhase[count];

            for(int i = 0; i < count; ++i) {
               RenderPhase phase = sorted.get(i);
               this.phaseIndices[phase.ordinal()] = i;
               this.phases[i] = phase;
               this.values[i] = null;
            }

            this.phaseSet = Collections.unmodifiableSet(EnumSet.copyOf(dedup));
         }
      } else {
         throw new IllegalArgumentException("At least one FRenderPhase must be specified");
      }
   }

   public T get(RenderPhase phase) {
      int i = this.indexOf(phase);
      // Returns null both for a supported phase with no value and after remove, so callers can't
      // tell the two apart without contains.
      return (T)this.values[i];
   }

   public void put(RenderPhase phase, T value) {
      int i = this.indexOf(phase);
      // Storing null empties the slot, so contains, size and getValues then treat the phase as
      // absent.
      this.values[i] = value;
   }

   public boolean contains(RenderPhase phase) {
      int i = this.indexOf(phase);
      return this.values[i] != null;
   }

   public void remove(RenderPhase phase) {
      int i = this.indexOf(phase);
      this.values[i] = null;
   }

   public void clear() {
      Arrays.fill(this.values, null);
   }

   public Set<RenderPhase> getPhases() {
      return this.phaseSet;
   }

   public List<T> getValues() {
      List<T> out = new ArrayList<>();

      for(int i = 0; i < this.values.length; ++i) {
         T value = (T) this.values[i];
         if (value != null) {
            out.add(value);
         }
      }

      return Collections.unmodifiableList(out);
   }

   public Stream<T> stream() {
      return Arrays.stream(this.values).filter(Objects::nonNull).map((obj) -> {
         return (T) obj;
      });
   }

   public void forEach(BiConsumer<RenderPhase, T> consumer) {
      for(int i = 0; i < this.values.length; ++i) {
         T value = (T) this.values[i];
         if (value != null) {
            consumer.accept(this.phases[i], value);
         }
      }

   }

   public void removeIf(Predicate<T> predicate) {
      for(int i = 0; i < this.values.length; ++i) {
         T value = (T) this.values[i];
         if (value != null && predicate.test(value)) {
            this.values[i] = null;
         }
      }

   }

   public boolean isEmpty() {
      for(Object value : this.values) {
         if (value != null) {
            return false;
         }
      }

      return true;
   }

   public int size() {
      // Counts filled slots on each call, so the result ranges from zero up to the number of
      // phases given at construction.
      int count = 0;

      for(Object value : this.values) {
         if (value != null) {
            ++count;
         }
      }

      return count;
   }

   private int indexOf(RenderPhase phase) {
      // Unknown phases land on -1 and throw here; a null phase fails earlier on ordinal().
      int idx = this.phaseIndices[phase.ordinal()];
      if (idx < 0) {
         throw new IllegalArgumentException("Phase not supported: " + phase);
      } else {
         return idx;
      }
   }
}
