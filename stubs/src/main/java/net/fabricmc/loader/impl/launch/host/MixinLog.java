// Stand-in for the Fabric loader's logger of the Mixin library: the library's messages go to logs/mixin.log in the
// game directory (the working directory), fatal ones to the console as well; the host's report is told of each
// warning and error, so that it can give a mixin the library only logged about its reason.
package net.fabricmc.loader.impl.launch.host;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

final class MixinLog extends LoggerAdapterAbstract {
    static final Path FILE = Paths.get("logs", "mixin.log");
    private static final Map<String, MixinLog> LOGGERS = new ConcurrentHashMap<>();
    private static PrintWriter out;

    private MixinLog(String id) {
        super(id);
    }

    static MixinLog get(String name) {
        return LOGGERS.computeIfAbsent(name, MixinLog::new);
    }

    @Override
    public String getType() {
        return "Host log file";
    }

    @Override
    public void catching(Level level, Throwable t) {
        this.log(level, "Catching " + t, t);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        FormattedMessage formatted = new FormattedMessage(message, params);
        this.log(level, formatted.getMessage(), formatted.hasThrowable() ? formatted.getThrowable() : null);
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        if (level == Level.TRACE || level == Level.DEBUG) {
            return;
        }
        StringWriter text = new StringWriter();
        text.append('[').append(level.name()).append("] [").append(this.getId()).append("] ").append(message).append('\n');
        if (t != null) {
            t.printStackTrace(new PrintWriter(text));
        }
        write(text.toString());
        if (level == Level.FATAL) {
            System.err.print(text);
        }
        if (level != Level.INFO) {
            MixinReport.onLog(message, t);
        }
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        this.log(Level.WARN, "Throwing " + t, t);
        return t;
    }

    private static synchronized void write(String text) {
        try {
            if (out == null) {
                Files.createDirectories(FILE.toAbsolutePath().getParent());
                out = new PrintWriter(Files.newBufferedWriter(FILE, StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING), true);
            }
            out.print(text);
            out.flush();
        } catch (IOException e) {
            System.err.print(text);
        }
    }
}
