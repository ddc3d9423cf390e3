// Stand-in for the game class net.minecraft.class_4235 (intermediary name), the sound system's channel: a plain stand-in with
// the game's sources, each a handle (class_4236) on a source of the sound engine that runs the tasks handed to it on its
// source in order (the game's run them in order on its sound thread: here at once, a failing one reported as the game's
// executor logs it); its tick closes the sources that stopped. No game logic beyond that.
package net.minecraft;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

public class class_4235 {
    private final class_4225 field_18938;
    private final Set<class_4236> field_18937 = new LinkedHashSet<>();
    public class_4235(class_4225 soundEngine) { field_18938 = soundEngine; }
    // A handle on a new source; none when the engine has no more.
    public class_4236 method_19723() {
        class_4224 source = field_18938.method_19663();
        if (source == null) {
            return null;
        }
        class_4236 handle = new class_4236(source);
        field_18937.add(handle);
        return handle;
    }
    public void method_19722() {
        for (Iterator<class_4236> it = field_18937.iterator(); it.hasNext(); ) {
            class_4236 handle = it.next();
            if (handle.field_18941.method_19656()) {
                handle.method_19736();
                it.remove();
            }
        }
    }

    public class class_4236 {
        private class_4224 field_18941;
        private boolean field_18942;
        class_4236(class_4224 source) { field_18941 = source; }
        public boolean method_19732() { return field_18942; }
        public void method_19735(Consumer<class_4224> a0) {
            if (field_18941 != null) {
                try {
                    a0.accept(field_18941);
                } catch (RuntimeException e) {
                    System.out.println("[host] error executing task on the sound executor: " + e);
                }
            }
        }
        public void method_19736() {
            field_18942 = true;
            field_18941.method_19646();
            field_18941 = null;
        }
    }
}
