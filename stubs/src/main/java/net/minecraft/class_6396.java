// Stand-in for the game class net.minecraft.class_6396 (intermediary name), the system's details of a crash report: a plain
// stand-in written from the client's uses of it; its sections are the game's version, the system's and Java's, the memory
// and the processors, each read from the running Java.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class class_6396 {
    private final Map<String, String> field_33858 = new LinkedHashMap<>();

    public class_6396() {
        method_37123("Minecraft Version", () -> class_155.method_16673().comp_4025());
        method_37123("Operating System", () -> System.getProperty("os.name") + " (" + System.getProperty("os.arch") + ") version " + System.getProperty("os.version"));
        method_37123("Java Version", () -> System.getProperty("java.version") + ", " + System.getProperty("java.vendor"));
        method_37123("Memory", () -> {
            Runtime runtime = Runtime.getRuntime();
            return runtime.freeMemory() + " bytes free of " + runtime.totalMemory() + " bytes, up to " + runtime.maxMemory() + " bytes";
        });
        method_37123("CPUs", () -> String.valueOf(Runtime.getRuntime().availableProcessors()));
    }

    public void method_37122(String name, String value) { field_33858.put(name, value); }
    public void method_37123(String name, Supplier<String> valueSupplier) { method_37122(name, valueSupplier.get()); }
    public void method_37124(StringBuilder builder) {
        builder.append("-- System Details --\nDetails:");
        field_33858.forEach((name, value) -> builder.append("\n\t").append(name).append(": ").append(value));
    }
}
