/*
 * Reads and replaces the press handler of a class_4185 that has been cast to this type.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.minecraft.class_4185;

public interface ButtonOnPressAccessor {

  void feather$setOnPress(Consumer<class_4185> onPress);

  Consumer<class_4185> feather$getOnPress();
}
