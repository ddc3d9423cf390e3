package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import it.unimi.dsi.fastutil.ints.IntLinkedOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.ArrayList;
import java.util.List;

import org.appliedenergistics.yoga.YogaEdge;

// Crosshair editor: a 15x15 pixel grid editing either the reachable or the non-reachable
// crosshair set (selectedPixels), plus preset buttons that replace the selection wholesale.
@ProfileClass
public class CrosshairOptions extends Box {

    static final String CROSSHAIR_LAYOUT_PATH        = "dawn:ui/editors/crosshair.xml";
    static final String CROSSHAIR_PRESET_LAYOUT_PATH = "dawn:ui/editors/crosshair-preset.xml";
    // Style sheet for the crosshair editor.
    public  static final String CROSSHAIR_STYLE_PATH       = "dawn:ui/editors/crosshair.css";

    private static final int GRID_SIZE = 15;
    /**
     * 15 * 15 / 2 = 112, which is row 7, column 7, the middle cell.
     */
    private static final int CENTER_INDEX = GRID_SIZE * GRID_SIZE / 2;
    // Style class marking a selected cell.
    private static final String ACTIVE_CLASS = "activated";
    private static final int PRESET_COLUMN_SIZE = 8;

    // Preset pixel layouts, as indices into the 15x15 grid.
    private static final int[][] PRESETS = {
            { 52, 67, 82, 97, 112, 127, 142, 157, 172, 108, 109, 110,
                    111, 113, 114, 115,  116 },
            { 82, 67, 52, 142, 157, 172, 108, 109, 110, 114, 115, 116, 112 },
            { 82, 67, 52, 142, 157, 172, 108, 109, 110, 114, 115, 116,
                    112, 111, 97, 113, 127, 79, 64, 65, 69, 70, 85,
                    139, 154, 155, 159, 160,  145 },
    };

    private final ReachableBlockService selectionStore;
    private final boolean reachable;
    /**
     * A linked set keeps insertion order, so saveSelection emits pixels in the order they were
     * selected.
     */
    final IntSet selectedPixels = new IntLinkedOpenHashSet();
    private final CrosshairGrid grid;

    public CrosshairOptions(boolean reachable, boolean applyStyles) {
        super("Crosshair");
        this.selectionStore = GuiceServices.getInstance(ReachableBlockService.class);
        this.reachable = reachable;
        // The panel content loads into `this`; applyStyles also applies the editor's style sheet.
        final UiRoot names = applyStyles
                ? IconSetter.loadWithStyle(this, "wish:ui/editors/crosshair.xml", "wish:ui/editors/crosshair.css")
                : UiLoader.loadTemplate("wish:ui/editors/crosshair.xml").instantiate(this);
        // Fill the parent pane.
        setWidth(LayoutValue.ofPercent(100f));
        setHeight(LayoutValue.ofPercent(100f));
        UiFactory.applyIconGlyph(names.getNode("infoIcon", TextElement.class), '\uF05a');
        IconSetter.setFontWeight(names.getNode("descriptionText", TextElement.class), 800);
        // Seed the grid from the set this instance edits.
        for (int num : selectionStore.getReachablePixels(reachable)) selectedPixels.add(num);
        grid = new CrosshairGrid();
        names.getNode("gridSlot", Box.class).addChild(grid);
        grid.refreshCells();
        buildPresets(names.getNode("selections", Box.class));
    }

    public void saveSelection() {
        // Build a fresh list, so later edits to selectedPixels do not change what was handed to
        // the async save.
        final List<Integer> pixels = new ArrayList<>(selectedPixels.size());
        selectedPixels.forEach(pixel -> pixels.add(pixel));
        selectionStore.markPixelsAsync(reachable, pixels);
    }

