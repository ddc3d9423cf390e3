package net.selvotro.feather;

import java.io.Closeable;

/**
 * A resource that registers itself into a {@link HandleGroup}
 */
public interface VisitableCloseable extends Closeable {
    /**
     * Redeclared without IOException, so callers need no checked-exception handling.
     */
    @Override
    void close();

    /**
     * By default the resource adds itself to the given group.
     */
    default void accept(HandleGroup handles) {
        handles.addHandle(this);
    }
}
