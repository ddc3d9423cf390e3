// Stand-in for the game class net.minecraft.class_167 (intermediary name), an advancement's progress: a plain stand-in
// holding its criteria by name and whether each is obtained; it is done when it has criteria and all are obtained; no
// game logic beyond that.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_167 {
    private final Map<String, Boolean> criteria = new LinkedHashMap<>();
    public class_167() {}
    // Made by the host with its criteria, each obtained or not.
    public class_167(Map<String, Boolean> criteria) { this.criteria.putAll(criteria); }
    public Iterable<String> method_731() { return criteria.keySet().stream().filter(name -> !criteria.get(name)).toList(); }
    public Iterable<String> method_734() { return criteria.keySet().stream().filter(criteria::get).toList(); }
    public boolean method_740() { return !criteria.isEmpty() && !criteria.containsValue(false); }
}
