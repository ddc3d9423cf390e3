// Stand-in for the game class net.minecraft.class_641 (intermediary name), the server list: a plain stand-in written from
// the client's uses of it. It keeps its servers, reads them from servers.dat in the game directory and writes them there
// (the NBT stand-in's format: a compound whose "servers" list holds each server's entry); no game logic beyond that.
package net.minecraft;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_641 {
    private final class_310 client;
    private final List<class_642> field_3749 = new ArrayList<>();
    public class_641() { this(class_310.method_1551()); }
    public class_641(class_310 a) { this.client = a; }
    public void method_2981() {
        field_3749.clear();
        try {
            class_2487 root = class_2507.method_30613(client.field_1697.toPath().resolve("servers.dat"));
            if (root != null) {
                for (class_2487 entry : root.method_68569("servers")) {
                    field_3749.add(class_642.method_2993(entry));
                }
            }
        } catch (Exception e) {
            System.out.println("[game] couldn't load server list: " + e);
        }
    }
    public class_642 method_2982(int a) { return field_3749.get(a); }
    public void method_2983(class_642 a) { field_3749.remove(a); }
    public int method_2984() { return field_3749.size(); }
    // Swaps two servers, saved so.
    public void method_2985(int a0, int a1) {
        Collections.swap(field_3749, a0, a1);
        method_2987();
    }
    public void method_2987() {
        try {
            class_2499 servers = new class_2499();
            for (class_642 server : field_3749) {
                servers.add(server.method_2992());
            }
            class_2487 root = new class_2487();
            root.method_10566("servers", servers);
            Path dir = client.field_1697.toPath();
            Path temp = Files.createTempFile(dir, "servers", ".dat");
            class_2507.method_10630(root, temp);
            class_156.method_30626(dir.resolve("servers.dat"), temp, dir.resolve("servers.dat_old"));
        } catch (Exception e) {
            System.out.println("[game] couldn't save server list: " + e);
        }
    }
    // A hidden server (one the client keeps off the list) is not listed.
    public void method_2988(class_642 a0, boolean a1) {
        if (!a1) {
            field_3749.add(a0);
        }
    }
}
