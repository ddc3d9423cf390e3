// Stand-in for the game class net.minecraft.class_2487 (intermediary name), the NBT compound: a plain stand-in written
// from the client's uses of it and the server list's; it holds its entries (strings, compounds, lists of compounds) in
// order, which the NBT stand-in (class_2507) writes and reads; no game logic beyond that.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class class_2487 {
    final Map<String, Object> entries = new LinkedHashMap<>();
    public boolean method_10545(String a) { return entries.containsKey(a); }
    public Optional<String> method_10558(String a) { return entries.get(a) instanceof String value ? Optional.of(value) : Optional.empty(); }
    public boolean method_33133() { return entries.isEmpty(); }
    public void method_10582(String a0, String a1) { entries.put(a0, a1); }
    public void method_10566(String a0, class_2499 a1) { entries.put(a0, a1); }
    public class_2499 method_68569(String a) { return entries.get(a) instanceof class_2499 list ? list : new class_2499(); }
}
