/*
 * Keeps a fixed pool of eight absolutely positioned child cells and fills them from recorded draw
 * calls. Each frame, a caller takes the recording renderer from beginFrame and draws keys through
 * it. Each drawKeyBox or drawKeyWithCps call becomes a KeyCellState in the next free slot, in call
 * order. clearUnused then empties every slot not filled that frame. A cell marks itself dirty only
 * when its state changes by value, and at render time it replays that state through the shared
 * real renderer.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.awt.Color;
import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.appliedenergistics.yoga.YogaPositionType;
import org.jetbrains.annotations.Nullable;

class KeystrokesGrid extends SceneNode {
    /**
     * Fixed cell count: pushState ignores any draw call after the eighth in a frame.
     */
    private static final int KEY_SLOTS = 8;

    /**
     * Real renderer that each KeyCell uses to replay its stored state. It is separate from
     * collector, which only records.
     */
    final KeystrokeRenderer renderer = new KeystrokeRenderer();
    private final KeyCell[] cells = new KeyCell[KEY_SLOTS];
    private final CellRecorder collector = new CellRecorder();
    /**
     * Index of the next cell to fill. beginFrame resets it, pushState advances it, and clearUnused
     * reads it to find the leftover slots.
     */
    private int nextSlot;

    KeystrokesGrid() {
        super("Keystrokes");
        setValue(Z_INDEX, 0);
        setPositionType(YogaPositionType.ABSOLUTE);
        // Cells are built once here and reused every frame, so a slot index always maps to the
        // same child node.
        for (int i = 0; i < KEY_SLOTS; i++) {
            KeyCell cell = new KeyCell("Keystrokes/key" + i);
            cells[i] = cell;
            addChild(cell);
        }
    }

    KeystrokeRenderer beginFrame() {
        // Resetting to zero makes this frame's draw calls overwrite the slots from the first one.
        // Call this before drawing through the returned recorder, and call clearUnused afterwards.
        nextSlot = 0;
        return collector;
    }

    void clearUnused() {
        // Only slots not filled since beginFrame are cleared. For example, after three draws,
        // slots 3 to 7 get null and draw nothing. A slot that is already null stays unchanged and
        // is not marked dirty.
        for (int i = nextSlot; i < KEY_SLOTS; i++) {
            cells[i].setState(null);
        }
    }

    void pushState(KeyCellState state) {
        // Once all eight slots are used, later states in the same frame are dropped without an
        // error.
        if (nextSlot >= KEY_SLOTS) {
            return;
        }
        cells[nextSlot++].setState(state);
    }

    /**
     * Lombok equality over every field lets setState skip markDirtyIfNeeded for an unchanged key. Colors
     * are held as ARGB ints, so values are compared rather than Color instances.
     */
    @Getter
    @EqualsAndHashCode
    @ToString
    static final class KeyCellState {
        final boolean cpsKey;
        final float x, y, z, width, height;
        final int background, fill;
        final float expansion;
        final String keyText;
        @Nullable final String cpsText;
        final boolean textChroma;
        final int textColor;
        final boolean textShadow;
        final boolean border;
        final int borderColor;
        final double borderThickness;

        public KeyCellState(boolean cpsKey, float x, float y, float z, float width, float height, int bg, int fill, float expansion, String keyText, @Nullable String cpsText, boolean tChroma, int tColor, boolean tShadow, boolean border, int bCol, double bThick) {
            this.cpsKey = cpsKey;
            this.x = x; this.y = y; this.z = z; this.width = width; this.height = height;
            this.background = bg; this.fill = fill; this.expansion = expansion;
            this.keyText = keyText; this.cpsText = cpsText;
            this.textChroma = tChroma; this.textColor = tColor; this.textShadow = tShadow;
            this.border = border; this.borderColor = bCol; this.borderThickness = bThick;
        }
    }

    /** Records each {@code renderer.drawKeyBox}/{@code drawKeyWithCps} call into a {@link KeyCellState} for later replay. */
    final class CellRecorder extends KeystrokeRenderer {
        @Override
        void drawKeyBox(@Nullable ISceneCollector sc, @Nullable ZLayerMatrixStack stack, float x, float y, float z, float width, float height, Color background, Color fill, float expansion, String keyText, ColorSetting textColor, boolean textShadow, boolean border, Color borderColor, double borderThickness) {
            // Colors are stored as ARGB ints from getRGB so that state equality compares values.
            // cpsKey is false and cpsText is null, so replay goes through drawKeyBox.
            pushState(new KeyCellState(false, x, y, z, width, height, background.getRGB(), fill.getRGB(), expansion, keyText, null, textColor.isChroma(), textColor.getRgb(), textShadow, border, borderColor.getRGB(), borderThickness));
        }

        @Override
        void drawKeyWithCps(@Nullable ISceneCollector sc, @Nullable ZLayerMatrixStack stack, float x, float y, float z, float width, float height, Color background, Color fill, float expansion, String keyText, String cpsText, ColorSetting textColor, boolean textShadow, boolean border, Color borderColor, double borderThickness) {
            // cpsKey set to true makes KeyCell replay this state through drawKeyWithCps with the
            // recorded cpsText.
            pushState(new KeyCellState(true, x, y, z, width, height, background.getRGB(), fill.getRGB(), expansion, keyText, cpsText, textColor.isChroma(), textColor.getRgb(), textShadow, border, borderColor.getRGB(), borderThickness));
        }
    }

    /** Per-key leaf node — draws its KeyCellState via the shared renderer, or nothing when unused. */
    final class KeyCell extends SceneNode {
        @Nullable
        private KeyCellState currentState;

        KeyCell(String debugName) {
            super(debugName);
            setValue(Z_INDEX, 0);
            setPositionType(YogaPositionType.ABSOLUTE);
        }

        void setState(@Nullable KeyCellState state) {
            // Objects.equals handles null on either side. An identical state, including null
            // followed by null, returns before markDirtyIfNeeded.
            if (Objects.equals(state, currentState)) {
                return;
            }
            currentState = state;
            markDirtyIfNeeded();
        }

        @Override
        public void render(GuiContext ctx, Opacity cumulativeState) {
            KeyCellState state = currentState;
            if (state == null) {
                return;
            }
            // Colors are rebuilt with hasAlpha set to true so the alpha byte kept from getRGB is
            // not lost.
            Color background = new Color(state.background, true);
            Color fill = new Color(state.fill, true);
            ColorSetting textColor = new ColorSetting(state.textChroma, new Color(state.textColor, true));
            Color borderColor = new Color(state.borderColor, true);
            if (state.cpsKey) {
                renderer.drawKeyWithCps(
                        ctx.getSceneCollector(), ctx.getMatrixStack(),
                        state.x, state.y, state.z, state.width, state.height,
                        background, fill, state.expansion,
                        state.keyText, state.cpsText,
                        textColor,
                        state.textShadow,
                        state.border, borderColor, state.borderThickness
                );
            } else {
                renderer.drawKeyBox(
                        ctx.getSceneCollector(), ctx.getMatrixStack(),
                        state.x, state.y, state.z, state.width, state.height,
                        background, fill, state.expansion,
                        state.keyText,
                        textColor,
                        state.textShadow,
                        state.border, borderColor, state.borderThickness
                );
            }
        }
    }
}
