/*
 * Reports whether the client's scoreboard has an objective in a display slot chosen from the
 * player's team, falling back to class_8646.field_45157. It returns false early when the screen is
 * a class_3928, field_1842 is set or there is no world.
 */
package net.selvotro.feather;

import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_3928;
import net.minecraft.class_8646;

public class ScoreboardHealthCheck {
    public static boolean hasHealthObjective(class_310 client) {
        if (client.field_1755 instanceof class_3928) return false;
        if (client.field_1690.field_1842) return false;
        if (client.field_1687 == null) return false;
        class_269 sc = client.field_1687.method_8428();
        class_266 teamList = null;
        class_268 team = sc.method_1164(client.field_1724.method_5820());
        if (team != null) {
            // A non-negative method_536 slot selects class_8646.values()[3 + slot]; a negative
            // slot goes straight to the fallback.
            int slot = team.method_1202().method_536();
            if (slot >= 0) teamList = sc.method_1189(class_8646.values()[3 + slot]);
        }
        // The fallback also applies when the team slot holds no objective.
        class_266 sidebarList = teamList != null ? teamList : sc.method_1189(class_8646.field_45157);
        return sidebarList != null;
    }
}
