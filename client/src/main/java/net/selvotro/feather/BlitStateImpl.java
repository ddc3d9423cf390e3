/*
 * Placeholder render state that only carries a RenderPhase and gives fixed answers to the
 * render-state queries. It is never meant to produce vertices, so method_70917 fails an assertion
 * if called. The target phase is stored at construction and read back through getTargetPhase.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.class_10799;
import net.minecraft.class_11231;
import net.minecraft.class_11244;
import net.minecraft.class_4588;
import net.minecraft.class_8030;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlitStateImpl implements class_11244 {

    private static final FeatherAssert ASSERT = Assertions.forName("FakeGuiElementRenderState");
    private final RenderPhase targetPhase;

    public BlitStateImpl(RenderPhase targetPhase) {
        this.targetPhase = targetPhase;
    }

    public void method_70917(@NotNull class_4588 vertexConsumer) {
        ASSERT.fail("This element is not supposed to be building the elements, because it only acts as a placeholder.");
    }

    @NotNull
    @Override
    public RenderPipeline comp_4055() {
        return class_10799.field_56879;
    }

    @NotNull
    @Override
    public class_11231 comp_4056() {
        return class_11231.method_70899();
    }

    @Nullable
    @Override
    public class_8030 comp_4069() {
        // Unlike comp_4274, this query supplies no rectangle.
        return null;
    }

    @Nullable
    @Override
    public class_8030 comp_4274() {
        // The rectangle starts at the origin and spans the whole framebuffer. Its size is read
        // from WindowInfo on every call, so a resize shows up the next time it is asked.
        return new class_8030(0, 0, WindowInfo.getFramebufferWidth(), WindowInfo.getFramebufferHeight());
    }

    public RenderPhase getTargetPhase() {
        return targetPhase;
    }

}
