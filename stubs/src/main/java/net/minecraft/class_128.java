// Stand-in for the game class net.minecraft.class_128 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
// A crash report: its title and the throwable that caused it; its text is the title, the throwable's stack trace and the
// details section (method_555, which the client's mixin appends to), then the system's details (class_6396).
package net.minecraft;

import java.io.PrintWriter;
import java.io.StringWriter;

public class class_128 {
    private final String title;
    private final Throwable cause;
    // The system's details, gathered as the report is made.
    private final class_6396 systemDetails = new class_6396();

    public class_128(String title, Throwable cause) {
        this.title = title;
        this.cause = cause;
    }

    public static class_128 method_560(Throwable cause, String title) { return new class_128(title, cause); }
    public Throwable method_564() { return cause; }
    public String method_60920(Object a) {
        StringWriter trace = new StringWriter();
        cause.printStackTrace(new PrintWriter(trace));
        StringBuilder text = new StringBuilder("Crash report: ").append(title).append("\n\n").append(trace).append("\nDetails:\n");
        method_555(text);
        text.append("\n\n");
        systemDetails.method_37124(text);
        return text.toString();
    }
    public void method_555(StringBuilder builder) {}
}
