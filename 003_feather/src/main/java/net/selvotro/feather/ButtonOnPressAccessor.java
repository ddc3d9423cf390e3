/*
 * Lets code read and replace the class_4185 consumer stored on an object that implements this
 * interface.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.minecraft.class_4185;

public interface ButtonOnPressAccessor {

    void feather$setOnPress(Consumer<class_4185> onPress);

    Consumer<class_4185> feather$getOnPress();

}
