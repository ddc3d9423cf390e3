/*
 * Immutable bit set that selects up to three GL state groups and turns the selection into
 * Runnables: blend (bit 1), depth (bit 2) and texture (bit 4). union ORs bits into a new instance,
 * so the shared constants are never changed. buildSetup applies fixed default state, and
 * chainReset appends that setup after a caller's action. buildEnable and buildReset call enable or
 * reset on the matching GlStateBackup entries. Each builder handles the groups in the same order:
 * depth, then blend, then texture.
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableList;

import org.jetbrains.annotations.Nullable;

/**
 * Bit flags selecting which GL state groups are set up, enabled or reset.
 */
@Deprecated
public class RenderStateFlags {

    public static final RenderStateFlags NONE = new RenderStateFlags(0);

    public static final RenderStateFlags FLAG_ONE = new RenderStateFlags(1);

    public static final RenderStateFlags FLAG_TWO = new RenderStateFlags(1 << 1);

    public static final RenderStateFlags FLAG_FOUR = new RenderStateFlags(1 << 2);

    /**
     * Only bits 1, 2 and 4 are tested; any other bit survives union but selects nothing.
     */
    private final int flags;

    /**
     * Example: FLAG_ONE.union(FLAG_FOUR) holds 1 | 4 = 5, which selects blend and texture.
     */
    public RenderStateFlags union(RenderStateFlags flag) {
        return new RenderStateFlags(this.flags | flag.flags);
    }

    public RenderStateFlags union(RenderStateFlags flag1, RenderStateFlags flag2) {
        return new RenderStateFlags(this.flags | flag1.flags | flag2.flags);
    }

    private RenderStateFlags(int flags) {
        this.flags = flags;
    }

    public Runnable wrapDisable(Runnable action) {
        if (flags == NONE.flags) {
            return action;
        }
        return action;
    }

    /**
     * With no flags set, the action is returned unchanged and may be null. With flags set, the
     * result runs the action first and then the default setup, so state the action leaves in a
     * selected group is overwritten.
     */
    public Runnable chainReset(@Nullable Runnable action) {
        if (flags == NONE.flags) {
            return action;
        }
        var reset = buildSetup();
        if (action == null) {
            return reset;
        }
        return () -> {
            action.run();
            reset.run();
        };
    }

    /**
     * The flags are tested once, when the runnable is built. The returned runnable replays the
     * captured list in order on every run.
     */
    private Runnable buildSetup() {
        var builder = ImmutableList.<Runnable>builder();
        if ((flags & FLAG_TWO.flags) != 0) {
            builder.add(() -> {
                GlState.enableDepthTest();
                // 515 = GL_LEQUAL
                GlState.depthFunc(515);
                GlState.depthMask(true);
            });
        }
        if ((flags & FLAG_ONE.flags) != 0) {
            builder.add(() -> {
                GlState.enableBlend();
                GlCommands.defaultBlendFunc();
            });
        }
        if ((flags & FLAG_FOUR.flags) != 0) {
            builder.add(GlCommands::resetTextureState);
        }

        var list = builder.build();
        return () -> {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).run();
            }
        };
    }

    /**
     * Enables only the backed-up groups whose bits are set; for NONE the returned runnable does
     * nothing.
     */
    public Runnable buildEnable() {
        var builder = ImmutableList.<Runnable>builder();
        if ((flags & FLAG_TWO.flags) != 0) {
            builder.add(() -> GlStateBackup.depthBackup.enable());
        }
        if ((flags & FLAG_ONE.flags) != 0) {
            builder.add(() -> GlStateBackup.blendBackup.enable());
        }
        if ((flags & FLAG_FOUR.flags) != 0) {
            builder.add(() -> GlStateBackup.textureBackup.enable());
        }

        var list = builder.build();
        return () -> {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).run();
            }
        };
    }

    /**
     * Calls reset on the same GlStateBackup entries that buildEnable enables, in the same order.
     */
    public Runnable buildReset() {
        var builder = ImmutableList.<Runnable>builder();
        if ((flags & FLAG_TWO.flags) != 0) {
            builder.add(() -> GlStateBackup.depthBackup.reset());
        }
        if ((flags & FLAG_ONE.flags) != 0) {
            builder.add(() -> GlStateBackup.blendBackup.reset());
        }
        if ((flags & FLAG_FOUR.flags) != 0) {
            builder.add(() -> GlStateBackup.textureBackup.reset());
        }

        var list = builder.build();
        return () -> {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).run();
            }
        };
    }

}
