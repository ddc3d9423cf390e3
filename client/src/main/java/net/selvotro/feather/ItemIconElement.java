package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import net.minecraft.class_1799;

import org.jetbrains.annotations.Nullable;

@ProfileClass
final class ItemIconElement extends Box {

    @Nullable private final class_1799 itemStack;

    ItemIconElement(final String slug) {
        super("Item "+ slug);
        this.getStyleSet().addName("item-icon");
        // stackFromSlug may return null. hasItem then reports false and drawing is skipped.
        this.itemStack = ItemCounterModule.stackFromSlug(slug);
    }

    @Override
    public boolean isPaintable() {
        return this.itemStack != null;
    }

    @Override
    public void draw(final GuiContext context, final float opacity) {
        drawItem(context, opacity, this.itemStack, this.getLayoutWidth(), this.getLayoutHeight());
    }

    @Override
    public Submitter getSubmitter() {
        // Stack, width and height are captured now. The returned painter keeps this size even if
        // layout changes later, unlike draw, which reads the current layout.
        final class_1799 item = this.itemStack;
        final float width = this.getLayoutWidth();
        final float height = this.getLayoutHeight();
        return (context, opacity) -> drawItem(context, opacity, item, width, height);
    }

    private static void drawItem(final GuiContext context, final float opacity, @Nullable final class_1799 item, final float width, final float height) {
        if (item == null || opacity <= 0f) return;
        final ZLayerMatrixStack stack = context.getMatrixStack();
        stack.pushMatrix();
        try {
            // Treats the item as a 16x16 unit box: a 32x24 layout scales by 2 and 1.5.
            stack.scale(width / 16f, height / 16f);
            context.getSceneCollector().submit(new ItemStackRenderData(item, stack.createTransform(), 0.0F, 0.0F, 0.0F, false, false));
        } finally {
            // Popped in finally so a throwing submit still leaves push and pop balanced.
            stack.popMatrix();
        }
    }

}
