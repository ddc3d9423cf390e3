/*
 * Mirrors a widget's draw into retained scene nodes. renderWidget runs the widget against a
 * private GuiContext whose collector turns each rectangle, text or item submission into a value
 * object, and add hands these, in submission order, to pooled Cell children by index, creating
 * cells as needed. A cell marks itself dirty only when its new item differs by equals, so the
 * value objects unwrap or exclude whatever would not compare by content, and item stacks compare
 * through a snapshot while the live stack is drawn. One unsupported submission turns mirroring off
 * for good.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IMatrixScope;
import gg.telvavio.renderer.rendergraph.scene.IGeometryData;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;
import gg.telvavio.renderer.rendergraph.scene.ISceneData;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_1799;

import org.apache.logging.log4j.Logger;
import org.appliedenergistics.yoga.YogaPositionType;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;
import org.joml.Vector3f;

/**
 * Adapter that mirrors what a {@link Widget} draws into a pool of persistent {@link Cell} children.
 *
 * <p>A cell that receives an equal item again is left untouched. Once the widget submits anything the
 * adapter cannot mirror, mirroring stops and the widget keeps its legacy path.
 */
public class WidgetAdapter extends SceneNode {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("YWidgetHudAdapter");

    /**
     * Pool in submission order; it only grows, and surplus cells are emptied rather than removed.
     */
    private final List<Cell> cells = new ArrayList<>();
    private final MatrixStack matrixStack = new MatrixStack();
    /**
     * Built once with this adapter's matrix stack and collector, so every widget draw lands in
     * add.
     */
    private final GuiContext guiContext = new GuiContext(null, matrixStack, new SceneCollector());
    /**
     * Items handed out in the current draw, which is also the index of the next cell to fill.
     */
    private int cellIndex;
    /**
     * Cleared on the first unmirrorable submission and never set back in this class.
     */
    private boolean mirrorable = true;
    private boolean chromaUsed;

    public WidgetAdapter(String name) {
        super(name);
        setValue(Z_INDEX, 0);
        setPositionType(YogaPositionType.ABSOLUTE);
    }

    /** Whether the widget is still mirrored into cells. */
    public boolean isMirrorable() {
        return mirrorable;
    }

    /** Whether the last recorded draw evaluated chroma colours, derived by evaluation count. */
    public boolean usesChroma() {
        return chromaUsed;
    }

    /**
     * Records the widget's draw and hands each recorded item to a cell; cells left over are cleared.
     */
    public void renderWidget(Widget widget, float mainAlpha) {
        if (!mirrorable) return;
        cellIndex = 0;
        // Each draw starts from the identity pose and z layer 0, so an unchanged widget records
        // poses equal to last frame's and its cells stay clean.
        matrixStack.reset();
        long before = ChromaMode.getEvaluations();
        widget.render(guiContext, mainAlpha);
        // Chroma use is inferred from the evaluation counter moving: 40 before and 43 after means
        // the draw evaluated chroma.
        chromaUsed = ChromaMode.getEvaluations() != before;
        // Cells past the last item get null: with 5 items last frame and 3 now, cells 3 and 4 are
        // cleared and draw nothing.
        for (int i = cellIndex, n = cells.size(); i < n; i++) {
            cells.get(i).set(null);
        }
    }

