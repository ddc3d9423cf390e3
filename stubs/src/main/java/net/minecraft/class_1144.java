// Stand-in for the game class net.minecraft.class_1144 (intermediary name), the sound manager: a plain stand-in written
// from the client's uses of it: a sound played is told to the listeners registered (the subtitles), with its sound set,
// whose subtitle is the sound id's subtitle key, and handed to the sound system, which its reload starts and its tick
// ticks; no game logic beyond that.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    // The sound system, which holds the listener.
    private final class_1140 field_5590 = new class_1140();
    public void method_4876(class_4184 camera) { field_5590.method_4840(camera); }
    private final List<class_1145> listeners = new ArrayList<>();
    public String method_20305() { return null; }
    public boolean method_4877(class_1113 a0) { return field_5590.method_4835(a0); } // whether a sound plays: the sound system's answer
    public class_1140.class_11518 method_4873(class_1113 a0) {
        System.out.println("[host] sound played: " + a0.method_4775() + " at " + a0.method_4784() + " " + a0.method_4779() + " " + a0.method_4778());
        class_1146 soundSet = a0.method_4783(this);
        for (class_1145 listener : new ArrayList<>(listeners)) {
            listener.method_4884(a0, soundSet, 16.0F);
        }
        return field_5590.method_4854(a0);
    }
    public void method_18670(boolean paused) { field_5590.method_20185(paused); }
    // The reloader's apply (the sound list prepared: none here).
    public void method_18788(Object prepared, class_3300 manager, class_3695 profiler) { field_5590.method_4837(); }
    public void method_4878(class_1145 listener) { listeners.add(listener); }
    public void method_4866(class_1145 listener) { listeners.remove(listener); }
    // The sound set of a sound id.
    public class_1146 method_4869(class_2960 id) { return new class_1146(class_2561.method_43471("subtitles." + id.method_12832())); }
}
