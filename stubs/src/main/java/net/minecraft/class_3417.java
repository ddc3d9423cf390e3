// Stand-in for the game class net.minecraft.class_3417 (intermediary name): a plain placeholder with only the members the client code uses; no game logic
// (each sound event the client plays is one, under the game's id, held in its registry entry where the client takes the entry).
package net.minecraft;

public class class_3417 {
    public static class_3414 field_14600 = of("entity.arrow.shoot");
    public static class_6880<class_3414> field_14626 = new class_6880<>(of("item.crossbow.loading_end"));
    public static class_3414 field_14627 = of("entity.experience_orb.pickup");
    public static class_3414 field_14757 = of("entity.ender_pearl.throw");
    public static class_3414 field_14843 = of("block.glass.place");
    public static class_3414 field_14910 = of("entity.splash_potion.throw");
    public static class_6880<class_3414> field_15015 = new class_6880<>(of("ui.button.click"));
    public static Object field_15065;
    public static class_6880<class_3414> field_15152 = new class_6880<>(of("entity.generic.explode"));
    public static class_3414 field_15187 = of("item.crossbow.shoot");
    public static class_3414 field_19149 = of("entity.player.burp");
    public static class_3414 field_23116 = of("block.respawn_anchor.charge");
    public static class_3414 field_26972 = of("item.spyglass.use");
    public static class_3414 field_26973 = of("item.spyglass.stop_using");
    public static class_3414 field_46945 = of("entity.player.teleport");
    public static class_6880<class_3414> field_49044 = new class_6880<>(of("entity.wind_charge.wind_burst"));
    public static class_3414 field_49045 = of("entity.wind_charge.throw");
    public static class_3414 field_49784 = of("item.mace.smash_air");
    public static class_3414 field_49785 = of("item.mace.smash_ground");
    public static class_3414 field_49924 = of("item.mace.smash_ground_heavy");
    // A sound event of the game's id (minecraft:PATH).
    private static class_3414 of(String path) { return new class_3414(class_2960.method_60656(path)); }
}
