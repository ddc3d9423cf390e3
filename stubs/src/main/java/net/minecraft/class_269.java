// Stand-in for the game class net.minecraft.class_269 (intermediary name), a scoreboard: a plain stand-in written from
// the client's uses of it; it holds its objectives and, for each, the score of each holder, and its teams.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_269 {
    public class_269() {}
    // Its teams by name, and the team of each holder (a player by its name).
    private final Map<String, class_268> teams = new LinkedHashMap<>();
    private final Map<String, class_268> teamsByHolder = new LinkedHashMap<>();
    public class_268 method_1153(String a) { return teams.get(a); }
    public class_268 method_1171(String a) { return teams.computeIfAbsent(a, name -> new class_268(this, name)); }
    public boolean method_1172(String a0, class_268 a1) {
        teamsByHolder.put(a0, a1);
        return a1.players().add(a0);
    }
    public class_268 method_1164(String a) { return teamsByHolder.get(a); }
    private final Map<class_266, Map<String, Integer>> scores = new LinkedHashMap<>();
    public class_266 method_1168(String a0, Object a1, Object a2, Object a3, boolean a4, Object a5) {
        class_266 objective = new class_266(this, a2 instanceof class_2561 text ? text : class_2561.method_43470(a0));
        scores.put(objective, new LinkedHashMap<>());
        objectives.put(a0, objective);
        return objective;
    }
    // Its objectives by name, and the objective shown in each display slot.
    private final Map<String, class_266> objectives = new LinkedHashMap<>();
    private final Map<class_8646, class_266> slots = new java.util.EnumMap<>(class_8646.class);
    class_266 objective(String name) { return name == null ? null : objectives.get(name); }
    void removeObjective(String name) {
        class_266 objective = objectives.remove(name);
        scores.remove(objective);
        slots.values().remove(objective);
    }
    public void method_1158(class_8646 slot, class_266 objective) {
        if (objective == null) {
            slots.remove(slot);
        } else {
            slots.put(slot, objective);
        }
    }
    public class_9014 method_1180(class_9015 a0, class_266 a1) {
        Map<String, Integer> objectiveScores = scores.computeIfAbsent(a1, objective -> new LinkedHashMap<>());
        objectiveScores.putIfAbsent(a0.name(), 0);
        return new class_9014() {
            public void method_55410(int value) { objectiveScores.put(a0.name(), value); }
        };
    }
    public Collection<class_9011> method_1184(class_266 a) {
        List<class_9011> entries = new ArrayList<>();
        scores.getOrDefault(a, Map.of()).forEach((owner, value) -> entries.add(new class_9011(owner, value)));
        return entries;
    }
    public class_266 method_1189(class_8646 a) { return slots.get(a); }
}
