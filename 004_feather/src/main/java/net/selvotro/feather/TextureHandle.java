/*
 * An abstract texture reference identified by a name, which toString also shows.
 */
package net.selvotro.feather;

public abstract class TextureHandle {

    public abstract String getName();

    @Override
    public String toString() {
        return "TextureHandle{name='" + getName() + "'}";
    }
}
