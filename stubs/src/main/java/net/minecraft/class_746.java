// Stand-in for the game class net.minecraft.class_746 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_746 extends class_742 {
    public class_634 field_3944;
    public boolean field_5957;
    public boolean field_6000;
    public float field_6212;
    public float field_6250;
    public int field_6254;
    // The client's player, made with the client's profile (its session's player), as the game's connection gives it.
    public class_746() { super(null, class_310.method_1551() == null ? null : class_310.method_1551().method_53462()); }
    // Its input: the keyboard's, over the client's options.
    public class_743 field_3913 = new class_743(class_310.method_1551() == null ? null : class_310.method_1551().field_1690);
    @Override
    public boolean method_7340() { return true; }
    // It sneaks while its input does.
    public boolean method_5715() { return field_3913.field_54155.comp_3164(); }
    // Its movement's tick: the input ticks; it starts sprinting when it may and the sprint key is held, and stops when it no
    // longer moves forward; it jumps while the jump key is held; flying, the jump and sneak keys move it up and down at its
    // fly speed.
    @Override
    public void method_6007() {
        boolean jumping = field_3913.field_54155.comp_3163();
        field_3913.method_3129();
        class_10185 input = field_3913.field_54155;
        // A jump pressed in the air (not flying, not riding) starts its gliding where it may, which it tells the server.
        if (input.comp_3163() && !jumping && !method_31549().field_7479 && !method_5765() && method_23668()) {
            field_3944.method_48296().method_10743(new class_2848(this, class_2848.class_2849.field_12982));
        }
        if (method_48300() && input.comp_3165()) {
            method_5728(true);
        } else if (method_5624() && !input.comp_3159()) {
            method_5728(false);
        }
        method_66282();
        // It walks by its movement along its look, at the game's walking speed (4.317 blocks a second; 1.3 times that
        // sprinting), a diagonal no faster.
        double forward = field_6250, sideways = field_6212;
        double speed = (method_5624() ? 1.3 : 1.0) * 0.21585 / Math.max(1.0, Math.hypot(forward, sideways)), yaw = Math.toRadians(method_36454());
        method_33574(method_73189().method_1031((sideways * Math.cos(yaw) - forward * Math.sin(yaw)) * speed, 0.0, (forward * Math.cos(yaw) + sideways * Math.sin(yaw)) * speed));
        if (method_31549().field_7479) {
            int direction = (input.comp_3163() ? 1 : 0) - (input.comp_3164() ? 1 : 0);
            class_243 velocity = method_18798();
            method_18799(new class_243(velocity.field_1352, direction * method_31549().method_7252() * 3.0F, velocity.field_1350));
        }
        super.method_6007();
    }
    // Its input applied, as the game's: its movement keys as its forward and sideways movement, its jump key as its jumping.
    public void method_66282() {
        class_10185 input = field_3913.field_54155;
        field_6250 = (input.comp_3159() ? 1 : 0) - (input.comp_3160() ? 1 : 0);
        field_6212 = (input.comp_3161() ? 1 : 0) - (input.comp_3162() ? 1 : 0);
        method_6100(input.comp_3163());
    }
    // It may start sprinting while not sprinting and moving forward.
    public boolean method_48300() { return !method_5624() && field_3913.field_54155.comp_3159(); }
    public void method_18800(Object a0, double a1, Object a2) {}
    public class_1799 method_18808(class_1799 a) { return null; }
    public boolean method_22419() { return true; } // its death shows the death screen (the world's immediate respawn rule off)
    public double method_23320() { return 0.0D; }
    public float method_26269() { return 0.0F; }
    // Dead when its health is 0.
    public boolean method_29504() { return method_6032() <= 0.0F; }
    public void method_3137() {}
    // Opens its mount's inventory: it asks the server on its connection, whose mount screen packet opens the screen.
    public void method_3132() { field_3944.method_48296().method_10743(new class_2848(this, class_2848.class_2849.field_12988)); }
    // The server's health update: its health set.
    public void method_3138(float a) { method_6033(a); }
    public Object method_3143() { return null; }
    public float method_3151() { return 0.0F; }
    public boolean method_31550() { return false; }
    public class_243 method_33571() { return method_5836(1.0F); } // its eyes
    public void method_33572(boolean a) {}
    public void method_38785() {}
    public void method_45319(class_243 a) {}
    public double method_45325(Object a) { return 0.0D; }
    public void method_48761(double a0, double a1) {}
    // The block state at its block position.
    public class_2680 method_55667() { return field_6002.method_8320(method_24515()); }
    public Object method_5634() { return null; }
    public class_7237.HolderOf_method_30530 method_56673() { return new class_7237.HolderOf_method_30530(); } // its world's registries
    public double method_5707(class_243 a) { return method_73189().method_1025(a); } // its squared distance to the point
    public boolean method_5721() { return false; }
    public boolean method_5722(class_1657 a) { return false; }
    public void method_5783(Object a0, float a1, Object a2) {}
    public boolean method_5795(int a) { return false; }
    public void method_5814(double a0, double a1, double a2) {}
    public String method_5820() { return null; }
    public Object method_59922() { return null; }
    public void method_6013(class_1282 a) {}
    public Object method_6088() { return null; }
    public boolean method_6113() { return false; }
    public Object method_6127() { return null; }
    // The attack cooldown: the ticks since the player's last attack (the client world's ticks since it) and the part of
    // a tick given, over the ticks a full-strength attack takes at the player's base attack speed (4 a second), at most 1.
    public float method_7261(float a) {
        class_638 world = class_310.method_1551().field_1687;
        long ticks = world == null ? Long.MAX_VALUE : world.worldTime() - lastAttackTime;
        return Math.clamp((ticks + a) / method_7279(), 0.0F, 1.0F);
    }
    public float method_7279() { return (float) (1.0 / 4.0 * 20.0); }
    public void method_7331() {}
    // Whether it may place the stack on the block's side: while its abilities let it change the world.
    public boolean method_7343(class_2338 a0, Object a1, class_1799 a2) { return method_31549().field_7476; }
    // A message to the player: a line added to the chat HUD, or (overlay) the action bar's text; the host prints it.
    public void method_7353(class_2561 a0, boolean a1) {
        if (!a1) {
            class_310.method_1551().field_1705.method_1743().method_1812(a0);
        }
        System.out.println("[host] " + (a1 ? "action bar: " : "chat line: ") + a0.getString());
    }
    // Drops the selected stack, one item or all of it: it leaves the inventory.
    public boolean method_7290(boolean entireStack) {
        class_1799 stack = method_31548().method_7391();
        if (stack.method_7960()) {
            return false;
        }
        if (entireStack || stack.method_7947() == 1) {
            method_31548().method_5447(method_31548().method_67532(), class_1799.field_8037);
        } else {
            stack.method_7934(1);
        }
        return true;
    }
}
