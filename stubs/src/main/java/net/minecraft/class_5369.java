// Stand-in for the game class net.minecraft.class_5369 (intermediary name), the resource pack screen's organizer of its two
// lists: a plain stand-in written from the client's uses of it and the members the program's mixins name. It holds the
// manager's enabled packs and the others (read again at its refresh); a pack moves between them, and applying sets the
// enabled ones on the manager and hands it to the applier; no game logic beyond that.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public class class_5369 {
    private final List<class_3288> field_25455 = new ArrayList<>();
    private final List<class_3288> field_25456 = new ArrayList<>();
    private final Runnable field_25458;
    private final class_3283 field_25626;
    private final Consumer<class_3283> field_25459;
    // The icon's texture id of a pack, by the pack's id: the screen's.
    private final Function<String, class_2960> iconIds;
    public class_5369(Runnable a0, Function<String, class_2960> a1, class_3283 a2, Consumer<class_3283> a3) {
        field_25458 = a0;
        iconIds = a1;
        field_25626 = a2;
        field_25459 = a3;
    }
    public java.util.stream.Stream<class_5371> method_29639() { return field_25456.stream().<class_5371>map(class_5374::new); }
    public java.util.stream.Stream<class_5371> method_29643() { return field_25455.stream().<class_5371>map(class_5373::new); }
    public void method_29642() {
        field_25626.method_14447(field_25455.stream().map(class_3288::method_14463).toList());
        field_25459.accept(field_25626);
    }
    public void method_29981() {
        field_25626.method_14445();
        field_25455.clear();
        field_25455.addAll(field_25626.method_14444());
        field_25456.clear();
        field_25456.addAll(field_25626.method_14441());
        field_25456.removeAll(field_25455);
    }
    public static class class_5371 {
        public class_3281 method_29648() { return null; }
        public class_2561 method_29650() { return null; }
        public class_2561 method_29651() { return null; }
        public void method_29656() {}
        public void method_29657() {}
        public void method_29658() {}
        public void method_29659() {}
        public boolean method_29661() { return false; }
        public boolean method_29662() { return false; }
        public boolean method_29663() { return false; }
        public boolean method_29664() { return false; }
        public class_2960 method_30286() { return null; }
    }
    // A pack of the organizer's lists: its profile, the list it stands in and the other one.
    abstract class class_5372 extends class_5371 {
        private final class_3288 field_25461;
        class_5372(class_3288 profile) { this.field_25461 = profile; }
        protected abstract java.util.List<class_3288> method_29666();
        protected abstract java.util.List<class_3288> method_29667();
        @Override
        public class_3281 method_29648() { return class_3281.field_14224; }
        @Override
        public class_2561 method_29650() { return field_25461.method_14457(); }
        @Override
        public class_2561 method_29651() { return field_25461.method_14459(); }
        @Override
        public class_2960 method_30286() { return iconIds.apply(field_25461.method_14463()); }
        // Moves to the other list, at its start.
        void method_29668() {
            method_29666().remove(field_25461);
            method_29667().add(0, field_25461);
            field_25458.run();
        }
    }
    // An enabled pack: it can be disabled.
    class class_5373 extends class_5372 {
        class_5373(class_3288 profile) { super(profile); }
        protected List<class_3288> method_29666() { return field_25455; }
        protected List<class_3288> method_29667() { return field_25456; }
        @Override
        public void method_29657() { method_29668(); }
        @Override
        public boolean method_29662() { return true; }
    }
    // A pack not enabled: it can be enabled.
    class class_5374 extends class_5372 {
        class_5374(class_3288 profile) { super(profile); }
        protected List<class_3288> method_29666() { return field_25456; }
        protected List<class_3288> method_29667() { return field_25455; }
        @Override
        public void method_29656() { method_29668(); }
        @Override
        public boolean method_29661() { return true; }
    }
}
