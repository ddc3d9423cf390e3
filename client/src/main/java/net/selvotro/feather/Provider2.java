package net.selvotro.feather;

/**
 * Supplies a {@link PropertyKey} for values of type {@code T}.
 *
 * @param <T> the value type of the key
 */
public interface Provider2<T>
{

    /**
     * Provides the key.
     *
     * @return the key
     */
    PropertyKey<T> provide();

}
