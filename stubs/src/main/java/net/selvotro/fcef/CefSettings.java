// Stand-in for the browser binding's net.selvotro.fcef.CefSettings: the start-up settings of the browser; kept as given.
package net.selvotro.fcef;

import java.nio.file.Path;

public final class CefSettings {
    public enum CefLogSeverity {
        DEBUG,
        ERROR
    }

    public final Path cachePath;
    public final String locale;
    public final String acceptLanguage;
    public final String userAgentProduct;
    public final boolean hardwareAcceleration;
    public final Path logFile;
    public final CefLogSeverity logSeverity;
    public final int remoteDebuggingPort;
    public final boolean commandLineArgsDisabled;

    private CefSettings(Builder builder) {
        this.cachePath = builder.cachePath;
        this.locale = builder.locale;
        this.acceptLanguage = builder.acceptLanguage;
        this.userAgentProduct = builder.userAgentProduct;
        this.hardwareAcceleration = builder.hardwareAcceleration;
        this.logFile = builder.logFile;
        this.logSeverity = builder.logSeverity;
        this.remoteDebuggingPort = builder.remoteDebuggingPort;
        this.commandLineArgsDisabled = builder.commandLineArgsDisabled;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Path cachePath;
        private String locale;
        private String acceptLanguage;
        private String userAgentProduct;
        private boolean hardwareAcceleration;
        private Path logFile;
        private CefLogSeverity logSeverity;
        private int remoteDebuggingPort;
        private boolean commandLineArgsDisabled;

        private Builder() {
        }

        public Builder cachePath(Path cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder locale(String locale) {
            this.locale = locale;
            return this;
        }

        public Builder acceptLanguage(String acceptLanguage) {
            this.acceptLanguage = acceptLanguage;
            return this;
        }

        public Builder userAgentProduct(String userAgentProduct) {
            this.userAgentProduct = userAgentProduct;
            return this;
        }

        public Builder hardwareAcceleration(boolean hardwareAcceleration) {
            this.hardwareAcceleration = hardwareAcceleration;
            return this;
        }

        public Builder logFile(Path logFile) {
            this.logFile = logFile;
            return this;
        }

        public Builder logSeverity(CefLogSeverity logSeverity) {
            this.logSeverity = logSeverity;
            return this;
        }

        public Builder remoteDebuggingPort(int remoteDebuggingPort) {
            this.remoteDebuggingPort = remoteDebuggingPort;
            return this;
        }

        public Builder commandLineArgsDisabled(boolean commandLineArgsDisabled) {
            this.commandLineArgsDisabled = commandLineArgsDisabled;
            return this;
        }

        public CefSettings build() {
            return new CefSettings(this);
        }
    }
}
