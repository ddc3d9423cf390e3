/*
 * Keeps a user-chosen list of mod identifiers saved as mod_ordering.json in the misc directory.
 * The constructor loads the list and falls back to an empty one when the file is missing or
 * unreadable. updateModOrder replaces the list with a filtered copy and saves it straight away.
 * The exclusion set in force at that call decides which entries are dropped, so setExcludedMods
 * must come first for it to take effect.
 */
package net.selvotro.feather;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ModOrdering {

    private final Path orderFile;

    private ModOrderList modOrder;
    private Set<String> excludedMods = new HashSet<>();

    @Inject
    ModOrdering(@FeatherPathModule.MiscDir Path path) {
        this.orderFile = path.resolve("mod_ordering.json");
        ModOrderList tmp = null;
        try {
            if (orderFile.toFile().exists()) {
                tmp = Sources.fromPath(orderFile).read(ModOrderList.class);
            }
        } catch (Exception ignore) {
            // Ignore
        }
        this.modOrder = tmp != null ? tmp : new ModOrderList();
    }

    private void save() {
        Sources.fromPath(this.orderFile).writeJson(this.modOrder);
    }

    /**
     * Returns the stored list itself, not a copy; changes made through it are written only when
     * updateModOrder saves a new list.
     */
    public List<String> getModOrder() {
        return this.modOrder;
    }

    /**
     * The set is kept by reference, so later changes to it affect later updateModOrder calls.
     */
    public void setExcludedMods(Set<String> excludedMods) {
        this.excludedMods = excludedMods;
    }

    /**
     * Keeps the incoming order and drops excluded entries, e.g. [a, b, c] with b excluded becomes
     * [a, c]; the file is rewritten on every call.
     */
    public void updateModOrder(List<String> list) {
        ModOrderList newOrder = new ModOrderList();
        newOrder.addAll(list.stream()
                .filter(m -> !this.excludedMods.contains(m))
                .collect(Collectors.toList()));
        this.modOrder = newOrder;
        this.save();
    }

    public static final class ModOrderList extends ArrayList<String> {
    }
}
