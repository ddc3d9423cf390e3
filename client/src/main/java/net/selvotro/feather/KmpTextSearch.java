/*
 * Searches styled text for a fixed needle with the Knuth–Morris–Pratt algorithm, consuming one
 * code point at a time as a visitor of class_2561 and class_5481 values. updateNeedle normalizes
 * the needle and builds its failure table. matches and findAll reset the running state and drive
 * step through the accept callbacks. In matches mode the first full match stops the traversal and
 * leaves its code-point index in matchIndex, while findAll appends each match start to the
 * supplied list and keeps going. All search state lives in fields, so an instance runs one search
 * at a time.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.Optional;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3902;
import net.minecraft.class_5224;
import net.minecraft.class_5348;
import net.minecraft.class_5481;

import org.jetbrains.annotations.Nullable;

public final class KmpTextSearch implements class_5224, class_5348.class_5245<class_3902> {
    /**
     * Returned by accept(String) to stop the traversal once step reports the search is finished;
     * an empty Optional lets it continue.
     */
    private static final Optional<class_3902> NOT_FOUND_RESULT = Optional.of(class_3902.field_17274);
    private static final int DEFAULT_CAPACITY = 32;

    private String needle = "";
    private boolean ignoreCase;
    /**
     * Normalized needle code points; only the first needleLength entries are live, since the
     * arrays are reused when a shorter needle replaces a longer one.
     */
    private int[] needleCodePoints;
    /**
     * failureTable[i] is the length of the longest proper prefix of the needle that is also a
     * suffix of its first i + 1 code points.
     */
    private int[] failureTable;
    private int needleLength;

    /**
     * Number of needle code points currently matched at the end of the consumed text.
     */
    private int matchLength;
    private int position;
    /**
     * Start of the most recent full match in code points, or -1 when none has been found since the
     * last reset.
     */
    private int matchIndex = -1;
    @Nullable
    private IntList matchPositions;

    public KmpTextSearch() {
        this(DEFAULT_CAPACITY);
    }

    public KmpTextSearch(int needleCapacity) {
        this.needleCodePoints = new int[needleCapacity];
        this.failureTable = new int[needleCapacity];
    }

    public KmpTextSearch(String needle, boolean ignoreCase) {
        // Capacity is at least the needle's char length, which is never less than its code-point
        // count, so updateNeedle does not need to grow the arrays.
        this(Math.max(DEFAULT_CAPACITY, needle.length()));
        this.updateNeedle(needle, ignoreCase);
    }

    public void setNeedle(String needle) {
        this.updateNeedle(needle, this.ignoreCase);
    }

    public void updateNeedle(String needle, boolean ignoreCase) {
        // Rejecting empty needles keeps needleLength at zero only until the first needle is set,
        // which is how reset detects that no needle exists.
        if (needle.isEmpty()) {
            throw new IllegalArgumentException("needle must not be empty");
        }
        // Skips the rebuild when nothing changed; because the initial needle is empty and empty
        // needles are refused, the first call always builds.
        if (ignoreCase == this.ignoreCase && needle.equals(this.needle)) {
            return;
        }
        this.needle = needle;
        // ignoreCase is stored before the loop below because normalize reads the field, not the
        // argument.
        this.ignoreCase = ignoreCase;

        // Length is counted in code points, so a surrogate pair takes one slot, and offset
        // advances by charCount to step over both of its chars.
        int length = needle.codePointCount(0, needle.length());
        if (this.needleCodePoints.length < length) {
            this.needleCodePoints = new int[length];
            this.failureTable = new int[length];
        }
        this.needleLength = length;

        int offset = 0;
        for (int i = 0; i < length; i++) {
            int cp = needle.codePointAt(offset);
            this.needleCodePoints[i] = this.normalize(cp);
            offset += Character.charCount(cp);
        }
        // A new needle discards any partial match left from the previous one.
        this.buildFailureTable();
        this.matchLength = 0;
    }

    private void buildFailureTable() {
        int[] needleCodePoints = this.needleCodePoints;
        int[] failureTable = this.failureTable;
        // k is the current border length and falls back through earlier entries on a mismatch. For
        // the needle abab the table becomes 0, 0, 1, 2.
        failureTable[0] = 0;
        int k = 0;
        for (int i = 1; i < this.needleLength; ++i) {
            while (k > 0 && needleCodePoints[i] != needleCodePoints[k]) {
                k = failureTable[k - 1];
            }
            if (needleCodePoints[i] == needleCodePoints[k]) {
                ++k;
            }
            failureTable[i] = k;
        }
    }

    public boolean matches(class_2561 component) {
        this.reset();
        // A null list selects stop-at-first-match mode in step.
        this.matchPositions = null;
        component.method_27657(this);
        return this.matchIndex >= 0;
    }

    public boolean matches(class_5481 sequence) {
        this.reset();
        this.matchPositions = null;
        sequence.accept(this);
        return this.matchIndex >= 0;
    }

    public IntList findAll(class_2561 component, IntList out) {
        this.reset();
        this.matchPositions = out;
        component.method_27657(this);
        // The list is detached afterwards so the instance keeps no reference to the caller's list.
        this.matchPositions = null;
        return out;
    }

    public IntList findAll(class_5481 sequence, IntList out) {
        this.reset();
        this.matchPositions = out;
        sequence.accept(this);
        this.matchPositions = null;
        return out;
    }

    public Optional<class_3902> accept(String contents) {
        int length = contents.length();
        int offset = 0;
        while (offset < length) {
            int cp = contents.codePointAt(offset);
            if (!this.step(cp)) {
                return NOT_FOUND_RESULT;
            }
            offset += Character.charCount(cp);
        }
        return Optional.empty();
    }

    @Override
    public boolean accept(int index, class_2583 style, int codePoint) {
        return this.step(codePoint);
    }

    private boolean step(int codePoint) {
        int cp = this.normalize(codePoint);
        ++this.position;
        // On a mismatch matchLength falls back through the failure table until the next needle
        // code point can extend a match or nothing remains matched.
        while (this.matchLength > 0 && this.needleCodePoints[this.matchLength] != cp) {
            this.matchLength = this.failureTable[this.matchLength - 1];
        }
        if (this.needleCodePoints[this.matchLength] == cp) {
            ++this.matchLength;
        }
        if (this.matchLength != this.needleLength) {
            return true;
        }
        // position already counts the code point just consumed, so the match starts at position -
        // needleLength: needle ab in text xab finishes at position 3 and gives index 1.
        this.matchIndex = this.position - this.needleLength;
        if (this.matchPositions == null) {
            return false;
        }
        this.matchPositions.add(this.matchIndex);
        // Restarting at 0 instead of following the failure table makes findAll report
        // non-overlapping matches: needle aa in text aaa yields only index 0.
        this.matchLength = 0;
        return true;
    }

    private void reset() {
        if (this.needleLength == 0) {
            throw new IllegalStateException("no needle set");
        }
        this.matchLength = 0;
        this.position = 0;
        this.matchIndex = -1;
    }

    private int normalize(int codePoint) {
        if (!this.ignoreCase) {
            return codePoint;
        }
        // Mapping to upper case and then to lower case makes code points that share an uppercase
        // form compare equal, not just ones that share a lowercase form.
        return Character.toLowerCase(Character.toUpperCase(codePoint));
    }

    public String getNeedle() {
        return this.needle;
    }

    public boolean isIgnoreCase() {
        return this.ignoreCase;
    }

    public int getMatchIndex() {
        return this.matchIndex;
    }
}
