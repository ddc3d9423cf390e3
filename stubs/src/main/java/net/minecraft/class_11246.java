// Stand-in for the game class net.minecraft.class_11246 (intermediary name), the GUI render state: a plain stand-in with
// only the members the client code uses. It holds root layers (field_60043), each the start of a chain of layers going up
// (field_60048), whose simple elements (field_60050) an element added goes to, in the current layer (field_60044): the layer
// over the topmost one whose elements its bounds overlap (method_71531, method_71532), going up a layer (method_71067); the
// blur (method_71299) marks the root layer it comes before (field_60314, none this frame: Integer.MAX_VALUE) and starts a new
// one; the layers before the blur or after it, and their simple elements, are visited in order (method_71074,
// method_71060); clearing (method_70926) starts the next frame's state. No game logic beyond that.
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

public class class_11246 {
    public final List<class_11246.class_11276> field_60043 = new ArrayList<>();
    public class_11246.class_11276 field_60044;
    public int field_60314 = Integer.MAX_VALUE;
    public class_8030 field_60455;
    public class_11246() { method_71059(); }
    public void method_70919(class_11244 a0) {
        if (method_71531(a0)) {
            field_60044.method_71079(a0);
        }
    }
    public void method_70920(class_11245 a0) {
        if (method_71531(a0)) {
            field_60044.method_71080(a0);
        }
    }
    public void method_70926() {
        field_60043.clear();
        field_60314 = Integer.MAX_VALUE;
        method_71059();
    }
    public void method_71059() {
        field_60044 = new class_11246.class_11276(null);
        field_60043.add(field_60044);
    }
    // Goes up a layer from the current one, making it the first time.
    public void method_71067() {
        if (field_60044.field_60048 == null) {
            field_60044.field_60048 = new class_11246.class_11276(field_60044);
        }
        field_60044 = field_60044.field_60048;
    }
    // An element with bounds goes to the layer over the topmost one it overlaps (method_71532); one without is not added.
    boolean method_71531(class_11384 a0) {
        class_8030 bounds = a0.comp_4274();
        if (bounds == null) {
            return false;
        }
        method_71532(bounds);
        return true;
    }
    // From the top of the last root layer's chain down through the parents to the first layer whose elements overlap the
    // bounds, then up one from it; the root layer when none does.
    void method_71532(class_8030 a0) {
        class_11246.class_11276 layer = field_60043.getLast();
        while (layer.field_60048 != null) {
            layer = layer.field_60048;
        }
        boolean found = false;
        while (!(found = method_71530(a0, layer.field_60050) || method_71530(a0, layer.field_60051)
                || method_71530(a0, layer.field_60052) || method_71530(a0, layer.field_60053)) && layer.field_60047 != null) {
            layer = layer.field_60047;
        }
        field_60044 = layer;
        if (found) {
            method_71067();
        }
    }
    boolean method_71530(class_8030 a0, List<? extends class_11384> a1) {
        if (a1 != null) {
            for (class_11384 state : a1) {
                if (state.comp_4274() != null && state.comp_4274().method_71524(a0)) {
                    return true;
                }
            }
        }
        return false;
    }
    // Sorts each layer's simple elements.
    public void method_71062(Comparator<class_11244> a0) {
        method_71074(layer -> layer.field_60050.sort(a0), null);
    }
    public void method_71997(class_11244 a0) {}
    public void method_71299() {
        field_60314 = field_60043.size();
        method_71059();
    }
    public void method_71060(Consumer<class_11244> a0, class_11246.class_11325 a1) {
        method_71074(layer -> layer.field_60050.forEach(a0), a1);
    }
    public void method_71074(Consumer<class_11246.class_11276> a0, class_11246.class_11325 a1) {
        int from = a1 == class_11246.class_11325.field_60317 ? Math.min(field_60314, field_60043.size()) : 0;
        int to = a1 == class_11246.class_11325.field_60316 ? Math.min(field_60314, field_60043.size()) : field_60043.size();
        for (int i = from; i < to; i++) {
            for (class_11246.class_11276 layer = field_60043.get(i); layer != null; layer = layer.field_60048) {
                a0.accept(layer);
            }
        }
    }
    public static class class_11276 {
        public class_11246.class_11276 field_60047;
        public class_11246.class_11276 field_60048;
        public List field_60050 = new ArrayList<class_11244>();
        public List field_60051;
        public List field_60052;
        public List field_60053;
        public List field_60873;
        public class_11276(class_11246.class_11276 a0) { field_60047 = a0; }
        public void method_71079(class_11244 a0) { field_60050.add(a0); }
        public void method_71080(class_11245 a0) {
            if (field_60051 == null) {
                field_60051 = new ArrayList<class_11245>();
            }
            field_60051.add(a0);
        }
        public void method_71081(class_11247 a0) {}
        public void method_71082(class_11256 a0) {
            if (field_60053 == null) {
                field_60053 = new ArrayList<class_11256>();
            }
            field_60053.add(a0);
        }
    }
    // Which root layers are visited: those before the blur (field_60316) or from it on (field_60317).
    public static class class_11325 {
        public static final class_11246.class_11325 field_60316 = new class_11246.class_11325();
        public static final class_11246.class_11325 field_60317 = new class_11246.class_11325();
    }
}
