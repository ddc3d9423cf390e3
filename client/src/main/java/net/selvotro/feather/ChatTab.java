/*
 * Defines a named, orderable chat tab that decides per message whether it belongs, by combining a
 * list of text or regex checks with any/all logic and an inclusive or exclusive flag. Tabs and
 * their checks are mapped to JSON by Gson through the serialized names. Transient fields cache
 * compiled patterns so that repeated matching does not recompile them.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class ChatTab {
    static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ChatTab");
    @SerializedName("name")
    String name = "";
    @SerializedName("toggled")
    boolean toggled = true;
    @SerializedName("ordering")
    int ordering;
    @SerializedName("inclusive")
    boolean inclusive = true;
    /**
     * The JSON key "matchTypeAll" differs from the field name, so renaming either side breaks
     * loading of saved tabs.
     */
    @SerializedName("matchTypeAll")
    boolean matchAll = false;
    @SerializedName("checks")
    List<Check> checks = new ArrayList<>();

    public ChatTab() {
    }

    public ChatTab(String name, boolean inclusive, boolean matchAll) {
        this();
        this.name = name;
        this.inclusive = inclusive;
        this.matchAll = matchAll;
    }

    public ChatTab(String name, boolean inclusive, boolean matchAll, List<Check> checks) {
        this(name, inclusive, matchAll);
        this.checks.addAll(checks);
    }

    public String getName() {
        return name;
    }

    public void setName(String input) {
        this.name = input;
    }

    public void setOrdering(int input) {
        this.ordering = input;
    }

    public void setToggled(boolean input) {
        this.toggled = input;
    }

    public boolean isToggled() {
        return toggled;
    }

    public int getOrdering() {
        return ordering;
    }

    public boolean isInclusive() {
        return inclusive;
    }

    public boolean isMatchAll() {
        return matchAll;
    }

    public void setInclusive(boolean input) {
        this.inclusive = input;
    }

    public void setMatchAll(boolean input) {
        this.matchAll = input;
    }

    /**
     * Checks whether the given chat message belongs in this tab.
     * <p>
     * With {@code matchAll} the checks match only if every check matches, otherwise if any check matches;
     * evaluation stops at the first check that decides the result. An inclusive tab accepts the message when the
     * checks match, an exclusive tab when they don't.
     *
     * @param message the message to check against the tab
     * @return true if matched
     */
    public boolean matches(String message) {
        // if checks are empty, return true if it's an inclusive tab
        if (this.checks.isEmpty()) return this.inclusive;

        // The starting value is the answer when no check decides early: with matchAll every check
        // passed, so true; otherwise none passed, so false.
        boolean matches = this.matchAll;

        for(Check check : checks) {
            boolean current = check.matches(message);

            if (this.matchAll && !current) {
                matches = false;
                break;
            }

            // Example: matchAll false, checks A=false and B=true; the loop stops at B with matches
            // true, so an inclusive tab returns true and an exclusive tab false.
            if (!this.matchAll && current) {
                matches = true;
                break;
            }
        }

        // Comparing with inclusive flips the result for exclusive tabs without a second branch.
        return this.inclusive == matches;
    }

    public void addCheck(int index, Check check) {
        checks.add(index, check);
    }

    public void addCheck(Check check) {
        checks.add(check);
    }

    public void setCheck(int index, Check check) {
        checks.set(index, check);
    }

    public void removeCheck(Check check) {
        checks.remove(check);
    }

    public void removeCheckAt(int index) {
        checks.remove(index);
    }

    public void clearChecks(Check check) {
        checks.clear();
    }

    /**
     * Stores a copy, so later edits to the argument do not reach this tab.
     */
    public void setChecks(List<Check> checks) {
        this.checks = new ArrayList<>(checks);
    }

    /**
     * Returns the live list, so callers that change it change this tab's checks.
     */
    public List<Check> getChecks() {
        return checks;
    }

    /**
     * One matching rule: a plain substring or a regex, each either case-sensitive or not.
     */
    public static class Check {
        @SerializedName("regex")
        boolean regex;
        @SerializedName("caseSensitive")
        boolean caseSensitive = true;
        @SerializedName("value")
        String value = "";
        /**
         * Transient so Gson neither writes nor reads the cached pattern and its key; they are
         * rebuilt on first match after loading.
         */
        private transient @Nullable Pattern pattern;
        private transient @Nullable String lastKey;

        public Check() { }

        public Check(boolean regex, boolean sensitive, String match) {
            this();
            this.regex = regex;
            this.caseSensitive = sensitive;
            this.value = match;
        }

        public boolean isRegex() {
            return regex;
        }

        public boolean isCaseSensitive() {
            return caseSensitive;
        }

        public void setRegex(boolean input) {
            this.regex = input;
        }

        public void setCaseSensitive(boolean input) {
            this.caseSensitive = input;
        }

        public boolean matches(String message) {
            // Color codes are removed first, so checks compare against the visible text only.
            String plain = TextFormatUtil.stripColorCodes(message);

            if (!this.regex) {
                return this.caseSensitive ? plain.contains(this.value) : TextFormatUtil.containsIgnoreFormatting(plain, value);
            }

            // The key joins both inputs the pattern depends on; e.g. "false:abc" differs from
            // "true:abc", so toggling case sensitivity forces a new compile.
            String key = this.caseSensitive + ":" + this.value;
            if (!key.equals(this.lastKey)) {
                this.lastKey = key;

                // recompile only when the value or the case sensitivity changed
                try {
                    // UNICODE_CASE extends case-insensitive matching beyond ASCII letters.
                    this.pattern = Pattern.compile(this.value, this.caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                } catch (PatternSyntaxException exception) {
                    // A null pattern makes this check never match, and because lastKey is already
                    // updated the warning is logged once per distinct value, not per message.
                    this.pattern = null;
                    LOGGER.warn("Invalid chat tab regex: {}", this.value, exception);
                }
            }

            // find() matches anywhere in the text, consistent with the substring behaviour of
            // non-regex checks.
            return this.pattern != null && this.pattern.matcher(plain).find();
        }

        public String getValue() {
            return value;
        }

        /**
         * In regex mode the input is compiled only to validate it; on a syntax error the old value
         * is kept and false is returned so callers can reject the input.
         */
        public boolean setValue(String input) {
            if (this.regex) {
                try {
                    Pattern pattern = !this.caseSensitive ? Pattern.compile(input, Pattern.CASE_INSENSITIVE) : Pattern.compile(input);
                    this.value = input;
                    return true;
                } catch (PatternSyntaxException e) {
                    return false;
                }
            } else {
                this.value = input;
                return true;
            }
        }
    }
}
