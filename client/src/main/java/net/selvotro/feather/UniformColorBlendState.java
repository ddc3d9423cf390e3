/*
 * Supplies the same Swatch for every attachment index. withFilter yields a new instance whose
 * swatch is rebuilt with the given BlendState. Equality and hashing depend only on the swatch.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNullByDefault;

@NotNullByDefault
public final class UniformColorBlendState implements ThemeSource {
    private final Swatch state;

    public UniformColorBlendState(Swatch state) {
        this.state = state;
    }

    @Override
    public Swatch getPalette(int attachmentIndex) {
        return this.state;
    }

    @Override
    public ThemeSource withFilter(BlendState blendStateOverride) {
        return new UniformColorBlendState(state.toBuilder()
                .blendState(blendStateOverride)
                .build());
    }

    public Swatch getState() {
        return this.state;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof UniformColorBlendState)) return false;
        final UniformColorBlendState other = (UniformColorBlendState)o;
        final Object this$state = this.getState();
        final Object other$state = other.getState();
        if (this$state == null) {
            return other$state == null;
        } else return this$state.equals(other$state);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $state = this.getState();
        // A null state hashes to 59 + 43 = 102; otherwise the result is 59 plus the swatch's hash.
        result = result * PRIME + ($state == null ? 43 : $state.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "UniformColorBlendState(state=" + this.getState() + ")";
    }
}
