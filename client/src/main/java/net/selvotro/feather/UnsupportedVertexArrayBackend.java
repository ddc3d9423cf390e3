/*
 * A GlPixelStoreBackend whose two methods throw AssertionError whenever they are called.
 */
package net.selvotro.feather;

public class UnsupportedVertexArrayBackend implements GlPixelStoreBackend {
    @Override
    public int getAlignment() {
        // AssertionError is an Error, so ordinary Exception handlers do not catch it.
        throw new AssertionError();
    }

    @Override
    public void setAlignment(int alignment) {
        throw new AssertionError();
    }
}
