/*
 * Cache value holding a level string. The shared LOADING instance has a null level and marks a
 * fetch in progress; it is compared by identity.
 */
package net.selvotro.feather;

class LevelHeadValue {

    public static final LevelHeadValue LOADING = new LevelHeadValue(null) ;

    private final String level;

    public LevelHeadValue(String level) {
        this.level = level;
    }

    public String getLevel() {
        return this.level;
    }

}
