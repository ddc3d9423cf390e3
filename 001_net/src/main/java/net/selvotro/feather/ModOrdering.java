/*
 * Keeps a user's mod ordering in mod_ordering.json inside the misc directory. The constructor
 * loads the saved list and falls back to an empty list when the file is missing or cannot be read.
 * updateOrder drops any names in the current filter, replaces the list and writes it straight back
 * to disk.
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

/**
 * Manages mod ordering, maintaining the order in the config file
 */
@Singleton
public class ModOrdering {

    private final Path modOrderingFile;

    private OrderList model;
    private Set<String> filter = new HashSet<>();

    @Inject
    ModOrdering(@FeatherPathModule.MiscDir Path path) {
        this.modOrderingFile = path.resolve("mod_ordering.json");

        OrderList tempModel = null;
        try {
            if (this.modOrderingFile.toFile().exists()) {
                tempModel = Sources.fromPath(this.modOrderingFile).read(OrderList.class);
            }
        } catch (Exception ex) {
            // an unreadable file falls back to an empty ordering
        }
        // The model is never null after construction, so getOrder and save need no null checks.
        this.model = tempModel != null ? tempModel : new OrderList();
    }

    private void save() {
        Sources.fromPath(this.modOrderingFile).write(this.model);
    }

    /**
     * Returns the live list itself, so changes made by callers are kept in memory but are only
     * written by a later updateOrder.
     */
    public List<String> getOrder() {
        return this.model;
    }

    /**
     * The given set is stored, not copied, and it only affects later updateOrder calls.
     */
    public void setFilter(Set<String> filter) {
        this.filter = filter;
    }

    public void updateOrder(List<String> newList) {
        OrderList model = new OrderList();
        // For example, with a filter of {"b"}, the list [a, b, c] is saved as [a, c].
        model.addAll(newList.stream().filter(x -> !filter.contains(x)).collect(Collectors.toList()));
        this.model = model;

        this.save();
    }

    public static final class OrderList extends ArrayList<String> {
    }
}
