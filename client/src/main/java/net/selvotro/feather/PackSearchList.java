/*
 * List widget that can be narrowed by a search string. snapshotEntries copies the current entries
 * into a private list, and applyFilter rebuilds the visible entries from that snapshot using the
 * keyword from the supplier. Because the snapshot starts null, snapshotEntries must run before the
 * first applyFilter. The feather$ methods expose size, position, a fixed item height of 32 and the
 * parent populator through SlotLayoutAccessor.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_364;
import net.minecraft.class_4280;
import net.minecraft.class_521;

import org.jspecify.annotations.Nullable;

public class PackSearchList extends class_4280 implements SlotLayoutAccessor {
    private final Supplier<String> searchSupplier;
    private final class_2561 footer;
    private List<? extends class_4280.class_4281> entries;
    private ListPopulator packPopulator;

    public PackSearchList(class_310 minecraft, ListPopulator packPopulator, int width, int height, Supplier<String> searchSupplier, class_2561 footer) {
        super(minecraft, width, height, 33, 36);
        this.packPopulator = packPopulator;
        this.searchSupplier = searchSupplier;
        this.footer = footer;
        this.field_22744 = false;
        // Fails at construction with a NullPointerException when the client's field_1772 is null.
        Objects.requireNonNull(minecraft.field_1772);
    }

    public void snapshotEntries() {
        // Nulls are dropped so the filter loop never meets a null entry.
        List<? extends class_4280.class_4281> all = new ArrayList<>(this.method_25396());
        all.removeIf(Objects::isNull);
        this.entries = all;
    }

    public void applyFilter() {
        this.method_25339();
        String searchKeyword = this.searchSupplier.get();
        // An empty keyword restores every snapshot entry, including entries that are not pack
        // entries.
        if (searchKeyword.isEmpty()) {
            this.method_25396().addAll(this.entries);
        } else {
            // With a keyword, only class_521.class_4271 entries whose Titled title contains it,
            // ignoring case, are added back, and other entry types are left out. Example: "Dark"
            // matches a pack titled "my dark pack".
            for (class_4280.class_4281 entry : this.entries) {
                if (entry instanceof class_521.class_4271 packEntry) {
                    if (((Titled) packEntry).getTitle().toLowerCase().contains(searchKeyword.toLowerCase())) {
                        this.method_25321(entry);
                    }
                }
            }
        }
    }

    @Override
    public int method_25322() {
        return field_22758;
    }

    @Override
    public int method_65507() {
        return this.method_55442() - 6;
    }

    @Override
    public int feather$getItemWidth() {
        return method_25322();
    }

    @Override
    public int feather$getWidth() {
        return this.field_22758;
    }

    @Override
    public int feather$getHeight() {
        return this.field_22759;
    }

    @Override
    public int feather$getItemHeight() {
        return 32;
    }

    @Override
    public int feather$getX() {
        return method_46426();
    }

    @Override
    public int feather$getY() {
        return method_46427();
    }

    @Override
    public ListPopulator feather$getParent() {
        return packPopulator;
    }

    @Override
    public void feather$setParent(ListPopulator listpopulator) {
        this.packPopulator = listpopulator;
    }

    public @Nullable class_364 method_25399() {
        return super.method_25336();
    }

}
