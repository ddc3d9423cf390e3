// Stand-in for the game class net.minecraft.class_410 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

public class class_410 extends class_437 {
    public class_410() {}
    public class_410(BooleanConsumer callback, class_2561 title, class_2561 message) {}
    public class_410(BooleanConsumer callback, class_2561 title, class_2561 message, class_2561 yes, class_2561 no) {}
}
