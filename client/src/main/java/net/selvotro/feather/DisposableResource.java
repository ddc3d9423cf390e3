/*
 * Redeclares close without IOException, so callers need not catch it.
 */
package net.selvotro.feather;

import java.io.Closeable;

public interface DisposableResource extends Closeable {

    @Override
    void close();

}
