/*
 * Immutable value whose equals and hashCode both cover all four fields. toString labels its output
 * ThemeDeleted.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;

import org.jetbrains.annotations.Nullable;

/**
 * Holds a theme envelope together with slot usage and the gold limit.
 */
public final class SlotUsage {

    private final JsonObject envelope;
    private final int slotsUsed;
    private final int slotsLimit;
    /**
     * May be null, and null is distinct from any number, including 0, in equals and hashCode.
     */
    @Nullable
    private final Integer goldLimit;

    public SlotUsage(JsonObject envelope, final int slotsUsed, final int slotsLimit, @Nullable Integer goldLimit) {
        this.envelope = envelope;
        this.slotsUsed = slotsUsed;
        this.slotsLimit = slotsLimit;
        this.goldLimit = goldLimit;
    }

    public JsonObject getEnvelope() {
        return this.envelope;
    }

    public int getSlotsUsed() {
        return this.slotsUsed;
    }

    public int getSlotsLimit() {
        return this.slotsLimit;
    }

    @Nullable
    public Integer getGoldLimit() {
        return this.goldLimit;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SlotUsage)) return false;
        final SlotUsage other = (SlotUsage) o;
        if (this.getSlotsUsed() != other.getSlotsUsed()) return false;
        if (this.getSlotsLimit() != other.getSlotsLimit()) return false;
        final Object thisGoldLimit = this.getGoldLimit();
        final Object otherGoldLimit = other.getGoldLimit();
        // The null-safe comparison treats two null gold limits as equal, but null and 0 as
        // different.
        if (thisGoldLimit == null ? otherGoldLimit != null : !thisGoldLimit.equals(otherGoldLimit))
            return false;
        final Object thisEnvelope = this.getEnvelope();
        final Object otherEnvelope = other.getEnvelope();
        // Gson's JsonObject equals compares members, so two separately parsed but identical
        // envelopes are equal.
        if (thisEnvelope == null ? otherEnvelope != null : !thisEnvelope.equals(otherEnvelope))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // Starts at 1 and, for each field, multiplies by 59 and adds the field's hash, using 43
        // for null. Example: used 1, limit 2, gold null gives ((1·59+1)·59+2)·59+43 = 209021, and
        // the final result is 209021·59 plus the envelope's hash.
        result = result * PRIME + this.getSlotsUsed();
        result = result * PRIME + this.getSlotsLimit();
        final Object goldLimitHash = this.getGoldLimit();
        result = result * PRIME + (goldLimitHash == null ? 43 : goldLimitHash.hashCode());
        final Object envelopeHash = this.getEnvelope();
        result = result * PRIME + (envelopeHash == null ? 43 : envelopeHash.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ThemeDeleted(envelope=" + this.getEnvelope() + ", slotsUsed=" + this.getSlotsUsed() + ", slotsLimit=" + this.getSlotsLimit() + ", goldLimit=" + this.getGoldLimit() + ")";
    }
}
