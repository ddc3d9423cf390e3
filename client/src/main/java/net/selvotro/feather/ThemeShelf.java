/*
 * Holds one theme shelf's state: three strings, two card lists, a used and a limit slot count, an
 * optional gold limit and a font list, all set once by the constructor and only read afterwards.
 * equals, hashCode and toString each read the fields through the getters, so the three stay in
 * step with one another. The class being final keeps a subclass from changing that comparison.
 */
package net.selvotro.feather;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Immutable snapshot of the theme shelf with value-based equals, hashCode and toString.
 */
public final class ThemeShelf {
    private final String mode;
    private final String launcherRef;
    private final String gameRef;
    private final List<ThemeCard> presets;
    private final List<ThemeCard> mine;
    /**
     * Nothing relates slotsUsed to slotsLimit: either may be negative, and slotsUsed may exceed
     * slotsLimit, because the constructor passes both through unchanged.
     */
    private final int slotsUsed;
    private final int slotsLimit;
    /**
     * May be null. equals treats two nulls as equal, and hashCode uses 43 for null.
     */
    @Nullable
    private final Integer goldLimit;
    private final List<EditorProject.FontEntry> fonts;

    /**
     * No argument is checked. Every reference field may be null, and the lists are stored and
     * returned as given, so equals and hashCode follow their current contents.
     */
    public ThemeShelf(
            String mode,
            String launcherRef,
            String gameRef,
            List<ThemeCard> presets,
            List<ThemeCard> mine,
            int slotsUsed,
            int slotsLimit,
            @Nullable Integer goldLimit,
            List<EditorProject.FontEntry> fonts
    ) {
        this.mode = mode;
        this.launcherRef = launcherRef;
        this.gameRef = gameRef;
        this.presets = presets;
        this.mine = mine;
        this.slotsUsed = slotsUsed;
        this.slotsLimit = slotsLimit;
        this.goldLimit = goldLimit;
        this.fonts = fonts;
    }

    /**
     * Each getter returns its field exactly as stored, with no default, so a null given to the
     * constructor comes back as null.
     */
    public String getMode() {
        return this.mode;
    }

    public String getLauncherRef() {
        return this.launcherRef;
    }

    public String getGameRef() {
        return this.gameRef;
    }

    public List<ThemeCard> getPresets() {
        // This is the same list object the shelf compares and hashes, so adding to it changes
        // equals and hashCode; a shelf stored as a hash key and then changed this way is no longer
        // found under its old hash.
        return this.presets;
    }

    public List<ThemeCard> getMine() {
        return this.mine;
    }

    public int getSlotsUsed() {
        return this.slotsUsed;
    }

    public int getSlotsLimit() {
        return this.slotsLimit;
    }

    @Nullable
    public Integer getGoldLimit() {
        // Callers must check for null before unboxing, since assigning a null result to an int
        // throws NullPointerException.
        return this.goldLimit;
    }

    public List<EditorProject.FontEntry> getFonts() {
        return this.fonts;
    }

    /**
     * Compares the two ints first, then every reference field. A null field equals only null.
     */
    @java.lang.Override
    public boolean equals(final java.lang.Object o) {
        if (o == this) return true;
        // instanceof is false for null, so equals(null) returns false without reaching any field
        // access.
        if (!(o instanceof ThemeShelf)) return false;
        final ThemeShelf other = (ThemeShelf) o;
        if (this.getSlotsUsed() != other.getSlotsUsed()) return false;
        if (this.getSlotsLimit() != other.getSlotsLimit()) return false;
        final java.lang.Object this$goldLimit = this.getGoldLimit();
        final java.lang.Object other$goldLimit = other.getGoldLimit();
        // Integer.equals compares the numeric values, so two separate boxed objects holding 500
        // match here, where == could report them as different.
        if (this$goldLimit == null ? other$goldLimit != null : !this$goldLimit.equals(other$goldLimit)) return false;
        final java.lang.Object this$mode = this.getMode();
        final java.lang.Object other$mode = other.getMode();
        if (this$mode == null ? other$mode != null : !this$mode.equals(other$mode)) return false;
        final java.lang.Object this$launcherRef = this.getLauncherRef();
        final java.lang.Object other$launcherRef = other.getLauncherRef();
        if (this$launcherRef == null ? other$launcherRef != null : !this$launcherRef.equals(other$launcherRef))
            return false;
        final java.lang.Object this$gameRef = this.getGameRef();
        final java.lang.Object other$gameRef = other.getGameRef();
        if (this$gameRef == null ? other$gameRef != null : !this$gameRef.equals(other$gameRef)) return false;
        final java.lang.Object this$presets = this.getPresets();
        final java.lang.Object other$presets = other.getPresets();
        // List.equals compares element by element in order, so the same cards in a different order
        // make two shelves unequal, and the result also rests on ThemeCard.equals.
        if (this$presets == null ? other$presets != null : !this$presets.equals(other$presets)) return false;
        final java.lang.Object this$mine = this.getMine();
        final java.lang.Object other$mine = other.getMine();
        if (this$mine == null ? other$mine != null : !this$mine.equals(other$mine)) return false;
        final java.lang.Object this$fonts = this.getFonts();
        final java.lang.Object other$fonts = other.getFonts();
        if (this$fonts == null ? other$fonts != null : !this$fonts.equals(other$fonts)) return false;
        return true;
    }

    @java.lang.Override
    public int hashCode() {
        // Uses the same fields as equals with multiplier 59, so equal shelves always hash alike.
        // Starting from 1, slotsUsed 2 gives 61, and slotsLimit 5 then gives 61 * 59 + 5 = 3604.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getSlotsUsed();
        result = result * PRIME + this.getSlotsLimit();
        final java.lang.Object $goldLimit = this.getGoldLimit();
        result = result * PRIME + ($goldLimit == null ? 43 : $goldLimit.hashCode());
        final java.lang.Object $mode = this.getMode();
        result = result * PRIME + ($mode == null ? 43 : $mode.hashCode());
        final java.lang.Object $launcherRef = this.getLauncherRef();
        result = result * PRIME + ($launcherRef == null ? 43 : $launcherRef.hashCode());
        final java.lang.Object $gameRef = this.getGameRef();
        result = result * PRIME + ($gameRef == null ? 43 : $gameRef.hashCode());
        final java.lang.Object $presets = this.getPresets();
        // List.hashCode also mixes elements in order, which keeps the hash as order-sensitive as
        // equals, so shelves that differ only in card order usually hash differently.
        result = result * PRIME + ($presets == null ? 43 : $presets.hashCode());
        final java.lang.Object $mine = this.getMine();
        result = result * PRIME + ($mine == null ? 43 : $mine.hashCode());
        final java.lang.Object $fonts = this.getFonts();
        // The int arithmetic wraps on overflow without error, so the result may be negative; only
        // equality of hashes for equal shelves matters.
        result = result * PRIME + ($fonts == null ? 43 : $fonts.hashCode());
        return result;
    }

    /**
     * Concatenation turns a null field into the text null, so toString does not throw when fields
     * are missing.
     */
    @java.lang.Override
    public java.lang.String toString() {
        // Prints every field, including the full contents of each list.
        return "ThemeShelf(mode=" + this.getMode() + ", launcherRef=" + this.getLauncherRef() + ", gameRef=" + this.getGameRef() + ", presets=" + this.getPresets() + ", mine=" + this.getMine() + ", slotsUsed=" + this.getSlotsUsed() + ", slotsLimit=" + this.getSlotsLimit() + ", goldLimit=" + this.getGoldLimit() + ", fonts=" + this.getFonts() + ")";
    }
}
