package net.selvotro.feather;

/** Supplies the {@link BlendMaskState} at a given slot index. */
public interface StateSupplier {
    /**
     * Supply the {@link BlendMaskState} at the specified slot.
     *
     * @param slot the slot of the state supplied
     * @return the supplied blend and color mask state.
     */
    BlendMaskState getState(int slot);
}
