/*
 * Wraps a level string; NONE holds null as its level.
 */
package net.selvotro.feather;

class LogLevel {
    public static final LogLevel NONE = new LogLevel(null);

    private final String level;

    public LogLevel(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }
}
