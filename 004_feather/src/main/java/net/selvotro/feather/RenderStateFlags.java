/*
 * Represents a set of three global GL state groups (depth, blend and lighting) as bit flags
 * combined with union. Each set builds runnables that act only on its own groups, always in the
 * order depth, blend, light. buildStateEnable captures snapshots, buildStateReset resets them, and
 * wrapWithStates appends setup that puts the groups back to defaults.
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableList;

import org.jetbrains.annotations.Nullable;

/**
 * A slim state manager for setting up global GL states
 */
@Deprecated
public class RenderStateFlags {

    /**
     * Each constant is a separate bit, so unions never collide; for example, DEPTH.union(BLEND)
     * holds 0x03.
     */
    public static final RenderStateFlags NONE = new RenderStateFlags(0x00);
    public static final RenderStateFlags BLEND = new RenderStateFlags(0x01);
    public static final RenderStateFlags DEPTH = new RenderStateFlags(0x02);
    public static final RenderStateFlags LIGHT = new RenderStateFlags(0x04);

    private final int flags;

    public RenderStateFlags union(RenderStateFlags other) {
        return new RenderStateFlags(this.flags | other.flags);
    }

    /**
     * The result keeps this set's bits and adds both arguments, so NONE.unionWith(BLEND, LIGHT)
     * holds 0x05.
     */
    public RenderStateFlags unionWith(RenderStateFlags first, RenderStateFlags second) {
        return new RenderStateFlags(this.flags | first.flags | second.flags);
    }

    private RenderStateFlags(int flags) {
        this.flags = flags;
    }

    public Runnable wrap(Runnable changingState) {
        // Returns changingState unchanged whatever flags are set.
        if(this.flags == NONE.flags) return changingState;
        return changingState;
    }

    public Runnable wrapWithStates(@Nullable Runnable state2) {
        // An empty set returns state2 as is, which may be null. Otherwise state2 runs first and
        // the default setup second, so the defaults win where both touch the same state.
        if(this.flags == NONE.flags) return state2;
        Runnable state1 = this.buildStateSetup();
        if(state2 == null) return state1;
        return () -> {
            state2.run();
            state1.run();
        };
    }

    // Restores the default GL state for each set flag
    private Runnable buildStateSetup() {
        // The flag tests happen once here; the returned runnable only loops over the actions
        // already chosen.
        final ImmutableList.Builder<Runnable> builder = ImmutableList.builder();
        if((this.flags & DEPTH.flags) != 0) {
            builder.add(() -> {
                GlStateUtil.disableDepthTest();
                GlStateUtil.setDepthFunc(515);
                GlStateUtil.setDepthMask(true);
            });
        }

        if((this.flags & BLEND.flags) != 0) {
            builder.add(() -> {
                GlStateUtil.disableBlend();
                GlStateUtil.useDefaultBlendFunc();
            });
        }

        if ((this.flags & LIGHT.flags) != 0) {
            builder.add(GlStateUtil::setupLighting);
        }

        ImmutableList<Runnable> states = builder.build();
        return () -> {
            for (int i = 0; i < states.size(); i++) states.get(i).run();
        };
    }

    public Runnable buildStateEnable() {
        final ImmutableList.Builder<Runnable> builder = ImmutableList.builder();
        if((this.flags & DEPTH.flags) != 0) {
            builder.add(() -> Snapshots.depthSnapshot.capture());
        }

        if((this.flags & BLEND.flags) != 0) {
            builder.add(() -> Snapshots.blendSnapshot.capture());
        }

        if ((this.flags & LIGHT.flags) != 0) {
            // The LIGHT group uses the toggle snapshot.
            builder.add(() -> Snapshots.toggleSnapshot.capture());
        }

        ImmutableList<Runnable> states = builder.build();
        return () -> {
            for (int i = 0; i < states.size(); i++) states.get(i).run();
        };
    }

    public Runnable buildStateReset() {
        final ImmutableList.Builder<Runnable> builder = ImmutableList.builder();
        if((this.flags & DEPTH.flags) != 0) {
            builder.add(() -> Snapshots.depthSnapshot.reset());
        }

        if((this.flags & BLEND.flags) != 0) {
            builder.add(() -> Snapshots.blendSnapshot.reset());
        }

        if ((this.flags & LIGHT.flags) != 0) {
            builder.add(() -> Snapshots.toggleSnapshot.reset());
        }

        ImmutableList<Runnable> states = builder.build();
        return () -> {
            for (int i = 0; i < states.size(); i++) states.get(i).run();
        };
    }

}
