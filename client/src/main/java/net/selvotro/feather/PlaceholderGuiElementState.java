/*
 * GUI element state whose only own data is a RenderPhase, returned by getStage. Its other methods
 * return fixed values or log, and it builds no geometry.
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

public class PlaceholderGuiElementState implements class_11244 {

    private static final NamedPreconditions LOGGER = Assertions.assertThat("FakeGuiElementRenderState");

    private final RenderPhase stage;

    public PlaceholderGuiElementState(RenderPhase stage) {
        this.stage = stage;
    }

    @Override
    public void method_70917(@NotNull class_4588 vertexConsumer) {
        // Writes nothing to the vertex consumer; each call only logs this message.
        LOGGER.log("This element is not supposed to be building the elements, because it only acts as a placeholder.");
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

    /**
     * Always null here, while comp_4274 below builds a new class_8030 on every call.
     */
    @Nullable
    @Override
    public class_8030 comp_4069() {
        return null;
    }

    @Nullable
    @Override
    public class_8030 comp_4274() {
        // Built from origin 0,0 and WindowHelper's current width and height.
        return new class_8030(0, 0, WindowHelper.getWidth(), WindowHelper.getHeight());
    }

    public RenderPhase getStage() {
        return stage;
    }
}
