package net.selvotro.feather;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4597;
import net.minecraft.class_9799;

/**
 * Draws placed text through the client's font into one buffer source of its own.
 */
public class PlacementTextRenderer implements LocalService, EffectRenderer<Placement> {

    final class_4597.class_4598 bufferSource;
    private final class_310 client = class_310.method_1551();

    public PlacementTextRenderer() {
        // Capacity is 1 << 19.
        this.bufferSource = class_4597.method_22991(new class_9799(1 << 19));
    }

    @Override
    public void reset() {
    }

    @Override
    public void update(List<Placement> placements, long sortKey, float parallaxFactor, ItemSubmitter renderQueue) {
        // An empty list submits nothing.
        if (placements.isEmpty()) {
            return;
        }

        // The list is captured by reference and read only when the item renders. All entries are
        // drawn, then the buffer source is flushed once.
        renderQueue.submit(new RenderItem() {
            @Override
            public void render(PassContext phase) {
                for (Placement entry : placements) {
                    PlacementTextRenderer.this.renderEntry(entry);
                }

                bufferSource.method_22993();
            }

            @Override
            public long getSortKey() {
                return sortKey;
            }

            @Override
            public double getDepth() {
                return parallaxFactor;
            }
        });
    }

    public void update(Placement text, long sortKey, float parallaxFactor, ItemSubmitter renderQueue) {
        renderQueue.submit(new RenderItem() {
            @Override
            public void render(PassContext context) {
                PlacementTextRenderer.this.renderEntry(text);

                bufferSource.method_22993();
            }

            @Override
            public long getSortKey() {
                return sortKey;
            }

            @Override
            public double getDepth() {
                return parallaxFactor;
            }
        });
    }

    void renderEntry(Placement entry) {
        // Entries without a brush draw nothing.
        if (entry.layer.textBrush == null) {
            return;
        }

        boolean isCharBrush = entry.layer.textBrush instanceof IdPayload;
        // An IdPayload brush on plain text is coloured per character. For other content it takes a
        // single colour at the entry's origin.
        if (entry.content instanceof PlainText && isCharBrush) {
            this.renderCharacterBrush(entry, (IdPayload) entry.layer.textBrush);
            return;
        }

        int color;
        int lightmapCoordinates;
        if (isCharBrush) {
            color = ChromaMode.calculateNormal(entry.x, entry.y, ((IdPayload) entry.layer.textBrush).value);
            lightmapCoordinates = 15728880;
        } else if (entry.layer.textBrush instanceof SolidColor) {
            color = ((SolidColor) entry.layer.textBrush).color;
            lightmapCoordinates = 15728880;
        } else if (entry.layer.textBrush instanceof Dimensions) {
            color = ((Dimensions) entry.layer.textBrush).width;
            lightmapCoordinates = ((Dimensions) entry.layer.textBrush).height;
        } else {
            // Unsupported brushes draw nothing after the assertion.
            Assert.fail("{} is not supported as a text brush", entry.layer.textBrush.getClass());
            return;
        }


        int backgroundColor = this.backgroundColor(entry);
        FormattedText text = entry.content;
        // Only these three content types are drawn; any other content is skipped.
        if (text instanceof FormattedTextWrapper) {
            this.client.field_1772.method_22942(
                    ((FormattedTextWrapper) text).getOrderedText(),
                    entry.x,
                    entry.y,
                    color,
                    entry.layer.shadow,
                    entry.transform,
                    this.bufferSource,
                    this.toTextLayerMode(entry.style),
                    backgroundColor,
                    lightmapCoordinates);
        } else if (text instanceof TextWrapper) {
            this.client.field_1772.method_27522(
                    ((TextWrapper) text).getText(),
                    entry.x,
                    entry.y,
                    color,
                    entry.layer.shadow,
                    entry.transform,
                    this.bufferSource,
                    this.toTextLayerMode(entry.style),
                    backgroundColor,
                    lightmapCoordinates);
        } else if (text instanceof PlainText) {
            this.client.field_1772.method_27521(
                    ((PlainText) text).getText(),
                    entry.x,
                    entry.y,
                    color,
                    entry.layer.shadow,
                    entry.transform,
                    this.bufferSource,
                    this.toTextLayerMode(entry.style),
                    backgroundColor,
                    lightmapCoordinates);
        }
    }

    private int backgroundColor(Placement entry) {
        // No background brush yields 0. Only a SolidColor background is supported.
        if (entry.layer.backgroundBrush == null) {
            return 0;
        }

        if (entry.layer.backgroundBrush instanceof SolidColor) {
            return ((SolidColor) entry.layer.backgroundBrush).color;
        }

        Assert.fail("{} is not supported as a text background brush", entry.layer.backgroundBrush.getClass());
        return 0;
    }

    private void renderCharacterBrush(Placement entry, IdPayload brush) {
        if (entry.content instanceof PlainText) {
            this.renderStringBrush(entry, (PlainText) entry.content, brush);
            return;
        }
    }

    private void renderStringBrush(Placement entry, PlainText text, IdPayload brush) {
        float x = entry.x;
        int backgroundColor = this.backgroundColor(entry);
        String baseString = text.getText();

        int i = 0;
        while (i < baseString.length()) {
            // The colour is recomputed at each character's x, so it varies along the string.
            int color = ChromaMode.calculateNormal(x, entry.y, brush.value);
            String characterString = String.valueOf(baseString.charAt(i));

            this.client.field_1772.method_27521(
                    characterString,
                    x,
                    entry.y,
                    color,
                    entry.layer.shadow,
                    entry.transform,
                    this.bufferSource,
                    this.toTextLayerMode(entry.style),
                    backgroundColor,
                    15728880);

            // Move x by the width of the character just drawn.
            x += this.client.field_1772.method_1727(characterString);
            i++;
        }
    }

    private class_327.class_6415 toTextLayerMode(ValueKey key) {
        // Only the two default keys map to a layer mode; any other key throws.
        if (key == ValueKey.DEFAULT_PRIMARY) {
            return class_327.class_6415.field_33993;
        } else if (key == ValueKey.DEFAULT_SECONDARY) {
            return class_327.class_6415.field_33994;
        } else {
            throw new UnsupportedOperationException();
        }
    }
}
