package net.selvotro.feather;

import java.util.Random;

import net.selvotro.feather.mixin.core.SoundEngineAccessor;
import net.selvotro.feather.mixin.core.SoundManagerAccessor;
import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_4227;
import net.minecraft.class_5819;

public class SoundPlayer {

    /**
     * Plays the sound at the listener's current position with a fresh random seed on each call.
     * playSound builds its instance through method_4758 instead.
     */
    public static void playSoundAtListener(class_3414 sound, float volume) {

        class_310 mc = class_310.method_1551();
        class_4227 listener = ((SoundEngineAccessor) ((SoundManagerAccessor) mc.method_1483()).getSoundEngine()).getListener();

        class_1109 instance = new class_1109(sound, class_3419.field_15248, volume, 1.0F, class_5819.method_43049(new Random().nextLong()), listener.method_55585().comp_2165().field_1352, listener.method_55585().comp_2165().field_1351, listener.method_55585().comp_2165().field_1350);
        class_310.method_1551().method_1483().method_4873(instance);
    }

    public static void playSound(class_3414 sound, float volume) {
        class_1109 instance =  class_1109.method_4758(sound, volume);
        class_310.method_1551().method_1483().method_4873(instance);
    }

}
