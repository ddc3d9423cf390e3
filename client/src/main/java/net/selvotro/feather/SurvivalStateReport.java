/*
 * Network payload describing a player's survival values, where changeMask says which of the seven
 * state fields are present. Fields whose bit is clear hold sentinels (NaN or -1) and are not
 * written; create fills in those sentinels for callers. The compact constructor rejects any report
 * whose fields, reason, consumption context or damage kind break its rules. write and decode,
 * joined in STREAM_CODEC, must keep the same order, and decoded reports go through the same
 * constructor checks.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record SurvivalStateReport(
    UUID sessionId,
    long sequence,
    ReportReason reason,
    int changeMask,
    float health,
    float absorption,
    int foodLevel,
    float saturation,
    float exhaustion,
    int foodTickTimer,
    int damageCooldown,
    ConsumptionContext consumption,
    DamageKind damageKind)
    implements class_8710 {
  /**
   * Each state field has one bit, from 1 to 64; ALL_STATE_BITS is 127, and the constructor rejects
   * any bit outside it.
   */
  public static final int HEALTH_BIT = 1;
  public static final int ABSORPTION_BIT = 1 << 1;
  public static final int FOOD_LEVEL_BIT = 1 << 2;
  public static final int SATURATION_BIT = 1 << 3;
  public static final int EXHAUSTION_BIT = 1 << 4;
  public static final int FOOD_TICK_TIMER_BIT = 1 << 5;
  public static final int DAMAGE_COOLDOWN_BIT = 1 << 6;
  public static final int ALL_STATE_BITS =
      HEALTH_BIT
          | ABSORPTION_BIT
          | FOOD_LEVEL_BIT
          | SATURATION_BIT
          | EXHAUSTION_BIT
          | FOOD_TICK_TIMER_BIT
          | DAMAGE_COOLDOWN_BIT;

  // Sentinel values for fields whose change bit is clear
  private static final float UNSET_FLOAT = Float.NaN;
  /**
   * Every validated int range starts at 0, so -1 can never be a real value. NaN is recognised with
   * Float.isNaN, not ==, since NaN never equals itself.
   */
  private static final int UNSET_INT = -1;

  public static final class_8710.class_9154<SurvivalStateReport> TYPE =
      new class_8710.class_9154<>(ModIds.forPath("client_survival_state_report"));

  /**
   * write and decode are paired here; changing the field order in one without the other shifts
   * every later field.
   */
  public static final class_9139<class_2540, SurvivalStateReport> STREAM_CODEC =
      class_8710.method_56484(SurvivalStateReport::write, buf -> decode(buf));

  public SurvivalStateReport {
    if (sessionId == null) {
      throw new IllegalArgumentException("sessionId is required");
    }
    if (sequence < 0L) {
      throw new IllegalArgumentException("sequence must be non-negative");
    }
    if (reason == null) {
      throw new IllegalArgumentException("reason is required");
    }
    // A mask of 0 is accepted only for CONSUMPTION reports, where the context alone carries the
    // change. Example: 0x80 fails the unknown-bit test, and 0 with reason DAMAGE fails the second
    // test.
    if ((changeMask & ~ALL_STATE_BITS) != 0 || (changeMask == 0 && reason != ReportReason.CONSUMPTION)) {
      throw new IllegalArgumentException("changeMask must contain only known state bits");
    }
    // INITIAL_STATE needs all seven fields, that is, a mask of exactly 127.
    if (reason == ReportReason.INITIAL_STATE && changeMask != ALL_STATE_BITS) {
      throw new IllegalArgumentException("initial state reports must contain every state field");
    }
    if (reason == ReportReason.CONSUMPTION && consumption == null) {
      throw new IllegalArgumentException("consumption context is required for consumption reports");
    }
    if (reason != ReportReason.CONSUMPTION && consumption != null) {
      throw new IllegalArgumentException("consumption context is only valid for consumption reports");
    }
    if (damageKind != null && reason != ReportReason.DAMAGE) {
      throw new IllegalArgumentException("damage kind is only valid for damage reports");
    }
    // A damage kind also needs health or absorption in the mask; a damage report with no kind has
    // no such requirement.
    if (damageKind != null && (changeMask & (HEALTH_BIT | ABSORPTION_BIT)) == 0) {
      throw new IllegalArgumentException("damage reports with a source must change health or absorption");
    }
    validateFloat(changeMask, HEALTH_BIT, "health", health, 0.0F, 2048.0F);
    validateFloat(changeMask, ABSORPTION_BIT, "absorption", absorption, 0.0F, 2048.0F);
    validateInt(changeMask, FOOD_LEVEL_BIT, "foodLevel", foodLevel, 0, 20);
    validateFloat(changeMask, SATURATION_BIT, "saturation", saturation, 0.0F, 20.0F);
    // Checked only when both fields are present. Example: foodLevel 6 with saturation 6.5 is
    // rejected, and 6.0 passes.
    if ((changeMask & FOOD_LEVEL_BIT) != 0 && (changeMask & SATURATION_BIT) != 0 && saturation > foodLevel) {
      throw new IllegalArgumentException("saturation cannot exceed foodLevel");
    }
    validateFloat(changeMask, EXHAUSTION_BIT, "exhaustion", exhaustion, 0.0F, 40.0F);
    validateInt(changeMask, FOOD_TICK_TIMER_BIT, "foodTickTimer", foodTickTimer, 0, 1000);
    validateInt(changeMask, DAMAGE_COOLDOWN_BIT, "damageCooldown", damageCooldown, 0, 200);
  }

  /**
   * Reads in write's order: session, sequence, reason, mask, then only the fields whose bits are
   * set, then the two flagged optionals. The constructor then validates the result, so malformed
   * input ends in IllegalArgumentException.
   */
  private static SurvivalStateReport decode(class_2540 buf) {
    UUID sessionId = buf.method_10790();
    long sequence = buf.method_10792();
    ReportReason reason = ReportReason.fromNetworkId(buf.method_10816());
    int changeMask = buf.method_10816();
    float health = readFloatIfChanged(buf, changeMask, HEALTH_BIT);
    float absorption = readFloatIfChanged(buf, changeMask, ABSORPTION_BIT);
    int foodLevel = readIntIfChanged(buf, changeMask, FOOD_LEVEL_BIT);
    float saturation = readFloatIfChanged(buf, changeMask, SATURATION_BIT);
    float exhaustion = readFloatIfChanged(buf, changeMask, EXHAUSTION_BIT);
    int foodTickTimer = readIntIfChanged(buf, changeMask, FOOD_TICK_TIMER_BIT);
    int damageCooldown = readIntIfChanged(buf, changeMask, DAMAGE_COOLDOWN_BIT);
    // Each optional is preceded by the boolean presence flag that write puts before it.
    ConsumptionContext consumption = buf.readBoolean() ? new ConsumptionContext(buf) : null;
    DamageKind damageKind = buf.readBoolean() ? DamageKind.fromNetworkId(buf.method_10816()) : null;
    return new SurvivalStateReport(
        sessionId,
        sequence,
        reason,
        changeMask,
        health,
        absorption,
        foodLevel,
        saturation,
        exhaustion,
        foodTickTimer,
        damageCooldown,
        consumption,
        damageKind);
  }

  /**
   * Lets callers pass every value and replaces each one whose bit is clear with its sentinel, so
   * the constructor's omission check passes. Example: a mask of HEALTH_BIT with foodLevel 20
   * stores foodLevel -1.
   */
  public static SurvivalStateReport create(
      UUID sessionId,
      long sequence,
      ReportReason reason,
      int changeMask,
      float health,
      float absorption,
      int foodLevel,
      float saturation,
      float exhaustion,
      int foodTickTimer,
      int damageCooldown,
      ConsumptionContext consumption,
      DamageKind damageKind) {
    return new SurvivalStateReport(
        sessionId,
        sequence,
        reason,
        changeMask,
        floatIfChanged(changeMask, HEALTH_BIT, health),
        floatIfChanged(changeMask, ABSORPTION_BIT, absorption),
        intIfChanged(changeMask, FOOD_LEVEL_BIT, foodLevel),
        floatIfChanged(changeMask, SATURATION_BIT, saturation),
        floatIfChanged(changeMask, EXHAUSTION_BIT, exhaustion),
        intIfChanged(changeMask, FOOD_TICK_TIMER_BIT, foodTickTimer),
        intIfChanged(changeMask, DAMAGE_COOLDOWN_BIT, damageCooldown),
        consumption,
        damageKind);
  }

  /**
   * Only set fields are written, so the mask goes out right after the reason and before any value;
   * the reader needs it to know which values follow.
   */
  private void write(class_2540 buf) {
    buf.method_10797(sessionId);
    buf.method_10791(sequence);
    buf.method_10804(reason.networkId());
    buf.method_10804(changeMask);
    if (hasStateBit(HEALTH_BIT)) {
      buf.method_52941(health);
    }
    if (hasStateBit(ABSORPTION_BIT)) {
      buf.method_52941(absorption);
    }
    if (hasStateBit(FOOD_LEVEL_BIT)) {
      buf.method_10804(foodLevel);
    }
    if (hasStateBit(SATURATION_BIT)) {
      buf.method_52941(saturation);
    }
    if (hasStateBit(EXHAUSTION_BIT)) {
      buf.method_52941(exhaustion);
    }
    if (hasStateBit(FOOD_TICK_TIMER_BIT)) {
      buf.method_10804(foodTickTimer);
    }
    if (hasStateBit(DAMAGE_COOLDOWN_BIT)) {
      buf.method_10804(damageCooldown);
    }
    buf.method_52964(consumption != null);
    if (consumption != null) {
      consumption.write(buf);
    }
    buf.method_52964(damageKind != null);
    if (damageKind != null) {
      buf.method_10804(damageKind.networkId());
    }
  }

  @Override
  public class_8710.class_9154<? extends class_8710> method_56479() {
    return TYPE;
  }

  /**
   * Passing several bits returns true if any one of them is set.
   */
  public boolean hasStateBit(int stateBit) {
    return (changeMask & stateBit) != 0;
  }

  private static float readFloatIfChanged(class_2540 buf, int mask, int bit) {
    return (mask & bit) != 0 ? buf.readFloat() : UNSET_FLOAT;
  }

  private static int readIntIfChanged(class_2540 buf, int mask, int bit) {
    return (mask & bit) != 0 ? buf.method_10816() : UNSET_INT;
  }

  private static float floatIfChanged(int mask, int bit, float value) {
    return (mask & bit) != 0 ? value : UNSET_FLOAT;
  }

  private static int intIfChanged(int mask, int bit, int value) {
    return (mask & bit) != 0 ? value : UNSET_INT;
  }

  /**
   * A clear bit requires NaN; a set bit requires a finite value within the inclusive range.
   * Example: health 2048.0 passes, while 2048.5 and infinity fail.
   */
  private static void validateFloat(
      int mask, int bit, String name, float value, float minimum, float maximum) {
    if ((mask & bit) == 0) {
      if (!Float.isNaN(value)) {
        throw new IllegalArgumentException(name + " must be omitted when its change bit is clear");
      }
      return;
    }
    validateFiniteRange(name, value, minimum, maximum);
  }

  /**
   * Same rule for ints, with -1 as the omitted value; bounds are inclusive, so foodLevel 20 passes
   * and 21 fails.
   */
  private static void validateInt(int mask, int bit, String name, int value, int minimum, int maximum) {
    if ((mask & bit) == 0) {
      if (value != UNSET_INT) {
        throw new IllegalArgumentException(name + " must be omitted when its change bit is clear");
      }
      return;
    }
    if (value < minimum || value > maximum) {
      throw new IllegalArgumentException(name + " must be between " + minimum + " and " + maximum);
    }
  }

  private static void validateFiniteRange(String name, float value, float minimum, float maximum) {
    if (!Float.isFinite(value) || value < minimum || value > maximum) {
      throw new IllegalArgumentException(
          name + " must be finite and between " + minimum + " and " + maximum);
    }
  }

  public enum ReportReason {
    INITIAL_STATE,
    DAMAGE,
    HEALING,
    NATURAL_REGENERATION,
    REGENERATION_EFFECT,
    MOVEMENT_EXHAUSTION,
    ACTION_EXHAUSTION,
    CONSUMPTION,
    OTHER_LOCAL_CHANGE;

    /**
     * Ids are ordinals, so reordering or inserting constants changes the wire values, and both
     * ends need the same order; this holds for DamageKind and the hand ordinal too.
     */
    public int networkId() {
      return ordinal();
    }

    /**
     * Ids outside 0 to values().length - 1, here 0 to 8, throw instead of indexing past the array.
     */
    public static ReportReason fromNetworkId(int id) {
      ReportReason[] values = values();
      if (id < 0 || id >= values.length) {
        throw new IllegalArgumentException("Unknown survival report reason " + id);
      }
      return values[id];
    }
  }

  public enum DamageKind {
    IN_FIRE,
    ON_FIRE,
    LAVA;

    public int networkId() {
      return ordinal();
    }

    public static DamageKind fromNetworkId(int id) {
      DamageKind[] values = values();
      if (id < 0 || id >= values.length) {
        throw new IllegalArgumentException("Unknown survival damage kind " + id);
      }
      return values[id];
    }
  }

  /**
   * Describes a consumed item: the slot and hand it was used from, the item id and stack count
   * before use, the resulting item id and count, and the ids of the effects removed.
   */
  public record ConsumptionContext(
      int slot,
      class_1268 hand,
      class_2960 itemId,
      int observedStackCount,
      class_2960 resultingItemId,
      int resultingStackCount,
      List<class_2960> removedEffects) {
    /**
     * Java evaluates constructor arguments left to right, so the reads happen in the order listed,
     * which is the order write uses.
     */
    ConsumptionContext(class_2540 buf) {
      this(
          buf.method_10816(),
          handFromId(buf.method_10816()),
          buf.method_10810(),
          buf.method_10816(),
          buf.method_10810(),
          buf.method_10816(),
          readRemovedEffects(buf));
    }

    public ConsumptionContext {
      if (hand == null) {
        throw new IllegalArgumentException("hand is required");
      }
      // Main-hand use needs a slot that class_1661.method_7380 accepts; field_5810 use needs slot
      // 40.
      if (hand == class_1268.field_5808 && !class_1661.method_7380(slot)) {
        throw new IllegalArgumentException("main-hand consumption requires a hotbar slot");
      }
      if (hand == class_1268.field_5810 && slot != 40) {
        throw new IllegalArgumentException("offhand consumption requires the offhand slot");
      }
      if (itemId == null) {
        throw new IllegalArgumentException("itemId is required");
      }
      // Counts before use run from 1 to 999. Afterwards 0 is allowed, but then the resulting id
      // must equal the one class_2960.method_60656 builds from "air".
      if (observedStackCount <= 0 || observedStackCount > 999) {
        throw new IllegalArgumentException("observedStackCount must be between 1 and 999");
      }
      if (resultingItemId == null) {
        throw new IllegalArgumentException("resultingItemId is required");
      }
      if (resultingStackCount < 0 || resultingStackCount > 999) {
        throw new IllegalArgumentException("resultingStackCount must be between 0 and 999");
      }
      if (resultingStackCount == 0
          && !resultingItemId.equals(class_2960.method_60656("air"))) {
        throw new IllegalArgumentException("an empty consumption result must use minecraft:air");
      }
      if (removedEffects == null || removedEffects.size() > 64) {
        throw new IllegalArgumentException("removedEffects must contain at most 64 entries");
      }
      // List.copyOf gives an unmodifiable copy, so later changes to the caller's list don't reach
      // the record. Duplicates are found by size: [a, b, a] gives a set of 2 against a list of 3.
      removedEffects = List.copyOf(removedEffects);
      if (new HashSet<>(removedEffects).size() != removedEffects.size()
          || removedEffects.stream().anyMatch(Objects::isNull)) {
        throw new IllegalArgumentException("removedEffects must be non-null and unique");
      }
    }

    /**
     * The removed-effect count is written before the ids so that readRemovedEffects knows how many
     * to read.
     */
    void write(class_2540 buf) {
      buf.method_10804(slot);
      buf.method_10804(hand.ordinal());
      buf.method_10812(itemId);
      buf.method_10804(observedStackCount);
      buf.method_10812(resultingItemId);
      buf.method_10804(resultingStackCount);
      buf.method_10804(removedEffects.size());
      for (class_2960 effect : removedEffects) {
        buf.method_10812(effect);
      }
    }

    private static List<class_2960> readRemovedEffects(class_2540 buf) {
      int count = buf.method_10816();
      // The count is bounded before the ArrayList is sized, so a bad count throws instead of
      // allocating; 64 matches the constructor's limit.
      if (count < 0 || count > 64) {
        throw new IllegalArgumentException("Invalid removed effect count " + count);
      }
      List<class_2960> effects = new ArrayList<>(count);
      for (int index = 0; index < count; index++) {
        effects.add(buf.method_10810());
      }
      return effects;
    }

    /**
     * Same bounds check as the enum fromNetworkId methods, applied to the class_1268 values.
     */
    private static class_1268 handFromId(int id) {
      class_1268[] values = class_1268.values();
      if (id < 0 || id >= values.length) {
        throw new IllegalArgumentException("Unknown interaction hand " + id);
      }
      return values[id];
    }
  }
}
