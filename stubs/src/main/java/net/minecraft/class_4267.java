// Stand-in for the game class net.minecraft.class_4267 (intermediary name), the multiplayer screen's server list: a plain
// stand-in written from the client's uses of it and the program's mixins on it. Made for its screen, it makes an entry
// (class_4270) for each server of the server list it is given (method_20125) and lists them, then the LAN scanning entry
// and the LAN servers (method_20131), and tells the host which servers it lists; its entries are the game's, entries of a
// list of which one is selected (class_4280.class_4281); no game logic beyond that (it pings no server).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

public class class_4267 extends class_4280<class_4267.class_504> {
    // The pool the game pings the servers on (none is pinged here).
    private static final ThreadPoolExecutor field_19105 = new ScheduledThreadPoolExecutor(5);
    public final class_500 field_19108;
    private final List<class_4267.class_4270> field_19109 = new ArrayList<>();
    public final class_4267.class_504 field_19110 = new class_4268();
    private final List<class_4267.class_4269> field_19111 = new ArrayList<>();
    public class_4267(class_500 screen, class_310 client, int width, int height, int top, int itemHeight) {
        super(client, width, height, top, itemHeight);
        this.field_19108 = screen;
    }
    // An entry for each server of the list, then the list's entries.
    public void method_20125(class_641 servers) {
        field_19109.clear();
        for (int i = 0; i < servers.method_2984(); i++) {
            field_19109.add(new class_4270(field_19108, servers.method_2982(i)));
        }
        method_20131();
        System.out.println("[host] server list: " + method_25396().stream().filter(entry -> entry instanceof class_4270)
                .map(entry -> ((class_4270) entry).field_19120.field_3752 + " (" + ((class_4270) entry).field_19120.field_3761 + ")")
                .collect(Collectors.joining(", ")));
    }
    // The list's entries: the servers, the LAN scanning entry, the LAN servers.
    private void method_20131() {
        method_25339();
        field_19109.forEach(this::method_25321);
        method_25321(field_19110);
        field_19111.forEach(this::method_25321);
    }
    // The row width.
    @Override
    public int method_25322() { return 305; }
    // The LAN scanning entry (it draws nothing here).
    public static class class_4268 extends class_4267.class_504 {
    }
    public static class class_4269 extends class_4267.class_504 {
        public class_4267.HolderOf_method_4812 field_19114;
        public void method_25343(class_332 a0, int a1, int a2, boolean a3, float a4) {}
    }
    // A saved server's entry, made for the screen with the server: its row shows the server's name right of its 32-pixel
    // icon and, hovered, the icon's join arrow and the arrows that move it up or down the saved servers (drawn plain); a
    // click on the icon's right half joins, on its left half's top or bottom moves it, a double click joins, and a click
    // selects it.
    public class class_4270 extends class_4267.class_504 {
        // Its list.
        public class_4280 field_22752 = class_4267.this;
        private final class_500 field_19118;
        private final class_310 field_19119;
        private final class_642 field_19120;
        public class_4270(class_500 a0, class_642 a1) {
            this.field_19118 = a0;
            this.field_19119 = class_4267.this.field_22740;
            this.field_19120 = a1;
        }
        public class_642 method_20133() { return field_19120; }
        public boolean method_25405(double a0, double a1) { return class_4267.this.method_25308(a0, a1) == this; }
        @Override
        public void method_25343(class_332 a0, int a1, int a2, boolean a3, float a4) {
            a0.method_25303(field_19119.field_1772, field_19120.field_3752, method_73380() + 32 + 3, method_73382() + 1, -1);
            if (a3) {
                int index = class_4267.this.method_25396().indexOf(this);
                a0.method_52706(class_10799.field_56883, class_2960.method_60656("server_list/join"), method_73380(), method_73382(), 32, 32);
                if (index > 0) {
                    a0.method_52706(class_10799.field_56883, class_2960.method_60656("server_list/move_up"), method_73380(), method_73382(), 32, 32);
                }
                if (index < field_19118.method_2529().method_2984() - 1) {
                    a0.method_52706(class_10799.field_56883, class_2960.method_60656("server_list/move_down"), method_73380(), method_73382(), 32, 32);
                }
            }
        }
        @Override
        public boolean method_25402(class_11909 a0, boolean a1) {
            double x = a0.comp_4798() - method_73380();
            double y = a0.comp_4799() - method_73382();
            if (x <= 32) {
                if (x < 32 && x > 16) {
                    method_74043();
                    return true;
                }
                int index = class_4267.this.method_25396().indexOf(this);
                if (x < 16 && y < 16 && index > 0) {
                    method_22110(index, index - 1);
                    return true;
                }
                if (x < 16 && y > 16 && index < field_19118.method_2529().method_2984() - 1) {
                    method_22110(index, index + 1);
                    return true;
                }
            }
            if (a1) {
                method_74043();
            }
            return super.method_25402(a0, a1);
        }
        // Joins its server.
        @Override
        public void method_74043() { field_19118.method_2548(field_19120); }
        // Swaps two of the saved servers (saved so) and lists them again, the moved one selected.
        private void method_22110(int a0, int a1) {
            field_19118.method_2529().method_2985(a0, a1);
            class_4267.this.method_20125(field_19118.method_2529());
            class_4267.this.method_25313((class_4270) class_4267.this.method_25396().get(a1));
        }
        public void method_73381(int a0) {}
        public void method_73383(int a0) {}
    }
    // An entry of the list.
    public abstract static class class_504 extends class_4280.class_4281<class_4267.class_504> {
        public boolean method_25406(class_11909 a0) { return false; }
        public boolean method_25406(double a0, double a1, int a2) { return false; }
        // Joins the entry's server (the scanning entry has none).
        public void method_74043() {}
    }
    // The type the client code reaches only through field_19114, never by name: a stand-in with what it calls.
    public static class HolderOf_method_4812 {
        public String method_4812() { return null; }
        public String method_4813() { return null; }
    }
}
