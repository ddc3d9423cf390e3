/*
 * Draws text elements through a render backend callback: renderText handles one element and
 * renderTextBatch a slice of a geometry list. Each element goes to renderEntry, which picks colour
 * and lightmap from the text brush and draws through the TextUtils helpers. Chroma brushes over
 * plain strings are drawn one character at a time so each glyph gets its own colour. Elements with
 * a non-2D transform get TextUtils.init calls before and after drawing.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_327;

import org.joml.Matrix4f;

public class TextBatcher {

    private static final FeatherAssert LOGGER = Assertions.forName("TextBatcher");

    /**
     * One buffer source is shared by every draw this batcher makes.
     */
    private final BufferSource bufferSource = new PriorityBufferSource();
    /**
     * Scratch matrix reused by computeMatrix for 2D elements, so a returned matrix stays valid
     * only until the next 2D element is processed.
     */
    private final Matrix4f matrixScratch = new Matrix4f();
    private final VertexCaptureCache chromaRenderer = new VertexCaptureCache();
    /**
     * Kept as a field so the capture cache can call drawText itself when it has no cached result.
     */
    private final VertexCaptureCache.Drawer chromaCallback = this::drawText;
    private final class_310 client = class_310.method_1551();

    public void renderText(TextElement2 data, RenderBackend commandList) {
        // The lambda runs inside drawWithCallback, and its parameter shadows the field.
        commandList.drawWithCallback(bufferSource, bufferSource -> {
            boolean transform2D = data.transform.is2D();
            if (!transform2D) {
                TextUtils.init();
            }
            try {
                renderEntry(bufferSource, data);
            } finally {
                // In a finally block so the closing init call runs even when renderEntry throws.
                if (!transform2D) {
                    TextUtils.init();
                }
            }
        });
    }

    public void renderTextBatch(List<IGeometryData> list, int start, int count, RenderBackend commandList) {
        // Elements are copied out before the callback runs, so the callback reads the snapshot
        // rather than the list; start plus count must stay within the list size, and each element
        // in that range must be a TextElement2 or the cast throws.
        TextElement2[] snapshot = new TextElement2[count];
        for (int i = 0; i < count; i++) {
            snapshot[i] = (TextElement2) list.get(start + i);
        }
        commandList.drawWithCallback(bufferSource, bufferSource -> {
            for (TextElement2 data : snapshot) {
                boolean transform2D = data.transform.is2D();
                if (!transform2D) {
                    TextUtils.init();
                }
                try {
                    renderEntry(bufferSource, data);
                } finally {
                    if (!transform2D) {
                        TextUtils.init();
                    }
                }
            }
        });
    }

    private void renderEntry(BufferSource bufferSource, TextElement2 data) {
        // An element without a text brush draws nothing.
        if (data.style.textBrush == null) {
            return;
        }

        boolean isChroma = data.style.textBrush instanceof AlphaKey;
        // Only StringText content is split per character; other chroma content gets a single
        // colour computed from its offset.
        boolean chromaPerChar = isChroma && data.content instanceof StringText;

        if (chromaPerChar) {
            drawChromaText(bufferSource, data, (AlphaKey) data.style.textBrush);
            return;
        }

        float opacity = data.style.opacity;

        int textColor;
        int lightmap;
        if (isChroma) {
            textColor = ChromaMode.calculateNormal(data.offsetX, data.offsetY, ((AlphaKey) data.style.textBrush).alpha);
            lightmap = 0x00F000F0;
        } else if (data.style.textBrush instanceof SolidColor) {
            textColor = ((SolidColor) data.style.textBrush).color;
            lightmap = 0x00F000F0;
        } else if (data.style.textBrush instanceof ColorLightmapBrush) {
            textColor = ((ColorLightmapBrush) data.style.textBrush).color;
            lightmap = ((ColorLightmapBrush) data.style.textBrush).lightmap;
        } else {
            // Unsupported brush types are reported and the element is skipped.
            LOGGER.fail("Brush type {} is not supported as a text brush", data.style.textBrush.getClass());
            return;
        }
        // Opacity is applied to both the text and the background colour before drawing.
        textColor = ColorUtil.multiplyAlpha(textColor, opacity);
        int bgColor = ColorUtil.multiplyAlpha(getBackgroundColour(data), opacity);

        Matrix4f mat = computeMatrix(data);
        // The capture cache is tried only for 2D elements while FrameStats is enabled; when
        // drawCached returns false the element is drawn directly below.
        if (FrameStats.isEnabled() && data.transform.is2D()) {
            if (chromaRenderer.drawCached(data, mat, textColor, bgColor, lightmap, bufferSource, chromaCallback)) {
                return;
            }
        }
        drawText(bufferSource, data, mat, textColor, bgColor, lightmap);
    }

    private void drawText(BufferSource bufferSource, TextElement2 data, Matrix4f mat, int textColor, int bgColor, int lightmap) {
        TextSequence content = data.content;
        // Content that is none of the three handled types draws nothing.
        if (content instanceof FlowText) {
            TextUtils.drawSequence(client.field_1772, ((FlowText) content).getOrderedText(), data.offsetX, data.offsetY, textColor, data.style.shadow,
                    mat, bufferSource, toFontDisplayMode(data.state), bgColor, lightmap);
        } else if (content instanceof ComponentText) {
            TextUtils.drawComponent(client.field_1772, ((ComponentText) content).getComponent(), data.offsetX, data.offsetY, textColor, data.style.shadow,
                    mat, bufferSource, toFontDisplayMode(data.state), bgColor, lightmap);
        } else if (content instanceof StringText) {
            TextUtils.drawString(client.field_1772, ((StringText) content).getText(), data.offsetX, data.offsetY, textColor, data.style.shadow,
                    mat, bufferSource, toFontDisplayMode(data.state), bgColor, lightmap);
        }
    }

    private Matrix4f computeMatrix(TextElement2 data) {
        if (data.transform.is2D()) {
            // The Z value from transformZ is truncated to an int for the 2D matrix.
            return Transform.toMatrix4Into(data.transform.getMat3x2(),
                    (int) data.transform.transformZ(data.offsetX, data.offsetY, data.offsetZ), matrixScratch);
        }
        return data.transform.getMat4();
    }

    private int getBackgroundColour(TextElement2 data) {
        // No background brush gives colour 0.
        if (data.style.backgroundBrush == null) {
            return 0;
        }
        if (data.style.backgroundBrush instanceof SolidColor) {
            return ((SolidColor) data.style.backgroundBrush).color;
        }
        LOGGER.fail("Brush type {} is not supported as a text background brush", data.style.backgroundBrush.getClass());
        return 0;
    }

    private void drawChromaText(BufferSource bufferSource, TextElement2 data, AlphaKey brush) {
        if (data.content instanceof StringText) {
            drawChromaCharacters(bufferSource, data, (StringText) data.content, brush);
        }
    }

    private void drawChromaCharacters(BufferSource bufferSource, TextElement2 data, StringText content, AlphaKey brush) {
        // Each character is drawn at the running position, which then advances by that character's
        // width: for "ab", 'a' is drawn at offsetX and 'b' at offsetX plus the width of 'a'.
        float position = data.offsetX;
        float opacity = data.style.opacity;

        int bgColor = ColorUtil.multiplyAlpha(getBackgroundColour(data), opacity);

        Matrix4f mat = computeMatrix(data);

        String stringContent = content.getText();
        for (int ind = 0; ind < stringContent.length(); ind++) {
            // The chroma colour is recomputed from each character's X position, so the colour
            // varies along the string.
            int charColor = ColorUtil.multiplyAlpha(ChromaMode.calculateNormal(position, data.offsetY, brush.alpha), opacity);
            String stringChar = String.valueOf(stringContent.charAt(ind));
            TextUtils.drawString(client.field_1772, stringChar, position, data.offsetY,
                    charColor, data.style.shadow,
                    mat, bufferSource, toFontDisplayMode(data.state), bgColor, 0x00F000F0);
            position += client.field_1772.method_1727(stringChar);
        }
    }

    private class_327.class_6415 toFontDisplayMode(RenderStateKey state) {
        if (state == RenderStateKey.NORMAL) {
            return class_327.class_6415.field_33993;
        } else if (state == RenderStateKey.NO_DEPTH) {
            return class_327.class_6415.field_33994;
        }
        // Render states other than NORMAL and NO_DEPTH are rejected with an exception.
        throw new UnsupportedOperationException();
    }

}