    private void buildPresets(final Box selections) {
        Box column = null;
        for (int i = 0; i < PRESETS.length; i++) {
            // A new column starts every 8 presets. At i = 0 one is always created, so column is
            // never null below.
            if (i % PRESET_COLUMN_SIZE == 0) {
                column = new Box("Crosshair Preset Column");
                column.getStyleSet().addName("selection-column");
                selections.addChild(column);
            }

            final int[] preset = PRESETS[i];
            final UiRoot block = IconSetter.loadTemplate("wish:ui/editors/crosshair-preset.xml");
            final Box preview = block.getNode("preview", Box.class);
            // Each cell is 100 / 15, about 6.67 percent. Index 17 gives column 2 and row 1, so
            // left is 13.3 percent and top is 6.67 percent.
            final float cell = 100f / GRID_SIZE;
            for (int pixel : preset) {
                final Box dot = new Box("Crosshair Preset Cell");
                dot.getStyleSet().addName("selection-preview-cell");
                dot.setPosition(YogaEdge.LEFT, LayoutValue.ofPercent((pixel % GRID_SIZE) * cell));
                dot.setPosition(YogaEdge.TOP, LayoutValue.ofPercent((pixel / GRID_SIZE) * cell));
                dot.setWidth(LayoutValue.ofPercent(cell));
                dot.setHeight(LayoutValue.ofPercent(cell));
                preview.addChild(dot);
            }

            ((Button) block.getRoot()).setAction(() -> applyPreset(preset));
            column.addChild(block.getRoot());
        }
    }

    private void applyPreset(final int[] preset) {
        selectedPixels.clear();
        for (int pixel : preset) selectedPixels.add(pixel);
        // Restyles all 225 cells, since clear() may have removed any of them.
        grid.refreshCells();
    }

    final class CrosshairGrid extends Box implements Marker2 {

        private final Box[] cells = new Box[GRID_SIZE * GRID_SIZE];
        private boolean dragging;
        private boolean dragSetsActive;
        private float dragLastX;
        private float dragLastY;

        CrosshairGrid() {
            super("Crosshair Grid");
            getStyleSet().addName("grid");
            for (int row = 0; row < GRID_SIZE; row++) {
                Box rowPanel = new Box("Crosshair Grid Row");
                rowPanel.getStyleSet().addName("grid-row");
                for (int column = 0; column < GRID_SIZE; column++) {
                    final int index = row * GRID_SIZE + column;
                    Box cell = new Box("Crosshair Cell");
                    cell.getStyleSet().addName("cell");
                    if (index == CENTER_INDEX) cell.getStyleSet().addName("center");
                    cells[index] = cell;
                    rowPanel.addChild(cell);
                }
                addChild(rowPanel);
            }
            // Presses start and end a drag; pointer moves paint while dragging.
            register(d -> {
                // Both subscriptions are added to d, so disposing d ends them together.
                Disposables.track(observePointerPressed().subscribe(e -> handlePressed(e)), d);
                Disposables.track(observe(pointerMovedEvent).subscribe(e -> handleDrag(e)), d);
            });
        }

        void refreshCells() { for (int i = 0; i < cells.length; i++) setCellActive(i, selectedPixels.contains(i)); }

        /** Turn cell {@code index}'s activation on ({@code activated}) or off by adding or removing
         *  its {@code activated} style class. */
        private void setCellActive(int index, boolean activated) {
            if (activated) cells[index].getStyleSet().addName(ACTIVE_CLASS);
            else           cells[index].getStyleSet().removeName(ACTIVE_CLASS);
        }

        /** A left press on a cell starts a drag that fills cells, a right press one that clears them;
         *  the pressed cell is applied at once. Releasing either button ends the drag. */
        private void handlePressed(MouseClickEvent e) {
            if (!e.isPress()) {
                // A release only ends an active drag, and only for the left or right button. Other
                // releases pass through unhandled.
                if (dragging && (e.isLeftButton() || e.isRightButton())) {
                    dragging = false;
                    e.setHandled(true);
                }
                return;
            }
            // A second press during a drag, or any other button, is ignored.
            if (dragging || !(e.isLeftButton() || e.isRightButton())) return;
            final int index = indexOf(e.getSource());
            // Presses on the grid or a row panel rather than a cell are ignored.
            if (index < 0) return;
            e.setHandled(true);
            dragging = true;
            // True means clear mode: a right press clears cells and a left press fills them.
            dragSetsActive = e.isRightButton(); // RMB
            dragLastX = getPointerX(e);
            dragLastY = getPointerY(e);
            // The pressed cell is applied now, because a press without any movement produces no
            // drag events.
            togglePixel(index);
            GuiceServices.getInstance(UiActionsService.class).showDefaultUi();
        }

