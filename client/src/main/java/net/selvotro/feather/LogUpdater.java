/*
 * Wraps the layout of each AbstractAppender in the current log4j configuration whose layout is a
 * StringLayout, so that every string those appenders write has ORIGINAL_PREFIX replaced by
 * REPLACEMENT_PREFIX. install runs the patch at most once successfully, guarded by a synchronized
 * static flag. patchAppenders writes the wrapper into each appender's layout field by reflection,
 * then refreshes the loggers. Inside the wrapper, the string, byte and buffer output paths all
 * funnel through formatText, so each of them carries the rewrite.
 */
package net.selvotro.feather;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.StringLayout;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.layout.ByteBufferDestination;

/**
 * Replaces the {@code net.selvotro} prefix with {@code gg.telvavio} in every
 * string the configured log appenders write, by wrapping the layout each
 * appender formats through.
 */
public final class LogUpdater {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("LogUpdater");

    private static final String ORIGINAL_PREFIX = "net.selvotro";
    private static final String REPLACEMENT_PREFIX = "gg.telvavio";

    /**
     * Set only after patchAppenders returns normally, so a failed attempt is retried on the next
     * install call.
     */
    private static boolean installed;

    private LogUpdater() {}

    /**
     * Wraps the layout of every attached appender with a string-rewriting view.
     * Does nothing once installed.
     */
    public static synchronized void install() {
        if (installed) return;

        // Appenders patched before a failure stay wrapped, and a retry skips them through the
        // PackageRenamingLayout check in the loop.
        try {
            patchAppenders();
            installed = true;
        } catch (Throwable t) {
            // Any Throwable, including reflection or cast failures, is reduced to a warning so
            // logging setup never aborts the caller.
            LOGGER.warn("Failed to install log updater: {}", t.getMessage());
        }
    }

    private static void patchAppenders() throws Exception {
        // The cast needs the log4j-core implementation; any other context throws
        // ClassCastException, which install catches.
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        Configuration config = ctx.getConfiguration();

        // Looked up once before the loop, so a missing field aborts before any appender is
        // changed.
        Field layoutField = AbstractAppender.class.getDeclaredField("layout");
        layoutField.setAccessible(true);

        for (final Appender appender : config.getAppenders().values()) {
            // Only AbstractAppender declares the reflected field, so other appender types are left
            // alone.
            if (!(appender instanceof AbstractAppender)) continue;

            final Layout<? extends Serializable> layout = appender.getLayout();
            // Skipping existing wrappers keeps repeated patching from nesting one wrapper inside
            // another.
            if (!(layout instanceof StringLayout) || layout instanceof PackageRenamingLayout) continue;

            layoutField.set(appender, new PackageRenamingLayout((StringLayout) layout));
        }

        // Makes the loggers pick up the modified configuration.
        ctx.updateLoggers();
    }

    /**
     * A {@link StringLayout} that delegates every format to a real layout and then
     * rewrites the package prefix in the resulting string.
     */
    static final class PackageRenamingLayout implements StringLayout {
        private final StringLayout delegate;

        PackageRenamingLayout(StringLayout delegate) {
            this.delegate = delegate;
        }

        /**
         * The contains check returns the same string when there is nothing to replace, and null
         * passes through; for example "net.selvotro.feather.X" becomes "gg.telvavio.feather.X".
         */
        private static String rewritePackage(String text) {
            if (text != null && text.contains(ORIGINAL_PREFIX))
                return text.replace(ORIGINAL_PREFIX, REPLACEMENT_PREFIX);

            return text;
        }

        public String formatText(final LogEvent event) {
            return rewritePackage(this.delegate.toSerializable(event));
        }

        @Override
        public byte[] toByteArray(final LogEvent event) {
            final String text = formatText(event);
            // A null formatted string yields an empty array instead of a NullPointerException in
            // getBytes.
            if (text == null) return new byte[0];

            return text.getBytes(this.getCharset());
        }

        public void encodeTo(final LogEvent event, final ByteBufferDestination destination) {
            // Goes through toByteArray rather than the delegate's own encoder, so the bytes
            // written are those of the rewritten string.
            final byte[] data = toByteArray(event);
            destination.writeBytes(data, 0, data.length);
        }

        @Override
        public Charset getCharset() {
            final Charset charset = this.delegate.getCharset();
            // Falls back to UTF-8 so toByteArray always has a charset to encode with.
            if (charset == null) return StandardCharsets.UTF_8;

            return charset;
        }

        @Override
        public byte[] getHeader() {
            // Header and footer are passed through without the prefix rewrite.
            return this.delegate.getHeader();
        }

        @Override
        public byte[] getFooter() {
            return this.delegate.getFooter();
        }

        @Override
        public String getContentType() {
            return this.delegate.getContentType();
        }

        @Override
        public Map<String, String> getContentFormat() {
            return this.delegate.getContentFormat();
        }

        @Override
        public String toSerializable(final LogEvent event) {
            return this.formatText(event);
        }

        public void encode(final LogEvent event, final ByteBufferDestination destination) {
            this.encodeTo(event, destination);
        }
    }
}
