// Stand-in for the game class net.minecraft.class_5375 (intermediary name), the resource pack screen: a plain stand-in written from the client's
// uses of it. Its init makes its organizer's two lists, the available packs and the selected, side by side, and its Done button, then fills them
// from the organizer (its refresh); it draws the lists and hands them the clicks its buttons don't take; closing applies the organizer; no game
// logic beyond that.
package net.minecraft;

import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class class_5375 extends class_437 {
    private final class_5369 field_25468;
    private final Path field_25474;
    private class_521 field_25472;
    private class_521 field_25473;
    private class_4185 field_25475;
    public class_5375(class_3283 a0, Consumer<class_3283> a1, Path a2, class_2561 a3) {
        super(a3);
        field_25468 = new class_5369(this::method_29678, id -> class_2960.method_60656("textures/misc/unknown_pack.png"), a0, a1); // each pack's icon: the unknown pack's, as the game gives a pack with no pack.png
        field_25474 = a2;
    }
    @Override
    protected void method_25426() {
        field_25472 = new class_521(field_22787, this, 200, field_22790, class_2561.method_43471("pack.available.title"));
        field_25472.method_46421(field_22789 / 2 - 4 - 200);
        field_25473 = new class_521(field_22787, this, 200, field_22790, class_2561.method_43471("pack.selected.title"));
        field_25473.method_46421(field_22789 / 2 + 4);
        field_25475 = method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> method_25419())
                .method_46434(field_22789 / 2 + 4, field_22790 - 48, 150, 20).method_46431());
        method_29680();
    }
    // The organizer reads the packs again, and the lists show them.
    private void method_29680() {
        field_25468.method_29981();
        method_29678();
    }
    private void method_29678() {
        method_29673(field_25473, field_25468.method_29643());
        method_29673(field_25472, field_25468.method_29639());
        field_25475.field_22763 = !field_25473.method_25396().isEmpty();
        System.out.println("[host] pack lists: available " + names(field_25468.method_29639()) + ", selected " + names(field_25468.method_29643()));
    }
    private static String names(Stream<class_5369.class_5371> packs) {
        return packs.map(pack -> pack.method_29650().getString()).collect(Collectors.joining(", ", "[", "]"));
    }
    private void method_29673(class_521 a0, Stream<class_5369.class_5371> a1) {
        a0.method_25339();
        a1.forEach(pack -> a0.method_25321(a0.new class_4271(field_22787, a0, pack)));
    }
    @Override
    public void method_25394(class_332 a0, int a1, int a2, float a3) {
        field_25472.method_25311(a0, a1, a2, a3);
        field_25473.method_25311(a0, a1, a2, a3);
        super.method_25394(a0, a1, a2, a3);
    }
    @Override
    public boolean method_25402(class_11909 a0, boolean a1) {
        return super.method_25402(a0, a1) || field_25472.method_25402(a0, a1) || field_25473.method_25402(a0, a1);
    }
    @Override
    public void method_25419() { field_25468.method_29642(); }
}
