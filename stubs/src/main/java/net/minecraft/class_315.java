// Stand-in for the game class net.minecraft.class_315 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
// It holds the camera's perspective (first person at first) and the game's key bindings, bound to no key here but for
// those that open the game's screens and the drop key. Made for the game directory (the host's), it reads its options
// file, options.txt (a line a value, key:value: the options under their getters' names, the key bindings' keys under
// key_ and their names, the resource pack lists as JSON arrays), and writes it on save; made without one, it neither reads nor
// writes. It enables its resource packs on the pack manager (method_1627).
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public class class_315 {
    public class_304 field_1824 = unbound("key.togglePerspective");
    public class_304 field_1832 = bound("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT); // the movement keys: the game's defaults
    public boolean field_1837;
    public class_304[] field_1839;
    public boolean field_1842;
    public class_304 field_1849 = bound("key.right", GLFW.GLFW_KEY_D);
    public class_304 field_1867 = bound("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL);
    public class_304 field_1869 = bound("key.drop", GLFW.GLFW_KEY_Q);
    public class_304 field_1881 = bound("key.back", GLFW.GLFW_KEY_S);
    public String field_1883;
    public class_304 field_1886 = unbound("key.attack");
    public List<String> field_1887 = new java.util.ArrayList<>();
    public List<String> field_1846 = new java.util.ArrayList<>();
    public class_304 field_1894 = bound("key.forward", GLFW.GLFW_KEY_W);
    public class_304 field_1903 = bound("key.jump", GLFW.GLFW_KEY_SPACE);
    public class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_RIGHT, class_304.class_11900.field_62558); // the right button, the game's
    public class_304 field_1913 = bound("key.left", GLFW.GLFW_KEY_A);
    public class_304 field_1835 = new class_304("key.screenshot", class_3675.class_307.field_1668, org.lwjgl.glfw.GLFW.GLFW_KEY_F2, null); // the screenshot key, F2
    public boolean field_1914;
    public void method_1635(class_1664 a0, Boolean a1) {}
    public boolean method_1639() { return false; }
    private File field_1897;
    // The values read from the options file, taken by each option as it is made.
    private final java.util.Map<String, String> loaded = new java.util.LinkedHashMap<>();
    public class_315(class_310 client, File directory) {
        this.field_1897 = new File(directory, "options.txt");
        this.field_1839 = new class_304[] {field_1824, field_1832, field_1849, field_1867, field_1869, field_1881, field_1886, field_1894,
                field_1903, field_1904, field_1913, field_1890, field_1845, field_1822, field_1844, field_1907};
        method_1636();
    }
    // After the game's constructor, whose options file OptionsFileMixin's wrap takes as the constructor's first.
    public class_315() {}
    // Reads the options file: each key binding named in it takes its key; the options take their values as they are made.
    public void method_1636() {
        if (field_1897 == null || !field_1897.isFile()) {
            return;
        }
        try {
            for (String line : java.nio.file.Files.readAllLines(field_1897.toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    loaded.put(line.substring(0, colon), line.substring(colon + 1));
                }
            }
            field_1887 = packList("resourcePacks", field_1887);
            field_1846 = packList("incompatibleResourcePacks", field_1846);
            for (class_304 binding : field_1839) {
                String key = loaded.get("key_" + binding.method_1431());
                if (key != null) {
                    binding.method_1422(class_3675.method_15981(key));
                }
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("[options] cannot read " + field_1897 + ": " + e);
        }
    }
    // Writes the options file: every option's value and every key binding's key.
    public void method_1640() {
        if (field_1897 == null) {
            return;
        }
        java.util.Map<String, String> lines = new java.util.LinkedHashMap<>(loaded);
        options.forEach((name, option) -> lines.put(name, nameOf(option.method_41753())));
        for (class_304 binding : field_1839 == null ? new class_304[0] : field_1839) {
            lines.put("key_" + binding.method_1431(), binding.method_1428());
        }
        lines.put("resourcePacks", new com.google.gson.Gson().toJson(field_1887));
        lines.put("incompatibleResourcePacks", new com.google.gson.Gson().toJson(field_1846));
        try (java.io.PrintWriter writer = new java.io.PrintWriter(new java.io.OutputStreamWriter(new java.io.FileOutputStream(field_1897), java.nio.charset.StandardCharsets.UTF_8))) {
            lines.forEach((name, value) -> writer.println(name + ":" + value));
        } catch (IOException e) {
            System.out.println("[options] cannot write " + field_1897 + ": " + e);
        }
    }
    // A list of pack ids as the file holds it (a JSON array), else the list as it was.
    private List<String> packList(String name, List<String> list) {
        String[] ids = loaded.containsKey(name) ? new com.google.gson.Gson().fromJson(loaded.get(name), String[].class) : null;
        return ids == null ? list : new java.util.ArrayList<>(List.of(ids));
    }
    // Enables on the resource pack manager the packs the options list that it holds.
    public void method_1627(class_3283 manager) { manager.method_14447(field_1887); }
    // A value as the file holds it: an enum constant or a constant of its class by name, else as it prints.
    private static String nameOf(Object value) {
        if (value == null || value instanceof Boolean || value instanceof Number || value instanceof String) {
            return String.valueOf(value);
        }
        if (value instanceof Enum<?> constant) {
            return constant.name();
        }
        for (java.lang.reflect.Field field : value.getClass().getFields()) {
            try {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.get(null) == value) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                // not this one
            }
        }
        return String.valueOf(value);
    }
    // A value read from the file, of the type of the option's default.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object parse(String text, Object initial) {
        try {
            if (initial instanceof Boolean) {
                return Boolean.parseBoolean(text);
            } else if (initial instanceof Integer) {
                return Integer.parseInt(text);
            } else if (initial instanceof Double) {
                return Double.parseDouble(text);
            } else if (initial instanceof Enum<?> constant) {
                return Enum.valueOf((Class) constant.getDeclaringClass(), text);
            } else if (initial instanceof String) {
                return text;
            } else if (initial != null) {
                return initial.getClass().getField(text).get(null);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // the default stands
        }
        return initial;
    }
    public float method_19343(float a) { return 0.0F; }
    // The game's own bindings, named by the game's translation keys, in the stand-in's one category of them (misc).
    private static class_304 unbound(String name) { return bound(name, -1); }
    // The game's keys that open its screens and the drop key, bound to the game's default keys: chat (T), command (/),
    // inventory (E), advancements (L), the player list (Tab), drop (Q).
    public class_304 field_1890 = bound("key.chat", GLFW.GLFW_KEY_T);
    public class_304 field_1845 = bound("key.command", GLFW.GLFW_KEY_SLASH);
    public class_304 field_1822 = bound("key.inventory", GLFW.GLFW_KEY_E);
    public class_304 field_1844 = bound("key.advancements", GLFW.GLFW_KEY_L);
    public class_304 field_1907 = bound("key.playerlist", GLFW.GLFW_KEY_TAB);
    private static class_304 bound(String name, int key) { return new class_304(name, class_3675.class_307.field_1668, key, class_304.class_11900.field_62556); }
    private class_5498 perspective = class_5498.field_26664;
    public void method_31043(class_5498 a) { perspective = a; }
    public class_5498 method_31044() { return perspective; }
    public boolean method_32594(class_1664 a) { return false; }
    public int method_38521() { return 12; }
    public class_7172<Boolean> method_41772() { return option("method_41772", false); }
    public class_7172<Boolean> method_41784() { return option("method_41784", false); }
    public class_7172<Boolean> method_41792() { return option("method_41792", false); }
    public class_7172<class_6597> method_41798() { return option("method_41798", class_6597.values()[0]); }
    public class_7172<Double> method_41801() { return option("method_41801", 0.0); }
    public class_7172<Double> method_41803() { return option("method_41803", 0.0); }
    public class_7172<Integer> method_41805() { return option("method_41805", 0); }
    public class_7172<Double> method_41806() { return option("method_41806", 0.0); }
    public class_7172<Boolean> method_41807() { return option("method_41807", false); }
    public class_7172<Integer> method_41808() { return option("method_41808", 70); }
    public class_7172<Boolean> method_42423() { return option("method_42423", false); }
    public class_7172<Boolean> method_42427() { return option("method_42427", false); }
    public class_7172<Boolean> method_42429() { return option("method_42429", false); }
    public class_7172<Boolean> method_42431() { return option("method_42431", false); }
    public class_7172<Boolean> method_42433() { return option("method_42433", false); }
    public class_7172<Boolean> method_42435() { return option("method_42435", false); }
    public class_7172<Boolean> method_42437() { return option("method_42437", false); }
    public class_7172<Boolean> method_42438() { return option("method_42438", false); }
    public class_7172<Boolean> method_42439() { return option("method_42439", false); }
    public class_7172<Boolean> method_42442() { return option("method_42442", false); }
    public class_7172<Boolean> method_42443() { return option("method_42443", false); }
    public class_7172<Boolean> method_42444() { return option("method_42444", false); }
    public class_7172<Boolean> method_42446() { return option("method_42446", false); }
    public class_7172<Boolean> method_42447() { return option("method_42447", false); }
    public class_7172<Boolean> method_42448() { return option("method_42448", false); }
    public class_7172<Boolean> method_42452() { return option("method_42452", false); }
    public class_7172<Double> method_42453() { return option("method_42453", 0.0); }
    public class_7172<Double> method_42454() { return option("method_42454", 0.0); }
    public class_7172<Double> method_42472() { return option("method_42472", 0.0); }
    public class_7172<Double> method_42473() { return option("method_42473", 0.0); }
    public class_7172<Integer> method_42474() { return option("method_42474", 0); }
    public class_7172<class_4066> method_42475() { return option("method_42475", class_4066.values()[0]); }
    public class_7172<Double> method_42495() { return option("method_42495", 0.0); }
    public class_7172<Integer> method_42503() { return option("method_42503", 12); } // the view distance: the game's default, 12 chunks
    public class_7172<Integer> method_42510() { return option("method_42510", 0); }
    public class_7172<Double> method_42517() { return option("method_42517", 0.0); }
    public class_7172<Integer> method_42524() { return option("method_42524", 0); }
    public class_4063 method_1632() { return method_42528().method_41753(); }
    public class_7172<class_4063> method_42528() { return option("method_42528", class_4063.values()[0]); }
    public class_7172<class_1659> method_42539() { return option("method_42539", class_1659.field_7536); }
    public class_7172<Double> method_42542() { return option("method_42542", "options.chat.opacity", 1.0); } // the chat options: the game's defaults
    public class_7172<Double> method_42546() { return option("method_42546", "options.chat.line_spacing", 0.0); }
    public class_7172<Double> method_42550() { return option("method_42550", "options.accessibility.text_background_opacity", 0.5); }
    public class_7172<class_1306> method_42552() { return option("method_42552", class_1306.field_6182); }
    public class_7172<Double> method_42554() { return option("method_42554", "options.chat.scale", 1.0); }
    public class_7172<Double> method_42556() { return option("method_42556", "options.chat.width", 1.0); }
    public class_7172<Double> method_42561() { return option("method_42561", 0.0); }
    public class_7172<Integer> method_42563() { return option("method_42563", 0); }
    public class_7172<class_4061> method_42565() { return option("method_42565", class_4061.values()[0]); }
    public class_7172<Boolean> method_44026() { return option("method_44026", false); }
    public class_7172<Double> method_45578(class_3419 a) { return option("soundCategory_" + a.name(), 1.0); }
    public class_7172<Double> method_45581() { return option("method_45581", 0.0); }
    public class_7172<Boolean> method_47395() { return option("method_47395", false); }
    public class_7172<Double> method_48191() { return option("method_48191", 0.0); }
    public class_7172<Double> method_48580() { return option("method_48580", 0.0); }
    public class_7172<Double> method_48581() { return option("method_48581", 0.0); }
    public class_7172<Double> method_48974() { return option("method_48974", 0.0); }
    public void method_49598(Object a) {}
    public class_7172<Boolean> method_49600() { return option("method_49600", false); }
    public class_7172<Boolean> method_54581() { return option("method_54581", false); }
    public class_7172<Integer> method_57702() { return option("method_57702", 0); }
    public int method_57703() { return 0; }
    public class_7172<class_9927> method_61970() { return option("method_61970", class_9927.field_52743); }
    public class_7172<Boolean> method_64858() { return option("method_64858", false); }
    public class_7172<Integer> method_71270() { return option("method_71270", 0); }
    public class_7172<Boolean> method_72706() { return option("method_72706", false); }
    public class_7172<Integer> method_72709() { return option("method_72709", 0); }
    public class_7172<class_5365> method_75329() { return option("method_75329", class_5365.values()[0]); }
    public class_7172<Integer> method_75333() { return option("method_75333", 0); }
    public class_7172<Boolean> method_75334() { return option("method_75334", false); }
    public class_7172<Boolean> method_75335() { return option("method_75335", false); }
    public class_7172<Double> method_76253() { return option("method_76253", 0.0); }

    /** Each option is made on first use and then kept, holding a plain default. */
    private final java.util.Map<String, class_7172<?>> options = new java.util.HashMap<>();

    @SuppressWarnings("unchecked")
    private <T> class_7172<T> option(String name, T initial) {
        return (class_7172<T>) this.options.computeIfAbsent(name, key -> new class_7172<>(loaded.containsKey(key) ? (T) parse(loaded.get(key), initial) : initial));
    }

    /** As above, an option made through the game's constructor with its translation key (the chat options, which the program knows by their keys). */
    @SuppressWarnings("unchecked")
    private <T> class_7172<T> option(String name, String translationKey, T initial) {
        return (class_7172<T>) this.options.computeIfAbsent(name, key -> new class_7172<>(translationKey, null, null, null, null,
                loaded.containsKey(key) ? (T) parse(loaded.get(key), initial) : initial, value -> {}));
    }
}
