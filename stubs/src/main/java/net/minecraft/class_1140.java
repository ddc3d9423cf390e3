// Stand-in for the game class net.minecraft.class_1140 (intermediary name), the sound system: a plain stand-in written from the
// client's uses of it: the listener; the sound engine, started at the sound manager's reload (the host's device stays open
// across later reloads), and its channel; a sound played gets a source there, whose handle (class_4235.class_4236) runs the
// game's tasks on it: its data given and played (no sound files are here: each sound plays a second of silence); its tick
// drops the sounds whose sources stopped. The host prints what was set on each sound's source, again at the tick where that
// changed. No game logic beyond that.
package net.minecraft;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import javax.sound.sampled.AudioFormat;

public class class_1140 {
    // The listener of the sounds played: the camera's place.
    private final class_4227 field_18946 = new class_4227();
    public void method_4840(class_4184 camera) { field_18946.method_55584(new class_4227.HolderOf_comp_2165(camera.method_19326())); }
    // Whether a sound plays: handed to a channel and not yet finished (none while the sound system has not started).
    public boolean method_4835(class_1113 a0) { return field_5563 && field_18950.containsKey(a0); }

    private final class_4225 field_18945 = new class_4225();
    private final class_4235 field_18949 = new class_4235(field_18945);
    private final Map<class_1113, class_4235.class_4236> field_18950 = new HashMap<>();
    private boolean field_5563;
    private static final class_4231 SILENCE = new class_4231(ByteBuffer.allocateDirect(88200), new AudioFormat(44100.0F, 16, 1, true, false));

    public void method_4837() {
        if (!field_5563) {
            method_4846();
        }
    }
    private void method_4846() {
        try {
            field_18945.method_19661();
            field_5563 = true;
        } catch (RuntimeException e) {
            System.out.println("[host] error starting the sound system, sounds off: " + e.getMessage());
        }
    }
    public class_1140.class_11518 method_4854(class_1113 sound) {
        if (!field_5563) {
            return class_11518.field_60956;
        }
        class_4235.class_4236 handle = field_18949.method_19723();
        if (handle == null) {
            return class_11518.field_60956;
        }
        field_18950.put(sound, handle);
        handle.method_19735(source -> {
            source.method_19642(SILENCE);
            source.method_19650();
        });
        handle.method_19735(source -> source.hostReport(sound));
        return class_11518.field_60954;
    }
    public void method_20185(boolean paused) {
        if (!paused) {
            method_4857();
        }
        field_18949.method_19722();
    }
    private void method_4857() {
        Iterator<Map.Entry<class_1113, class_4235.class_4236>> iterator = field_18950.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<class_1113, class_4235.class_4236> entry = iterator.next();
            class_4235.class_4236 handle = entry.getValue();
            class_1113 sound = entry.getKey();
            if (handle.method_19732()) {
                iterator.remove();
            } else {
                handle.method_19735(source -> source.hostReport(sound));
            }
        }
    }

    // A sound's play: started, started silently, or not started.
    public enum class_11518 {
        field_60954, field_60955, field_60956
    }
}
