// Stand-in for the game class net.minecraft.class_332 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTextureView;
import java.util.List;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector2ic;
import org.joml.Vector3f;

public class class_332 extends class_4587 {
    // The style of the text under the cursor, whose hover the screen shows after its render (set by the text's owner).
    private class_2583 field_63848;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    public class_332.HolderOf_method_70863 field_44659;
    public class_11246 field_59826;
    public Object field_60305;
    // The GUI sprites' atlas, which the client's atlases give it (the gui atlas).
    private class_1059 field_61532;
    public class_332() {}
    // As the game's: the GUI render state its elements go to, and its scissor stack (none pushed).
    public class_332(class_310 a0, class_11246 a1, int a2, int a3) {
        field_61532 = a0.method_72703().method_73025(class_2960.method_60656("gui"));
        field_59826 = a1;
        field_44659 = new HolderOf_method_70863();
        lastQuads = quads;
    }
    // A texture's region at (u, v) of a texture of that size, drawn over x, y, width, height: as the game's, handed on to
    // the region form (method_25302, method_25293) and from there to the textured quad, white unless a colour is given.
    public void method_25290(RenderPipeline a0, class_2960 a1, int a2, int a3, float a4, float a5, int a6, int a7, int a8, int a9) {
        method_25302(a0, a1, a2, a3, a4, a5, a6, a7, a6, a7, a8, a9);
    }
    public void method_25291(RenderPipeline a0, class_2960 a1, int a2, int a3, float a4, float a5, int a6, int a7, int a8, int a9, int a10) {
        method_25293(a0, a1, a2, a3, a4, a5, a6, a7, a6, a7, a8, a9, a10);
    }
    public void method_25302(RenderPipeline a0, class_2960 a1, int a2, int a3, float a4, float a5, int a6, int a7, int a8, int a9, int a10, int a11) {
        method_25293(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, -1);
    }
    public void method_25294(int a0, int a1, int a2, int a3, int a4) {}
    // A string with its shadow.
    public void method_25303(class_327 a0, String a1, int a2, int a3, int a4) { method_51433(a0, a1, a2, a3, a4, true); }
    public void method_27535(class_327 a0, class_2561 a1, int a2, int a3, int a4) { method_51439(a0, a1, a2, a3, a4, true); }
    // The scaled window's width.
    public int method_51421() { return class_310.method_1551().method_22683().method_4486(); }
    // The scaled window's height.
    public int method_51443() { return class_310.method_1551().method_22683().method_4502(); }
    // A textured quad of a texture (x1, x2, y1, y2): as the game's, handed on with the texture's view and sampler.
    public void method_25295(RenderPipeline a0, class_2960 a1, int a2, int a3, int a4, int a5, float a6, float a7, float a8, float a9, int a10) {
        class_1044 texture = class_310.method_1551().method_1531().method_4619(a1);
        method_70847(a0, texture.method_71659(), texture.field_63613, a2, a4, a3, a5, a6, a7, a8, a9, a10);
    }
    // As the game's, the quad goes to the GUI render state, whose renderer draws nothing here: what it showed (the GUI
    // sprite being drawn, else its texture) and its colour are kept in the order drawn, which the host's state line reads.
    private void method_70847(RenderPipeline a0, GpuTextureView a1, class_12137 a2, int a3, int a4, int a5, int a6, float a7, float a8, float a9, float a10, int a11) {
        quads.add(new Quad(sprite != null ? sprite.toString() : a1 == null || a1.texture() == null ? "no texture" : a1.texture().getLabel(), a11));
    }
    // The textured quads drawn through this context; the newest context's (the last frame's, between frames).
    private final List<Quad> quads = new java.util.ArrayList<>();
    public static List<Quad> lastQuads = List.of();
    public record Quad(String shown, int color) {}
    // The GUI sprite whose quad is being handed on.
    private class_2960 sprite;
    public void method_25296(int a0, int a1, int a2, int a3, int a4, int a5) {}
    public void method_44379(int a0, int a1, int a2, int a3) {}
    public void method_44380() {}
    public void method_48196(RenderPipeline a0, int a1, int a2, int a3, int a4, int a5) {}
    public void method_51427(class_1799 a0, int a1, int a2) {}
    // A stack's decorations over its slot: its count (nothing is drawn here).
    public void method_51432(class_327 font, class_1799 stack, int x, int y, String countText) {
        if (!stack.method_7960()) {
            method_64859(font, stack, x, y, countText);
        }
    }
    private void method_64859(class_327 font, class_1799 stack, int x, int y, String countText) {}
    public void method_51430(Object a0, class_5481 a1, int a2, int a3, int a4, boolean a5) {}
    public void method_51433(Object a0, Object a1, int a2, int a3, int a4, boolean a5) { texts.add(String.valueOf(a1)); }
    public void method_51439(Object a0, Object a1, int a2, int a3, int a4, boolean a5) { texts.add(a1 instanceof class_2561 text ? text.getString() : String.valueOf(a1)); }
    public void method_51439(class_327 a0, class_2561 a1, int a2, int a3, int a4, boolean a5) { texts.add(a1.getString()); }
    // The texts drawn in this context (a string, or a text's string), in the order drawn; nothing else of them is kept.
    public final List<String> texts = new java.util.ArrayList<>();
    // A tooltip of text lines and the item's tooltip data at a point: made into tooltip components, placed by the hovered
    // positioner.
    public void method_51437(class_327 font, List<class_2561> lines, java.util.Optional<class_5632> data, int x, int y, class_2960 background) {
        List<class_5684> components = new java.util.ArrayList<>();
        for (class_2561 line : lines) {
            components.add(class_5684.method_32662(line.method_30937()));
        }
        data.ifPresent(tooltipData -> components.add(components.isEmpty() ? 0 : 1, class_5684.method_32663(tooltipData)));
        method_51435(font, components, x, y, class_8001.field_41687, background);
    }
    // An item's tooltip: its lines as the current screen gives them.
    public void method_51446(class_327 font, class_1799 stack, int x, int y) {
        method_51437(font, class_437.method_25408(class_310.method_1551(), stack), stack.method_32347(), x, y, null);
    }
    // Places a tooltip of components: its size from theirs, its place from the positioner, within the scaled window; in
    // the pose pushed for it, its background (class_8002.method_47946) at that place, as the game's does.
    public void method_51435(class_327 font, List<class_5684> components, int x, int y, class_8000 positioner, class_2960 background) {
        if (components.isEmpty()) {
            return;
        }
        int width = 0;
        int height = 0;
        for (class_5684 component : components) {
            width = Math.max(width, component.method_32664(font));
            height += component.method_32661(font);
        }
        int tooltipWidth = width;
        int tooltipHeight = height;
        Vector2ic position = positioner.method_47944(method_51421(), method_51443(), x, y, width, height);
        int left = position.x();
        int top = position.y();
        pose.pushMatrix();
        class_8002.method_47946(this, left, top, tooltipWidth, tooltipHeight, background);
        pose.popMatrix();
        String shown = components.size() + " lines, " + width + " wide";
        if (!shown.equals(lastTooltip)) {
            lastTooltip = shown;
            System.out.println("[host] tooltip: " + shown);
        }
    }
    // The tooltip last placed, printed when it changes.
    private static String lastTooltip;
    public Matrix3x2fStack method_51448() { return pose; }
    public void method_51452() {}
    // A GUI sprite over x, y, width, height: as the game's, the GUI atlas's sprite of that id, stretched (the stand-in reads
    // no sprite's scaling), its quad handed on in the colour given (white where none is).
    public void method_52706(class_2960 a0, int a1, int a2, int a3, int a4) { method_52706(class_10799.field_56883, a0, a1, a2, a3, a4); }
    public void method_52706(RenderPipeline a0, class_2960 a1, int a2, int a3, int a4, int a5) { method_52707(a0, a1, a2, a3, a4, a5, -1); }
    public void method_52707(RenderPipeline a0, class_2960 a1, int a2, int a3, int a4, int a5, int a6) {
        class_1058 s = field_61532.method_4608(a1);
        drawSprite(a0, a1, s, a2, a3, a4, a5, s.method_4594(), s.method_4577(), s.method_4593(), s.method_4575(), a6);
    }
    // A part of a GUI sprite: the region at (u, v) of its width x height, drawn over x, y, width, height.
    public void method_52708(RenderPipeline a0, class_2960 a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, int a9) {
        class_1058 s = field_61532.method_4608(a1);
        float du = s.method_4577() - s.method_4594(), dv = s.method_4575() - s.method_4593();
        drawSprite(a0, a1, s, a6, a7, a8, a9, s.method_4594() + du * a4 / a2, s.method_4594() + du * (a4 + a8) / a2,
                s.method_4593() + dv * a5 / a3, s.method_4593() + dv * (a5 + a9) / a3, -1);
    }
    private void drawSprite(RenderPipeline pipeline, class_2960 id, class_1058 s, int x, int y, int width, int height, float u1, float u2, float v1, float v2, int color) {
        if (width != 0 && height != 0) {
            sprite = id;
            method_25295(pipeline, s.method_45852(), x, x + width, y, y + height, u1, u2, v1, v2, color);
            sprite = null;
        }
    }
    // A texture's region as the game's: its texture coordinates (u, v and the region's size over the texture's), the quad
    // handed on in the colour given.
    public void method_25293(RenderPipeline a0, class_2960 a1, int a2, int a3, float a4, float a5, int a6, int a7, int a8, int a9, int a10, int a11, int a12) {
        method_25295(a0, a1, a2, a2 + a6, a3, a3 + a7, a4 / a10, (a4 + a8) / a10, a5 / a11, (a5 + a9) / a11, a12);
    }
    public void method_70845(class_2960 a0, int a1, int a2, int a3, int a4, float a5, float a6, float a7, float a8) {}
    public void method_70856(class_10017 a0, float a1, Vector3f a2, Quaternionf a3, Quaternionf a4, int a5, int a6, int a7, int a8) {}
    // A tooltip of components drawn now (as a module that draws its own tooltip does): placed as above.
    public void method_71273(class_327 a0, List<class_5684> a1, int a2, int a3, class_8000 a4, class_2960 a5, boolean a6) { method_51435(a0, a1, a2, a3, a4, a5); }
    public void method_71274(List<class_5481> a0, int a1, int a2) {}
    public void method_71278() {}
    public void method_73199() {}
    public void method_74037(Object a) {}
    // The type the client code reaches only through field_44659, never by name: a stand-in with what it calls.
    public static class HolderOf_method_70863 {
        public class_8030 method_70863() { return null; }
    }
}
