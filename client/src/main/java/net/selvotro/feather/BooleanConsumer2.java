package net.selvotro.feather;

/**
 * Boolean consumer taking a primitive, so no boxing occurs.
 */
public interface BooleanConsumer2 {
    /**
     * Performs this operation on the given argument.
     *
     * @param e the input argument
     */
    void accept(boolean e);
}
