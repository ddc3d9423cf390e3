// Stand-in for the Fabric API's KeyBindingHelper: adds a mod's key to the game options' key list (field_1839)
// once the options exist, and keeps it until then.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;

public final class KeyBindingHelper {
    private static final List<class_304> PENDING = new ArrayList<>();

    private KeyBindingHelper() {
    }

    public static synchronized class_304 registerKeyBinding(class_304 key) {
        PENDING.add(key);
        class_310 client = class_310.method_1551();
        class_315 options = client == null ? null : client.field_1690;
        if (options != null) {
            class_304[] keys = options.field_1839 == null ? new class_304[0] : options.field_1839;
            List<class_304> missing = new ArrayList<>(PENDING);
            missing.removeAll(Arrays.asList(keys));
            class_304[] grown = Arrays.copyOf(keys, keys.length + missing.size());
            for (int i = 0; i < missing.size(); i++) grown[keys.length + i] = missing.get(i);
            options.field_1839 = grown;
            PENDING.clear();
        }
        return key;
    }
}
