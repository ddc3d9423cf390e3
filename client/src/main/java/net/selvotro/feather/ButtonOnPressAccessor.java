/*
 * Declares a getter and a setter for an onPress Consumer of class_4185.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.minecraft.class_4185;

public interface ButtonOnPressAccessor {
    void feather$setOnPress(Consumer<class_4185> onPress);
    Consumer<class_4185> feather$getOnPress();
}
