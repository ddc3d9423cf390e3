/*
 * Wraps a cached level string. PENDING is one shared instance with a null level, and callers
 * detect it by identity.
 */
package net.selvotro.feather;

class LevelValue {
    public static final LevelValue PENDING = new LevelValue(null);
    private final String level;

    public LevelValue(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }
}
