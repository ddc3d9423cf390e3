// Stand-in for the game class net.minecraft.class_329 (intermediary name), the in-game HUD: a plain stand-in written
// from the client's uses of it; it holds the chat HUD (made with the client), and its render (which the program's HUD
// mixins hook) draws little of the game's own: it runs through the parts those mixins hook (the main part, the
// crosshair and the hotbar with their sprites, the status bars: armor, hearts, food, and the player list while its key
// is held) with the calls their injection points name; it holds the player list and the subtitles overlay, which it draws.
package net.minecraft;

public class class_329 {
    public class_338 field_2021;
    private final class_310 client;
    private final class_310 field_2035;
    public class_329(class_310 client) {
        this.client = client;
        this.field_2035 = client;
        this.field_2015 = new class_355(client);
        this.field_2027 = new class_359(client);
        field_2021 = new class_338(client);
    }
    // An effect's icon in the GUI atlas: mob_effect/ and its id's path.
    public static class_2960 method_71644(class_6880<class_1291> a) {
        class_2960 id = class_7923.field_41174.method_10221(a.comp_349());
        return id == null ? null : class_2960.method_60655(id.method_12836(), "mob_effect/" + id.method_12832());
    }
    public class_338 method_1743() { return field_2021; }
    // The boss bar overlay, which the HUD's render draws.
    private final class_337 field_2030 = new class_337();
    public class_337 method_1740() { return field_2030; }
    // What the server's title packets set: the title, the subtitle and the overlay (action bar) message, held.
    public class_2561 title;
    public class_2561 subtitle;
    public class_2561 overlayMessage;
    public void method_34004(class_2561 a) { title = a; }
    public void method_34002(class_2561 a) { subtitle = a; }
    public void method_1758(class_2561 a0, boolean a1) { overlayMessage = a0; }
    public int method_1738() { return 0; }
    // The HUD's render, once a frame in a world: its parts that the program's HUD mixins hook, the main part and the
    // crosshair, each drawing nothing of the game's own, then the chat HUD's render (focused while the chat screen is open).
    public void method_1753(class_332 context, class_9779 tickCounter) {
        statusEffectOverlay = false;
        method_55798(context, tickCounter);
        method_1766(context, tickCounter);
        method_1736(context, tickCounter);
        if (field_2035.field_1724 != null && !field_2035.field_1690.field_1842) {
            method_1759(context, tickCounter);
            contextualBar = method_70842();
            method_1760(context);
            method_1741(context);
            method_1765(context, tickCounter);
            field_2030.method_1796(context);
            method_55803(context, tickCounter);
            method_55804(context, tickCounter);
        }
        field_2027.method_1957(context);
        field_2021.method_75804(context, client.field_1772, method_1738(), (int) client.field_1729.method_1603(),
                (int) client.field_1729.method_1604(), client.field_1755 instanceof class_408, false);
    }
    public void method_1766(class_332 context, class_9779 tickCounter) {}
    // The player's status effects in the top right corner: whether the last HUD pass came to draw them (it draws nothing here).
    public boolean statusEffectOverlay;
    public void method_1765(class_332 context, class_9779 tickCounter) { statusEffectOverlay = true; }
    // The bar over the hotbar that the HUD shows: the experience bar where the game mode has one (no mount here jumps).
    private class_329.class_11220 contextualBar = class_329.class_11220.field_59819;
    private class_329.class_11220 method_70842() {
        return field_2035.field_1761 != null && field_2035.field_1761.method_2913() ? class_329.class_11220.field_59820 : class_329.class_11220.field_59819;
    }
    private boolean method_70840() { return false; }
    // The scoreboard's sidebar, where the world's scoreboard shows an objective there: the objective the last HUD pass
    // came to draw (it draws nothing here).
    public class_266 sidebarObjective;
    public void method_55803(class_332 context, class_9779 tickCounter) {
        sidebarObjective = null;
        class_266 objective = field_2035.field_1687.method_8428().method_1189(class_8646.field_45157);
        if (objective != null) {
            method_1757(context, objective);
        }
    }
    private void method_1757(class_332 context, class_266 objective) { sidebarObjective = objective; }
    // The mount's hearts, drawn where the player's food is (nothing here).
    private void method_1741(class_332 context) { method_1734(); }
    // The overlays over the view, first of the HUD: in a first-person view, the spyglass's scope while the player looks
    // through one (whether the last HUD pass drew it; it draws nothing here).
    public boolean spyglassOverlay;
    public void method_55798(class_332 context, class_9779 tickCounter) {
        spyglassOverlay = field_2035.field_1690.method_31044().method_31034() && field_2035.field_1724 != null && field_2035.field_1724.method_31550();
    }
    // The crosshair, in first person: its sprite, then with the attack indicator on the crosshair the player's attack
    // cooldown below it, as the game draws it: the full indicator while a live entity is aimed at with the cooldown done
    // and a full cooldown longer than 5 ticks, else while the cooldown is under full its background and its progress part
    // (of 17 columns).
    private static final class_2960 CROSSHAIR = class_2960.method_60656("hud/crosshair");
    private static final class_2960 ATTACK_INDICATOR_FULL = class_2960.method_60656("hud/crosshair_attack_indicator_full");
    private static final class_2960 ATTACK_INDICATOR_BACKGROUND = class_2960.method_60656("hud/crosshair_attack_indicator_background");
    private static final class_2960 ATTACK_INDICATOR_PROGRESS = class_2960.method_60656("hud/crosshair_attack_indicator_progress");
    public void method_1736(class_332 context, class_9779 tickCounter) {
        if (field_2035.field_1690.method_31044().method_31034() && field_2035.field_1724 != null) {
            int width = field_2035.method_22683().method_4486();
            int height = field_2035.method_22683().method_4502();
            context.method_52706(class_10799.field_56883, CROSSHAIR, (width - 15) / 2, (height - 15) / 2, 15, 15);
            if (field_2035.field_1690.method_42565().method_41753() == class_4061.CROSSHAIR) {
                float progress = field_2035.field_1724.method_7261(0.0F);
                boolean full = false;
                if (field_2035.field_1692 instanceof class_1309 && progress >= 1.0F) {
                    full = field_2035.field_1724.method_7279() > 5.0F && field_2035.field_1692.method_5805();
                }
                int x = width / 2 - 8;
                int y = height / 2 - 7 + 16;
                if (full) {
                    context.method_52706(class_10799.field_56883, ATTACK_INDICATOR_FULL, x, y, 16, 16);
                } else if (progress < 1.0F) {
                    context.method_52706(class_10799.field_56883, ATTACK_INDICATOR_BACKGROUND, x, y, 16, 4);
                    context.method_52708(class_10799.field_56883, ATTACK_INDICATOR_PROGRESS, 16, 4, 0, 0, x, y, (int) (progress * 17.0F), 4);
                }
            }
        }
    }
    // The other parts the HUD mixins hook: the player's status bars, the armor and hearts left of the vehicle asked for
    // (none), then the food (for no vehicle with hearts) and air; the bottom part, the hotbar, its nine slots and, with
    // the attack indicator on the hotbar, the player's attack cooldown; the food and the armor.
    public void method_1760(class_332 context) {
        class_1657 player = field_2035.field_1724;
        if (player == null) {
            method_1734();
            return;
        }
        int health = (int) Math.ceil(player.method_6032());
        float maxHealth = Math.max(player.method_6063(), (float) health);
        int absorption = (int) Math.ceil(player.method_6067());
        int left = field_2035.method_22683().method_4486() / 2 - 91;
        int right = left + 182;
        int top = field_2035.method_22683().method_4502() - 39;
        int lines = method_1733((int) Math.ceil((maxHealth + absorption) / 2.0F));
        method_58478(context, player, top, lines, 10, left);
        method_37298(context, player, left, top, 10, -1, maxHealth, health, health, absorption, false);
        class_1309 vehicle = method_1734();
        if (method_1744(vehicle) == 0) {
            method_58477(context, player, top, right);
        }
        method_65022(context, player, top, right, 0);
    }
    protected class_1309 method_1734() { return field_2035.field_1724 != null && field_2035.field_1724.method_5854() instanceof class_1309 vehicle ? vehicle : null; }
    // The hearts a vehicle shows: none without one.
    protected int method_1744(class_1309 vehicle) { return vehicle == null ? 0 : Math.min(30, (int) (vehicle.method_6063() + 0.5F) / 2); }
    protected int method_1733(int hearts) { return (int) Math.ceil(hearts / 10.0); }
    // The hearts: each shakes by the HUD's random when health and absorption are low.
    private final class_5819 field_2034 = new class_5819();
    public void method_37298(class_332 context, class_1657 player, int x, int y, int lines, int regeneratingHeart, float maxHealth,
            int lastHealth, int health, int absorption, boolean blinking) {
        int hearts = (int) Math.ceil(maxHealth / 2.0) + (int) Math.ceil(absorption / 2.0);
        for (int heart = hearts - 1; heart >= 0; heart--) {
            if (health + absorption <= 4) {
                field_2034.method_43048(2);
            }
        }
    }
    public void method_65022(class_332 context, class_1657 player, int top, int right, int a4) {}
    // The hotbar: as the game's, its background sprite and the selected slot's over it, then its nine slots.
    private static final class_2960 HOTBAR = class_2960.method_60656("hud/hotbar");
    private static final class_2960 HOTBAR_SELECTION = class_2960.method_60656("hud/hotbar_selection");
    public void method_1759(class_332 context, class_9779 tickCounter) {
        class_746 player = field_2035.field_1724;
        if (player == null) {
            return;
        }
        int left = field_2035.method_22683().method_4486() / 2 - 91;
        int y = field_2035.method_22683().method_4502() - 19;
        context.method_52706(class_10799.field_56883, HOTBAR, left, y - 3, 182, 22);
        context.method_52706(class_10799.field_56883, HOTBAR_SELECTION, left - 1 + player.method_31548().method_67532() * 20, y - 4, 24, 23);
        for (int slot = 0; slot < 9; slot++) {
            method_1762(context, left + slot * 20 + 3, y, tickCounter, player, player.method_31548().method_5438(slot), slot + 1);
        }
        if (field_2035.field_1690.method_42565().method_41753() == class_4061.HOTBAR) {
            player.method_7261(0.0F);
        }
    }
    public void method_1762(class_332 context, int x, int y, class_9779 tickCounter, class_1657 player, class_1799 stack, int seed) {}
    // The player list, shown while its key is held.
    private final class_355 field_2015;
    public class_355 method_1750() { return field_2015; }
    private final class_359 field_2027;
    private void method_55804(class_332 context, class_9779 tickCounter) {
        if (!field_2035.field_1690.field_1907.method_1434()) {
            field_2015.method_1921(false);
        } else {
            field_2015.method_1921(true);
            field_2015.method_1919(context, field_2035.method_22683().method_4486(), field_2035.field_1687.method_8428(), null);
        }
    }
    public void method_58477(class_332 context, class_1657 player, int a2, int a3) {}
    public static void method_58478(class_332 context, class_1657 player, int a2, int a3, int a4, int a5) {}

    public enum class_11220 {
        field_59819, field_59820, field_59821, field_59822
    }
}
