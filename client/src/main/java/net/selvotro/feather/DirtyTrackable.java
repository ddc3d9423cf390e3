/*
 * Tracks whether a value has changed since it was last marked clean, and caches its hash.
 * cachedHash stays 0 until markDirty first runs, and markClean clears the flag without touching
 * the hash.
 */
package net.selvotro.feather;

public abstract class DirtyTrackable {
    private boolean dirty = true;
    protected int cachedHash;

    public void markClean() {
        this.dirty = false;
    }

    public void markDirty() {
        this.dirty = true;
        this.cachedHash = this.computeHash();
    }

    protected abstract int computeHash();

    public boolean isDirty() {
        return this.dirty;
    }

    public int hashCode() {
        return this.cachedHash;
    }
}
