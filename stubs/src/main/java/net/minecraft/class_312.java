// Stand-in for the game class net.minecraft.class_312 (intermediary name), the mouse handler: a plain stand-in written
// from the client's uses of it. It holds the cursor's place in window pixels (set by cursor events) and hands a button
// press or release to the current screen as a click at the cursor's place in the screen's scaled size (a double click
// within 250 ms of the last it took), or, with no screen open, to the key bindings as the mouse key of that button. It
// holds whether its left, right and middle buttons are down, set from each button event before it goes on; a cursor move
// goes to the current screen, as a drag while a button is held, then its afterMouseMove; a scroll goes to the current
// screen or, with none, moves the hotbar's selection.
package net.minecraft;

public class class_312 {
    private final class_310 client;
    private double field_1795;
    private double field_1794;
    private boolean leftDown;
    private boolean rightDown;
    private boolean middleDown;
    public class_312() { this(null); }
    public class_312(class_310 client) { this.client = client; }
    public double method_1603() { return field_1795; }
    public double method_1604() { return field_1794; }
    public boolean method_1608() { return leftDown; }
    public boolean method_1609() { return rightDown; }
    public void method_1610() {}
    public void method_1612() {}
    public boolean method_1613() { return false; }
    public boolean method_35707() { return middleDown; }
    // The cursor's movement since the game last turned the camera, gathered while the game's window is the active one.
    private double field_1789;
    private double field_1787;
    // The button held down (-1: none), whose moves drag in the current screen.
    private int field_1780 = -1;
    // A cursor event of the window: the current screen hears the move at the cursor's place in its scaled size, and a
    // drag while a button is held; the movement is gathered while the window is the active one.
    public void method_1600(long window, double x, double y) {
        class_437 screen = client == null ? null : client.field_1755;
        if (screen != null) {
            class_1041 size = client.method_22683();
            double scaleX = (double) size.method_4486() / size.method_4480();
            double scaleY = (double) size.method_4502() / size.method_4507();
            screen.method_16014(x * scaleX, y * scaleY);
            if (field_1780 != -1) {
                screen.method_25403(new class_11909(x * scaleX, y * scaleY, new class_11910(field_1780, 0)),
                        (x - field_1795) * scaleX, (y - field_1794) * scaleY);
            }
        }
        // With no screen open the cursor is the player's look: its moves add up until the next frame turns the player.
        if (client != null && client.method_1569() && client.field_1755 == null) {
            field_1789 += x - field_1795;
            field_1787 += y - field_1794;
        }
        field_1795 = x;
        field_1794 = y;
        // Then the screen hears that the mouse moved (the game's afterMouseMove).
        if (screen != null) {
            screen.method_37068();
        }
    }
    // Each frame: the moves since the last one turn the player (the tutorial told first).
    public void method_1606(double timeDelta) {
        double deltaX = field_1789;
        double deltaY = field_1787;
        field_1789 = 0.0;
        field_1787 = 0.0;
        if (client == null || client.field_1755 != null) {
            return;
        }
        client.method_1577().method_4908(deltaX, deltaY);
        if (client.field_1724 != null) {
            client.field_1724.method_5872(deltaX, deltaY);
        }
    }
    // The time of the last press a screen took, and that screen.
    private long lastClickTime;
    private class_437 lastClickScreen;
    // A button event of the window: action 1 press, 0 release.
    // A scroll of the wheel (the window's scroll event): with no overlay, the current screen hears it at the cursor's place in
    // its scaled size, or with none open the player's hotbar selection moves a slot against the scroll, round its nine slots.
    public void method_1598(long window, double horizontal, double vertical) {
        if (client.method_18506() != null) {
            return;
        }
        if (client.field_1755 != null) {
            class_1041 size = client.method_22683();
            client.field_1755.method_25401(field_1795 * size.method_4486() / size.method_4480(), field_1794 * size.method_4502() / size.method_4507(), horizontal, vertical);
        } else if (client.field_1724 != null) {
            double amount = vertical == 0 ? -horizontal : vertical;
            if (amount != 0) {
                class_1661 inventory = client.field_1724.method_31548();
                inventory.method_61496(class_9928.method_61972(Math.signum(amount), inventory.method_67532(), 9));
            }
        }
    }
    public void method_1601(long window, class_11910 input, int action) {
        switch (input.comp_4801()) {
            case 0 -> leftDown = action == 1;
            case 1 -> rightDown = action == 1;
            case 2 -> middleDown = action == 1;
            default -> { }
        }
        field_1780 = action == 1 ? input.comp_4801() : -1;
        class_437 screen = client == null ? null : client.field_1755;
        if (screen == null) {
            class_3675.class_306 key = class_3675.class_307.field_1672.method_1447(input.comp_4801());
            class_304.method_1416(key, action != 0);
            if (action == 1) {
                class_304.method_1420(key);
            }
            return;
        }
        class_1041 size = client.method_22683();
        class_11909 click = new class_11909(field_1795 * size.method_4486() / size.method_4480(), field_1794 * size.method_4502() / size.method_4507(), input);
        if (action == 1) {
            // A press within 250 ms of the last one the same screen took is a double click, as the game's.
            long time = System.nanoTime() / 1_000_000L;
            if (screen.method_25402(click, lastClickScreen == screen && time - lastClickTime < 250L)) {
                lastClickTime = time;
                lastClickScreen = screen;
            }
        } else {
            screen.method_25406(click);
        }
    }
}