        /** Drag (button held) continues painting the cells it passes over, interpolating between
         *  samples so fast movement still leaves a continuous stroke. */
        private void handleDrag(LocalPointerEvent e) {
            if (!dragging) return;
            final float width = getLayoutWidth();
            final float height = getLayoutHeight();
            // Sampled position, and its clamp into the grid so the final cell is painted even when
            // the pointer has left the grid.
            final float mouseX = getPointerX(e);
            final float mouseY = getPointerY(e);
            final float clampedX = Math.min(Math.max(mouseX, 0), width);
            final float clampedY = Math.min(Math.max(mouseY, 0), height);
            final float startX = dragLastX;
            final float startY = dragLastY;
            // The raw, unclamped position is stored, so the next move can tell whether the
            // previous sample was inside the grid.
            dragLastX = mouseX;
            dragLastY = mouseY;
            final boolean wasInGrid = startX >= 0 && startX <= width && startY >= 0 && startY <= height;
            final boolean isInGrid = mouseX >= 0 && mouseX <= width && mouseY >= 0 && mouseY <= height;
            // dragLast is already updated, so a stroke that leaves and re-enters starts again from
            // the last outside sample.
            if (!wasInGrid && !isInGrid) return; // both samples outside the grid
            final float dx = clampedX - startX;
            final float dy = clampedY - startY;
            // Rounding up makes 15 cells cover at least the width. Example: width 100 gives
            // 7-pixel cells, so x = 99 maps to column 14.
            final float cellWidth = (float) Math.ceil(width / GRID_SIZE);
            final float cellHeight = (float) Math.ceil(height / GRID_SIZE);
            final int steps;
            final float xStep, yStep;
            // One step per cell along the dominant axis; the other axis moves by a rounded share
            // each step. Example: dx 30, dy 10 and 7-pixel cells give 4 steps of (7, 3).
            if (Math.abs(dx) > Math.abs(dy)) {
                steps = Math.abs(Math.round(dx / cellWidth));
                xStep = cellWidth * (dx < 0 ? -1 : 1);
                // Guards against division by zero when the move is shorter than half a cell.
                yStep = Math.round(dy / (steps == 0 ? 1 : steps));
            } else {
                steps = Math.abs(Math.round(dy / cellHeight));
                yStep = cellHeight * (dy < 0 ? -1 : 1);
                xStep = Math.round(dx / (steps == 0 ? 1 : steps));
            }
            for (int s = 0; s < steps; s++) {
                final int positionX = Math.round(startX + xStep * (s + 1));
                final int positionY = Math.round(startY + yStep * (s + 1));
                paintCell(positionX / cellWidth, positionY / cellHeight);
            }
            // Painted even when steps is 0, so short moves still reach the cell under the pointer.
            paintCell(clampedX / cellWidth, clampedY / cellHeight); // final cell, clamped (inclusive)
        }

        /** Paint the cell under a fractional sample ({@code index = (int) grid coordinate}), bounds-checked. */
        private void paintCell(final float col, final float row) {
            final int column = (int) Math.floor(col);
            final int y = (int) Math.floor(row);
            // Coordinates off the grid are ignored. This includes a clamped x equal to the width
            // when that maps to column 15.
            if (column < 0 || column >= GRID_SIZE || y < 0 || y >= GRID_SIZE) return;
            togglePixel(y * GRID_SIZE + column);
        }

        /** Apply the current drag mode (left button fills, right button clears) to one cell,
         *  re-styling only on an actual change so re-covered cells stay stable. */
        private void togglePixel(final int index) {
            final IntSet filled = selectedPixels;
            // add and remove return true only on a real change, so cells crossed again are not
            // restyled.
            if (!dragSetsActive && filled.add(index)) setCellActive(index, true);
            else if (dragSetsActive && filled.remove(index)) setCellActive(index, false);
        }

        private int indexOf(EventDispatcher source) {
            // Identity comparison over all 225 cells; -1 when the source is not a cell.
            for (int i = 0; i < cells.length; i++) if (cells[i] == source) return i;
            return -1;
        }

        // Pointer position relative to this grid: pass through when the event was dispatched on the
        // grid itself (or has no source), else offset by the source's absolute position.
        private float getPointerX(LocalPointerEvent e) {
            final EventDispatcher source = e.getSource();
            if (source == this || source == null) return e.getLocalX();
            // Converts from the source's local coordinates to the grid's by adding the difference
            // between their absolute positions.
            return e.getLocalX() + FlowEventProcessor.getAbsoluteX(source) - FlowEventProcessor.getAbsoluteX((SceneNode) this);
        }

        private float getPointerY(LocalPointerEvent e) {
            final EventDispatcher source = e.getSource();
            if (source == this || source == null) return e.getLocalY();
            return e.getLocalY() + FlowEventProcessor.getAbsoluteY(source) - FlowEventProcessor.getAbsoluteY(this);
        }

    }
}