    void add(@Nullable Object item) {
        if (item == null) {
            // The flag check makes the warning log once per adapter.
            if (mirrorable) {
                mirrorable = false;
                LOGGER.warn("{} draws geometry the adapter cannot mirror, keeping the legacy path", this.getDebugName());
            }
            return;
        }
        // A cell is created only when the index runs past the pool; attaching it as a child goes
        // through the scheduler as a structure change rather than happening inline.
        if (cellIndex == cells.size()) {
            var cell = new Cell(this.getDebugName() + "/" + cellIndex);
            cells.add(cell);
            this.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP).scheduleDirect(() -> addChild(cell));
        }
        cells.get(cellIndex++).set(item);
    }

    /** Unwraps solid and sprite brushes into values that compare by content. */
    static @Nullable Object unwrapBrush(@Nullable Marker5 brush) {
        // Solid brushes reduce to their colour and sprite brushes to a list of sprite and colour,
        // which List.equals compares element by element; any other brush is kept and compares by
        // its own equals.
        if (brush instanceof SolidColor c) return c.color;
        if (brush instanceof TintedSprite t) return Arrays.asList(new Object[]{t.sprite, t.color});
        return brush;
    }

    /** Composes a recorded pose and z offset onto the given base transform. */
    static Transform composeTransform(Transform base, Matrix3x2f localPose, int zDelta) {
        // Copies the base matrix before multiplying so the matrix from base is not modified here;
        // the result is base times the recorded pose, and z adds up, e.g. base 100 plus recorded 2
        // gives 102.
        return Transform.of2D(new Matrix3x2f(base.getMat3x2()).mul(localPose), base.getZLevel() + zDelta);
    }

    /**
     * Records submitted rectangles, text and items; any other submission, and all raw geometry, stops
     * mirroring.
     */
    final class SceneCollector implements ISceneCollector {
        @Override
        public void submit(ISceneData data) {
            // Checked in this order; any other scene data type passes null to add and stops
            // mirroring.
            if (data instanceof BackgroundRenderCommand d) {
                WidgetAdapter.this.add(RectItem.fromDrawCall(d));
            } else if (data instanceof TextElement2 d) {
                WidgetAdapter.this.add(TextItem.fromTextElement(d));
            } else if (data instanceof ItemStackRenderData d) {
                WidgetAdapter.this.add(ItemItem.fromRenderData(d));
            } else {
                WidgetAdapter.this.add(null);
            }
        }
        @Override
        public void submitGeometry(IGeometryData data) {
            // Any raw geometry stops mirroring, whatever its content.
            WidgetAdapter.this.add(null);
        }
    }

    static final class Cell extends SceneNode {
        private @Nullable Object current;

        Cell(String name) {
            super(name);
            setValue(Z_INDEX, 0);
            setPositionType(YogaPositionType.ABSOLUTE);
        }

        void set(@Nullable Object item) {
            // Equal items skip the dirty mark; for items the live stack is still re-pointed, since
            // equality looks only at the compared snapshot.
            if (Objects.equals(item, current)) {
                if (item instanceof ItemItem t) updateLiveStack(t.getStackPair().live);
                return;
            }
            // Items are stored with a snapshot of their stack, so a later change to the live stack
            // shows up as inequality on the next draw.
            this.current = item instanceof ItemItem t ? t.withStackCopy() : item;
            markDirtyIfNeeded();
        }

        /** Points the shown item at the live stack, also in geometry that is already cached. */
        private void updateLiveStack(net.minecraft.class_1799 liveStack) {
            // The cast holds because set calls this only after an ItemItem compared equal to
            // current.
            ItemItem item = (ItemItem) this.current;
            StackPair stackPair = item.getStackPair();
            if (stackPair.live == liveStack) return;
            stackPair.live = liveStack;
            var geometries = getGeometry();
            // Without cached geometry, updating the pair is enough, since render reads live from
            // it.
            if (geometries == null) return;
            for (int i = 0, n = geometries.size(); i < n; i++) {
                // Only decomposed item geometry is re-pointed; other kinds are left as they are.
                if (geometries.get(i) instanceof DecomposingSceneCollector.DecomposedItemGeometry decomposed) {
                    decomposed.setStack(liveStack);
                }
            }
        }

        @Override
        public void render(GuiContext ctx, Opacity mainAlpha) {
            // Read once into a local; null or any other type submits nothing.
            Object toRender = current;
            if (toRender instanceof RectItem drawCall) {
                // Each item is rebuilt against the context's current transform, so the cell's own
                // placement is composed with the recorded pose.
                ctx.getSceneCollector().submit(drawCall.toDrawCall(ctx.createTransform()));
            } else if (toRender instanceof TextItem textElement) {
                ctx.getSceneCollector().submit(textElement.toTextElement(ctx.createTransform()));
            } else if (toRender instanceof ItemItem renderData) {
                ctx.getSceneCollector().submit(renderData.toItemStackRenderData(ctx.createTransform()));
            }
        }
    }

    /** A recorded rectangle draw; the style is carried along but left out of comparison. */
    @lombok.Value
    static class RectItem {
        RenderState state; float x, y, z, width, height;
        @Nullable Object background, border;
        float borderThickness, topLeft, topRight, bottomRight, bottomLeft, opacity;
        int zLevel;
        Matrix3x2f pose;
        @lombok.EqualsAndHashCode.Exclude BoxStyle style;

        static RectItem fromDrawCall(BackgroundRenderCommand d) {
            BoxStyle s = d.style;
            CornerRadii radii = s.radii;
            // Null radii become NaN in all four corners; lombok compares floats with
            // Float.compare, so NaN matches NaN and two uniform rectangles still compare equal.
            boolean uniform = radii == null;
            return new RectItem(d.rectState, d.offsetX, d.offsetY, d.offsetZ, d.width, d.height,
                    unwrapBrush(s.backgroundBrush), unwrapBrush(s.borderBrush), s.borderThickness,
                    uniform ? Float.NaN : radii.topLeft, uniform ? Float.NaN : radii.topRight,
                    uniform ? Float.NaN : radii.bottomRight, uniform ? Float.NaN : radii.bottomLeft,
                    s.opacity, d.transform.getZLevel(), d.transform.getMat3x2(), s);
        }

        BackgroundRenderCommand toDrawCall(Transform base) {
            // Rebuilt from the kept style, not from the unwrapped brushes.
            return new BackgroundRenderCommand(state, composeTransform(base, pose, zLevel), x, y, z, width, height, style);
        }

        @Override
        public String toString() {
            return "YWidgetHudAdapter.RectItem(state=" + state + ", x=" + x + ", y=" + y + ", z=" + z
                    + ", width=" + width + ", height=" + height + ", background=" + background + ", border=" + border
                    + ", borderThickness=" + borderThickness + ", topLeft=" + topLeft + ", topRight=" + topRight
                    + ", bottomRight=" + bottomRight + ", bottomLeft=" + bottomLeft + ", opacity=" + opacity
                    + ", zLevel=" + zLevel + ", pose=" + pose + ", style=" + style + ")";
        }
    }

    /** A recorded text draw; the style is carried along but left out of comparison. */
    @lombok.Value
    static class TextItem {
        /**
         * Equality covers content, unwrapped brushes, shadow, opacity, position, z level and pose;
         * style only serves to rebuild the element.
         */
        RenderStateKey state; float x, y, z;
        TextSequence content;
        @Nullable Object brush, background;
        boolean shadow;
        float opacity;
        int zLevel;
        Matrix3x2f pose;
        @lombok.EqualsAndHashCode.Exclude TextStyle2 style;

        static TextItem fromTextElement(TextElement2 d) {
            var s = d.style;
            return new TextItem(d.state, d.offsetX, d.offsetY, d.offsetZ, d.content,
                    unwrapBrush(s.textBrush), unwrapBrush(s.backgroundBrush),
                    s.shadow, s.opacity, d.transform.getZLevel(), d.transform.getMat3x2(), s);
        }

        TextElement2 toTextElement(Transform base) {
            return new TextElement2(state, composeTransform(base, pose, zLevel), x, y, z, content, style);
        }

        @Override
        public String toString() {
            return "YWidgetHudAdapter.TextItem(state=" + state + ", x=" + x + ", y=" + y + ", z=" + z
                    + ", content=" + content + ", brush=" + brush + ", background=" + background + ", shadow=" + shadow
                    + ", opacity=" + opacity + ", zLevel=" + zLevel + ", pose=" + pose + ", style=" + style + ")";
        }
    }

    /** A recorded item stack draw. */
    @lombok.Value
    static class ItemItem {
        @lombok.experimental.PackagePrivate StackPair stackPair;
        float x, y, z; boolean showDamageBar, showCount; int zLevel; Matrix3x2f pose;

        static ItemItem fromRenderData(ItemStackRenderData d) {
            // Both halves start as the same stack; withStackCopy later replaces the compared half
            // with a snapshot.
            return new ItemItem(new StackPair(d.itemStack, d.itemStack), d.x, d.y, d.z, d.showDamageBar, d.showCount,
                    d.transform.getZLevel(), d.transform.getMat3x2());
        }

        /** Snapshots the stack for comparison while the live stack is still the one drawn. */
        ItemItem withStackCopy() {
            return new ItemItem(new StackPair(stackPair.stack.method_7972(), stackPair.live),
                    x, y, z, showDamageBar, showCount, zLevel, pose);
        }

        ItemStackRenderData toItemStackRenderData(Transform base) {
            // Drawn with the live stack, never the snapshot.
            return new ItemStackRenderData(stackPair.live, composeTransform(base, pose, zLevel), x, y, z,
                    showDamageBar, showCount);
        }

        @Override
        public String toString() {
            return "YWidgetHudAdapter.ItemItem(stack=" + stackPair + ", x=" + x + ", y=" + y + ", z=" + z
                    + ", showDamageBar=" + showDamageBar + ", showCount=" + showCount + ", zLevel=" + zLevel
                    + ", pose=" + pose + ")";
        }
    }

    /**
     * Pairs the stack used for comparison with the live stack that is drawn; only the compared stack
     * takes part in equality.
     */
    static final class StackPair {
        final class_1799 stack;
        /**
         * Mutable so Cell.updateLiveStack can re-point it without changing equality.
         */
        class_1799 live;
        StackPair(class_1799 stack, class_1799 live) {
            this.stack = stack;
            this.live = live;
        }

        @Override public boolean equals(Object obj) {
            // Equality depends only on the compared stacks, through class_1799.method_7973; the
            // live stack is ignored.
            return obj instanceof StackPair p && class_1799.method_7973(stack, p.stack);
        }

        @Override public int hashCode() {
            return Objects.hash(stack.method_7909(), stack.method_7947());
        }
    }

    /** Matrix stack with a z layer, used while recording a widget's draw. */
    static final class MatrixStack implements ZLayerMatrixStack {
        private static final boolean DEBUG = false;
        /**
         * pushMatrix saves the matrix and the z layer side by side in these two stacks.
         */
        private final Deque<Matrix3x2f> transformStack = new ArrayDeque<>();
        private final IntArrayList zLayerStack = new IntArrayList();
        private Matrix3x2f matrix = new Matrix3x2f();
        private int zLayer;

        /**
         * Drops saved state as well as the current pose, so a widget that left pushes unpopped
         * does not affect the next draw.
         */
        void reset() {
            this.transformStack.clear();
            this.zLayerStack.clear();
            matrix.identity();
            zLayer = 0;
        }

        @Override public void translate(float x, float y) {
            matrix.translate(x, y);
        }
        @Override public void scale(float x, float y) {
            matrix.scale(x, y);
        }
        @Override public void rotate(float radian) {
            matrix.rotate(radian);
        }

        @Override public void nextZLayer() {
            this.zLayer++;
        }
        @Override public void previousZLayer() {
            this.zLayer--;
        }
        @Override public void setZLayer(int zLevel) {
            this.zLayer = zLevel;
        }
        @Override public int getZLayer() {
            return this.zLayer;
        }

        @Override public Transform createTransform() {
            // Copies the matrix so later translate or scale calls do not alter transforms already
            // handed out.
            return Transform.of2D(new Matrix3x2f(matrix), this.zLayer);
        }

        @Override public void setIdentity() {
            matrix.identity();
        }

        @Override public void pushMatrix() {
            this.transformStack.push(new Matrix3x2f(matrix));
            this.zLayerStack.push(this.zLayer);
        }
        @Override public void popMatrix() {
            // Popping with nothing saved is ignored, leaving the current pose.
            if (this.transformStack.isEmpty()) return;
            matrix = this.transformStack.pop();
            this.zLayerStack.popInt();
        }

        @Override public IMatrixScope pushScope() {
            this.pushMatrix();
            // Closing the returned scope pops what pushMatrix saved.
            return this::popMatrix;
        }

        @Override public Vector3f transformPosition(float x, float y, float z) {
            // Applies the 2D affine matrix to x and y and offsets z by the layer: with only a
            // translation by (5, 0) and layer 2, (1, 2, 0) maps to (6, 2, 2).
            return new Vector3f(
                    matrix.m00 * x + matrix.m10 * y + matrix.m20,
                    matrix.m01 * x + matrix.m11 * y + matrix.m21,
                    z + this.zLayer);
        }
    }
}
