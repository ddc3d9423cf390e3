/*
 * Scrollable list of pack entries with a title and search filtering: snapshotEntries records the
 * current entries, and filterEntries rebuilds the visible list from that snapshot using the search
 * text. snapshotEntries must run before filterEntries, since the snapshot starts out null.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4280;
import net.minecraft.class_521;
import net.minecraft.class_5250;

import org.jetbrains.annotations.Nullable;

public class PackListWidget extends class_4280 {

    private final Supplier<String> searchSupplier;
    private final class_2561 title;
    private List<? extends class_4280.class_4281> unfilteredEntries;

    public PackListWidget(class_310 client, int width, int height, Supplier<String> searchSupplier, class_2561 title) {
        super(client, width, height - 51 - 32, 32, 36, 35 - 22);
        this.searchSupplier = searchSupplier;
        this.title = title;
        field_22744 = false;
        Objects.requireNonNull(client.field_1772);
    }

    public void snapshotEntries() {
        // List.copyOf keeps a fixed copy, so clearing and refilling the visible entries leaves the
        // snapshot unchanged; it also rejects null elements.
        this.unfilteredEntries = List.copyOf(method_25396());
    }

    public void filterEntries() {
        this.method_25339();
        String string = this.searchSupplier.get();
        // An empty query restores every snapshot entry in its original order.
        if (string.isEmpty()) {
            method_25396().addAll(unfilteredEntries);
        } else {
            for (class_4281 entry : unfilteredEntries) {
                // Only entries of type class_521.class_4271 can match; each is cast to Titled and
                // kept when its title contains the query regardless of case, so the query "Faith"
                // keeps the title "faithful 32x".
                if (entry instanceof class_521.class_4271 entry2
                        && ((Titled) entry2).getTitle().toLowerCase().contains(string.toLowerCase())) {
                    method_25321(entry);
                }
            }
        }

    }

    protected void method_25312(class_332 context, int x, int offsetY) {
        class_5250 titleText = Text.literal("").method_10852(title).method_27695(
                class_124.field_1073,
                class_124.field_1067
        );
        // Centres the formatted title at half the width minus half the text width from x, and
        // draws it in white 3 pixels below method_46427 unless offsetY is smaller.
        TextDrawer.drawText(
                titleText,
                x + (this.field_22758 / 2 - this.field_22740.field_1772.method_27525(titleText) / 2),
                Math.min(this.method_46427() + 3, offsetY),
                16777215,
                false
        );
    }

    @Override
    public int method_25322() {
        // Returns the full widget width field_22758; PackEntry compares clicks against it to
        // decide whether a click counts.
        return this.field_22758;
    }

    @Override
    protected int method_65507() {
        return method_55442() - 6;
    }

    @Nullable
    public class_364 method_25399() {
        return super.method_25336();
    }
}
