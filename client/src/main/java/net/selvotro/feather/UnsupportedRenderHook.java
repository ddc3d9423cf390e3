package net.selvotro.feather;

/** A buffer source on which defining a buffer is not supported. */
public class UnsupportedRenderHook extends BufferSource {
    /**
     * Every call throws, whatever the arguments; no buffer can be defined on this source.
     */
    @Override
    public void defineBuffer(RenderTypeExtension renderType, int capacity, int priority) {
        throw new IllegalStateException();
    }
}
