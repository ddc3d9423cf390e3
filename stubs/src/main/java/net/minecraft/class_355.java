// Stand-in for the game class net.minecraft.class_355 (intermediary name), the player list (tab list): a plain stand-in
// written from the client's uses of it and the program's mixins on it; made with the client, it holds its header and
// footer and whether it is shown; its render goes through the listed players as the game's does (each name measured,
// then each drawn, with its objective's score where one is listed), drawing nothing of the game's own; no game logic.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_355 {
    private final class_310 field_2155;
    private class_2561 field_2153;
    private class_2561 field_2154;
    private boolean field_2156;
    public class_355(class_310 client) { this.field_2155 = client; }
    public void method_1921(boolean visible) {
        field_2156 = visible;
        if (!visible) {
            namesDrawn.clear();
        }
    }
    // The names the last render drew while shown, in order (the host prints them).
    public final List<String> namesDrawn = new ArrayList<>();
    public void method_1919(class_332 context, int scaledWindowWidth, class_269 scoreboard, class_266 objective) {
        class_327 font = field_2155.field_1772;
        List<class_640> entries = new ArrayList<>(field_2155.method_1562().method_45732());
        int width = 0;
        for (class_640 entry : entries) {
            width = Math.max(width, font.method_27525(method_1918(entry)));
        }
        int left = scaledWindowWidth / 2 - (width + 13) / 2;
        namesDrawn.clear();
        for (int i = 0; i < entries.size(); i++) {
            class_640 entry = entries.get(i);
            int y = 10 + i * 9;
            GameProfile profile = entry.method_2966();
            // The player's head, upside down for a player so named (not drawn here).
            class_1657 player = field_2155.field_1687.method_18470(entry.method_2966().id());
            int x = left + 9;
            class_2561 name = method_1918(entry);
            context.method_27535(font, name, x, y, entry.method_2958() == class_1934.field_9219 ? -1862270977 : -1);
            namesDrawn.add(name.getString());
            if (objective != null && entry.method_2958() != class_1934.field_9219) {
                method_1922(objective, y, profile.name(), x + width, left + width + 13, profile.id(), context);
            }
        }
    }
    // A player's name in the list: the name the server gave its entry, else its profile's.
    private class_2561 method_1918(class_640 entry) {
        return entry.method_2971() != null ? entry.method_2971() : class_2561.method_43470(entry.method_2966().name());
    }
    // A player's score of the listed objective (the score's text here): hearts for a health objective.
    private void method_1922(class_266 objective, int y, String score, int left, int right, UUID uuid, class_332 context) {
        method_45590(y, left, right, uuid, context, 0);
    }
    private void method_45590(int y, int left, int right, UUID uuid, class_332 context, int score) {}
}
