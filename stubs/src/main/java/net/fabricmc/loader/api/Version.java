// Stand-in for the Fabric loader's net.fabricmc.loader.api.Version: a mod version. Dotted numbers with an optional
// "-pre.release" and "+build" part compare as semantic versions; any other text compares as text.
package net.fabricmc.loader.api;

public final class Version implements Comparable<Version> {
    private final String friendlyString;
    private final int[] components; // null when the text is not a semantic version
    private final String[] preRelease; // null when there is no pre-release part

    private Version(String friendlyString, int[] components, String[] preRelease) {
        this.friendlyString = friendlyString;
        this.components = components;
        this.preRelease = preRelease;
    }

    public static Version parse(String text) throws VersionParsingException {
        if (text == null || text.isEmpty()) {
            throw new VersionParsingException("Version must be a non-empty string");
        }
        String core = text;
        int build = core.indexOf('+');
        if (build >= 0) core = core.substring(0, build);
        String[] pre = null;
        int dash = core.indexOf('-');
        if (dash >= 0) {
            String preText = core.substring(dash + 1);
            core = core.substring(0, dash);
            if (preText.isEmpty()) return new Version(text, null, null);
            pre = preText.split("\\.");
        }
        String[] parts = core.split("\\.", -1);
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].isEmpty() || !parts[i].chars().allMatch(Character::isDigit)) {
                return new Version(text, null, null);
            }
            try {
                numbers[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                throw new VersionParsingException("Version component out of range: " + text);
            }
        }
        return new Version(text, numbers, pre);
    }

    public String getFriendlyString() {
        return this.friendlyString;
    }

    @Override
    public int compareTo(Version other) {
        if (this.components == null || other.components == null) {
            return this.friendlyString.compareTo(other.friendlyString);
        }
        int length = Math.max(this.components.length, other.components.length);
        for (int i = 0; i < length; i++) {
            int a = i < this.components.length ? this.components[i] : 0;
            int b = i < other.components.length ? other.components[i] : 0;
            if (a != b) return Integer.compare(a, b);
        }
        // A version with a pre-release part comes before the same version without one.
        if (this.preRelease == null || other.preRelease == null) {
            return this.preRelease == other.preRelease ? 0 : this.preRelease == null ? 1 : -1;
        }
        for (int i = 0; i < Math.min(this.preRelease.length, other.preRelease.length); i++) {
            int c = comparePreReleasePart(this.preRelease[i], other.preRelease[i]);
            if (c != 0) return c;
        }
        return Integer.compare(this.preRelease.length, other.preRelease.length);
    }

    private static int comparePreReleasePart(String a, String b) {
        boolean numA = !a.isEmpty() && a.chars().allMatch(Character::isDigit);
        boolean numB = !b.isEmpty() && b.chars().allMatch(Character::isDigit);
        if (numA && numB) return Long.compare(Long.parseLong(a), Long.parseLong(b));
        if (numA != numB) return numA ? -1 : 1;
        return a.compareTo(b);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Version other && this.friendlyString.equals(other.friendlyString);
    }

    @Override
    public int hashCode() {
        return this.friendlyString.hashCode();
    }

    @Override
    public String toString() {
        return this.friendlyString;
    }
}
