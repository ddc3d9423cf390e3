/*
 * Caches a hash from computeHash. invalidate only clears the valid flag; hashCode keeps returning
 * the old value until revalidate recomputes it, and returns 0 before the first revalidate.
 */
package net.selvotro.feather;

public abstract class HashedState {
    protected int cachedHash;
    private boolean valid = true;

    public void invalidate() {
        this.valid = false;
    }

    public void revalidate() {
        this.valid = true;
        this.cachedHash = this.computeHash();
    }
    protected abstract int computeHash();

    public boolean isValid() {
        return this.valid;
    }

    public int hashCode() {
        return this.cachedHash;
    }
}
