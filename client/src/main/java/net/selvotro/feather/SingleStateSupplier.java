package net.selvotro.feather;

import java.util.Objects;

/** Supplies one {@link BlendMaskState} for every slot. */
public final class SingleStateSupplier implements StateSupplier {
    private final BlendMaskState state;

    public SingleStateSupplier(BlendMaskState state) {
        this.state = state;
    }

    @Override
    public BlendMaskState getState(int slot) {
        return this.state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(this.state, ((SingleStateSupplier) o).state);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.state);
    }
}
