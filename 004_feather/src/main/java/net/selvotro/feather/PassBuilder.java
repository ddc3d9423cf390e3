/*
 * A pass builder that can bind textures and whose close throws no checked exception.
 */
package net.selvotro.feather;

public interface PassBuilder extends AutoCloseable, TextureBinder3 {
    @Override
    void close();
}
