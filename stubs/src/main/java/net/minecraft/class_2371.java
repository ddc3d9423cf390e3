// Stand-in for the game class net.minecraft.class_2371 (intermediary name), a list of a fixed size with a default value:
// a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.ArrayList;

public class class_2371<T> extends ArrayList<T> {
    public static <E> class_2371<E> method_10213(int a0, E a1) {
        class_2371<E> list = new class_2371<>();
        for (int i = 0; i < a0; i++) {
            list.add(a1);
        }
        return list;
    }
}
