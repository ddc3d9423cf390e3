/*
 * Base for choosing one of count frame indices on each next call; current carries subclass state
 * between calls.
 */
package net.selvotro.feather;

/**
 * Indexer for selecting textures on update.
 */
public abstract class Selector {

    protected int current;
    protected final int count;

    public Selector(int count) {
        this.count = count;
    }

    public abstract int next();

    public int getCount() {
        return count;
    }

    public abstract int getWeight(int i);

}
