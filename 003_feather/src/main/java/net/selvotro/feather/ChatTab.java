/*
 * Holds a named, ordered chat filter whose list of ChatTabCheck entries decides whether a message
 * string belongs to the tab, with Gson annotations fixing the JSON keys. matches asks each check
 * in list order, and each check tests the string as a plain substring or as a regex found
 * anywhere, optionally ignoring case. The inclusive flag flips the final verdict, and matchTypeAll
 * chooses between needing one passing check or all of them.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.logging.log4j.Level;

public class ChatTab {
    @SerializedName("name")
    String name;
    @SerializedName("toggled")
    boolean enabled;
    @SerializedName("ordering")
    int ordering;
    @SerializedName("inclusive")
    boolean inclusive;
    @SerializedName("matchTypeAll")
    boolean matchTypeAll;
    @SerializedName("checks")
    List<ChatTabCheck> checks;

    public ChatTab() {
        this.name = "";
        this.enabled = true;
        this.inclusive = true;
        this.matchTypeAll = false;
        this.checks = new ArrayList<ChatTabCheck>();
    }

    public ChatTab(final String name, final boolean inclusive, final boolean matchTypeAll) {
        this();
        this.name = name;
        this.inclusive = inclusive;
        this.matchTypeAll = matchTypeAll;
    }

    public ChatTab(final String name, final boolean inclusive, final boolean matchTypeAll, final List<ChatTabCheck> checks) {
        this(name, inclusive, matchTypeAll);
        // Copies the entries into the fresh list made by the no-argument constructor, so later
        // changes to the caller's list do not reach this tab.
        this.checks.addAll(checks);
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setOrdering(final int ordering) {
        this.ordering = ordering;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int getOrdering() {
        return this.ordering;
    }

    public boolean isInclusive() {
        return this.inclusive;
    }

    public boolean isMatchTypeAll() {
        return this.matchTypeAll;
    }

    public void setInclusive(final boolean inclusive) {
        this.inclusive = inclusive;
    }

    public void setMatchTypeAll(final boolean matchTypeAll) {
        this.matchTypeAll = matchTypeAll;
    }

    /**
     * In any-mode (matchTypeAll false) the first passing check returns inclusive at once. In
     * all-mode the first failing check stops the loop. A failure sets any to false, which yields
     * the negation of inclusive. With no checks the result is inclusive. Example: inclusive true,
     * any-mode, checks foo and bar, message "bar baz": foo fails, bar passes, so true.
     */
    public boolean matches(final String toMatch) {
        boolean any = true;
        for (final ChatTabCheck check : this.checks) {
            if (check.matches(toMatch)) {
                if (!this.matchTypeAll) {
                    return this.inclusive;
                }
                continue;
            }
            else {
                any = false;
                if (this.matchTypeAll) {
                    break;
                }
                continue;
            }
        }
        return any ? this.inclusive : (!this.inclusive);
    }

    public void insertCheck(final int index, final ChatTabCheck check) {
        this.checks.add(index, check);
    }

    public void addCheck(final ChatTabCheck check) {
        this.checks.add(check);
    }

    public void appendCheck(final int index, final ChatTabCheck check) {
        this.checks.add(check);
    }

    public void appendCheck(final ChatTabCheck check) {
        this.checks.add(check);
    }

    public void removeCheck(final int index) {
        this.checks.remove(index);
    }

    public void clearChecks(final ChatTabCheck check) {
        this.checks.clear();
    }

    public void setChecks(final List<ChatTabCheck> checks) {
        // Stores a copy, so the caller's list stays independent of this tab.
        this.checks = new ArrayList<ChatTabCheck>(checks);
    }

    /**
     * Hands out the internal list itself, so adding or removing through it changes the tab's
     * checks.
     */
    public List<ChatTabCheck> getChecks() {
        return this.checks;
    }

    public static class ChatTabCheck {
        @SerializedName("regex")
        boolean regex;
        @SerializedName("caseSensitive")
        boolean caseSensitive;
        @SerializedName("value")
        String value;

        public ChatTabCheck() {
            this.caseSensitive = true;
            this.value = "";
        }

        public ChatTabCheck(final boolean regex, final boolean caseSensitive, final String value) {
            this();
            this.regex = regex;
            this.caseSensitive = caseSensitive;
            this.value = value;
        }

        public boolean isRegex() {
            return this.regex;
        }

        public boolean isCaseSensitive() {
            return this.caseSensitive;
        }

        public void setRegex(final boolean regex) {
            this.regex = regex;
        }

        public void setCaseSensitive(final boolean caseSensitive) {
            this.caseSensitive = caseSensitive;
        }

        /**
         * Regex checks use find, so the pattern may match anywhere, and they compile the pattern
         * on every call. Flag 2 is Pattern.CASE_INSENSITIVE. A pattern that fails to compile logs
         * a warning and counts as no match instead of throwing.
         */
        public boolean matches(final String toMatch) {
            if (this.regex) {
                try {
                    final Pattern pattern = this.caseSensitive ? Pattern.compile(this.value) : Pattern.compile(this.value, 2);
                    final Matcher matcher = pattern.matcher(toMatch);
                    return matcher.find();
                }
                catch (PatternSyntaxException e) {
                    Loggers.LOGGER.log(Level.WARN, "Chat Tab Check - Regex is invalid!\n" + e.getMessage());
                    return false;
                }
            }
            // Without case sensitivity both sides are lower-cased first, so the value "Hi" matches
            // "oh hi there".
            return this.caseSensitive ? toMatch.contains(this.value) : toMatch.toLowerCase().contains(this.value.toLowerCase());
        }

        public String getValue() {
            return this.value;
        }

        /**
         * In regex mode, returns false and leaves value unchanged when newValue does not compile
         * under the current case flag. In plain mode every value is accepted.
         */
        public boolean setValue(final String newValue) {
            if (this.regex) {
                // reject values that are not valid patterns
                try {
                    final Pattern pattern = this.caseSensitive ? Pattern.compile(newValue) : Pattern.compile(newValue, 2);
                }
                catch (PatternSyntaxException e) {
                    return false;
                }
            }
            this.value = newValue;
            return true;
        }
    }
}
