/*
 * Immutable key of four ints whose hash is mixed once in the constructor and cached. Equality
 * compares all four values, and the hash depends only on them, so equal keys always hash alike.
 */
package net.selvotro.feather;

public class HashKey implements Marker5 {

    public final int valueA;
    public final int valueB;
    public final int valueC;
    public final int valueD;
    public final int hash;

    public HashKey(int valueA, int valueB, int valueC, int valueD) {
        this.valueA = valueA;
        this.valueB = valueB;
        this.valueC = valueC;
        this.valueD = valueD;

        int seed = -1640531527;
        // Each step XORs the previous result with the next value minus the constant, plus the
        // previous result shifted left 6, plus it arithmetically shifted right 2. The first step
        // uses the constant as its seed and does no XOR. Int overflow wraps silently.
        int i = valueA - 1640531527 + (seed << 6) + (seed >> 2);
        int j = i ^ valueB - 1640531527 + (i << 6) + (i >> 2);
        int k = j ^ valueC - 1640531527 + (j << 6) + (j >> 2);

        this.hash = k ^ valueD - 1640531527 + (k << 6) + (k >> 2);
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing exact classes means an instance of a subclass is never equal to a plain
        // HashKey.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        HashKey other = (HashKey) obj;
        return this.valueA == other.valueA && this.valueB == other.valueB
                && this.valueC == other.valueC && this.valueD == other.valueD;
    }

}
