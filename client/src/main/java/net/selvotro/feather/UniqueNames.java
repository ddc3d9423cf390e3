package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * Pure helpers for the mod menu: control-group chunking, search over mods and settings tabs, the
 * category filter, small shared input predicates, and profile naming rules.
 */
final class UniqueNames {

    private UniqueNames() {
    }

    /**
     * Maximum profile-name length (characters).
     */
    static final int MAX_NAME_LENGTH = 24;

    static final int DEFAULT_LIMIT = 50;

    static final int MAX_LIMIT = 100;

    /**
     * Option slugs that are skipped when chunking the controls of the core module.
     */
    private static final Set<String> excludedSlugs = new HashSet<>(Arrays.asList(
            "mainColor", "menuLogoColor"
    ));

    /**
     * How a control group entry maps to a settings route.
     */
    enum ModMenuEntryKind {MOD, SETTINGS_TAB}

    /**
     * A slice of one entry's controls, led by a {@link ConfigOption3.OptionType#TITLE} form
     * ({@link #titleForm}) when one precedes them.
     */
    static final class ModMenuChunk {
        private final String title;
        @Nullable
        private final String icon;
        private final ModuleType module;
        private final ModMenuEntryKind kind;
        @Nullable
        private final String titleSlug;
        @Nullable
        private final ConfigOption3 titleForm;
        private final boolean collapsable;
        private final boolean selectable;
        private final List<ConfigOption3> controls;

        /**
         * Holds the controls list as passed; buildChunks and searchEntries hand in unmodifiable
         * views or empty lists.
         */
        public ModMenuChunk(String title, @Nullable String icon, ModuleType module, ModMenuEntryKind kind, @Nullable String titleSlug, @Nullable ConfigOption3 titleForm, boolean collapsable, boolean selectable, List<ConfigOption3> controls) {
            this.title = title;
            this.icon = icon;
            this.module = module;
            this.kind = kind;
            this.titleSlug = titleSlug;
            this.titleForm = titleForm;
            this.collapsable = collapsable;
            this.selectable = selectable;
            this.controls = controls;
        }

        public String getTitle() {
            return title;
        }

        @Nullable
        public String getIcon() {
            return icon;
        }

        public ModuleType getModule() {
            return module;
        }

        public ModMenuEntryKind getKind() {
            return kind;
        }

        @Nullable
        public String getTitleSlug() {
            return titleSlug;
        }

        @Nullable
        public ConfigOption3 getTitleForm() {
            return titleForm;
        }

        public boolean isCollapsable() {
            return collapsable;
        }

        public boolean isSelectable() {
            return selectable;
        }

        public List<ConfigOption3> getControls() {
            return controls;
        }

        /**
         * Value equality over every field, including the control lists, so chunks built from equal
         * inputs compare equal; hashCode uses the same fields.
         */
        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof ModMenuChunk)) return false;
            final ModMenuChunk other = (ModMenuChunk) o;
            if (this.isCollapsable() != other.isCollapsable()) return false;
            if (this.isSelectable() != other.isSelectable()) return false;
            final Object this$title = this.getTitle();
            final Object other$title = other.getTitle();
            if (this$title == null ? other$title != null : !this$title.equals(other$title))
                return false;
            final Object this$icon = this.getIcon();
            final Object other$icon = other.getIcon();
            if (this$icon == null ? other$icon != null : !this$icon.equals(other$icon))
                return false;
            final Object this$module = this.getModule();
            final Object other$module = other.getModule();
            if (this$module == null ? other$module != null : !this$module.equals(other$module))
                return false;
            final Object this$kind = this.getKind();
            final Object other$kind = other.getKind();
            if (this$kind == null ? other$kind != null : !this$kind.equals(other$kind))
                return false;
            final Object this$titleSlug = this.getTitleSlug();
            final Object other$titleSlug = other.getTitleSlug();
            if (this$titleSlug == null ? other$titleSlug != null : !this$titleSlug.equals(other$titleSlug))
                return false;
            final Object this$titleForm = this.getTitleForm();
            final Object other$titleForm = other.getTitleForm();
            if (this$titleForm == null ? other$titleForm != null : !this$titleForm.equals(other$titleForm))
                return false;
            final Object this$controls = this.getControls();
            final Object other$controls = other.getControls();
            if (this$controls == null ? other$controls != null : !this$controls.equals(other$controls))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + (this.isCollapsable() ? 79 : 97);
            result = result * PRIME + (this.isSelectable() ? 79 : 97);
            final Object $title = this.getTitle();
            result = result * PRIME + ($title == null ? 43 : $title.hashCode());
            final Object $icon = this.getIcon();
            result = result * PRIME + ($icon == null ? 43 : $icon.hashCode());
            final Object $module = this.getModule();
            result = result * PRIME + ($module == null ? 43 : $module.hashCode());
            final Object $kind = this.getKind();
            result = result * PRIME + ($kind == null ? 43 : $kind.hashCode());
            final Object $titleSlug = this.getTitleSlug();
            result = result * PRIME + ($titleSlug == null ? 43 : $titleSlug.hashCode());
            final Object $titleForm = this.getTitleForm();
            result = result * PRIME + ($titleForm == null ? 43 : $titleForm.hashCode());
            final Object $controls = this.getControls();
            result = result * PRIME + ($controls == null ? 43 : $controls.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "ModMenuModel.Chunk(title=" + this.getTitle() + ", icon=" + this.getIcon() + ", module=" + this.getModule() + ", kind=" + this.getKind() + ", titleSlug=" + this.getTitleSlug() + ", titleForm=" + this.getTitleForm() + ", collapsable=" + this.isCollapsable() + ", selectable=" + this.isSelectable() + ", controls=" + this.getControls() + ")";
        }
    }

    /**
     * A normalized searchable subject — either a mod or a settings tab — so one fuzzy pass can
     * rank both.
     */
    static final class ModMenuSearchable {
        private final ModuleType module;
        private final ModMenuEntryKind kind;
        private final String name;
        private final String icon;
        private final List<String> aliases;
        private final List<ConfigOption3> forms;

        /**
         * Aliases arrive as an array and are wrapped as a fixed-size list backed by that array.
         */
        static ModMenuSearchable fromMod(Module mod) {
            return new ModMenuSearchable(mod.getModuleType(), ModMenuEntryKind.MOD, mod.getName(), mod.getIcon(), Arrays.asList(mod.getAliases()), mod.getForms());
        }

        /**
         * Settings tabs have no aliases, so they match by name only. The tab slug is the module
         * key that name-match skipping and blocking compare against.
         */
        static ModMenuSearchable fromSettingsTab(SidebarSettings2.SidebarTab tab) {
            return new ModMenuSearchable(tab.getSlug(), ModMenuEntryKind.SETTINGS_TAB, tab.getName(), tab.getIcon(), Collections.emptyList(), tab.getForms());
        }

        public ModMenuSearchable(ModuleType module, ModMenuEntryKind kind, String name, String icon, List<String> aliases, List<ConfigOption3> forms) {
            this.module = module;
            this.kind = kind;
            this.name = name;
            this.icon = icon;
            this.aliases = aliases;
            this.forms = forms;
        }

        public ModuleType getModule() {
            return module;
        }

        public ModMenuEntryKind getKind() {
            return kind;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public List<String> getAliases() {
            return aliases;
        }

        public List<ConfigOption3> getForms() {
            return forms;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof ModMenuSearchable)) return false;
            final ModMenuSearchable other = (ModMenuSearchable) o;
            final Object this$module = this.getModule();
            final Object other$module = other.getModule();
            if (this$module == null ? other$module != null : !this$module.equals(other$module))
                return false;
            final Object this$kind = this.getKind();
            final Object other$kind = other.getKind();
            if (this$kind == null ? other$kind != null : !this$kind.equals(other$kind))
                return false;
            final Object this$name = this.getName();
            final Object other$name = other.getName();
            if (this$name == null ? other$name != null : !this$name.equals(other$name))
                return false;
            final Object this$icon = this.getIcon();
            final Object other$icon = other.getIcon();
            if (this$icon == null ? other$icon != null : !this$icon.equals(other$icon))
                return false;
            final Object this$aliases = this.getAliases();
            final Object other$aliases = other.getAliases();
            if (this$aliases == null ? other$aliases != null : !this$aliases.equals(other$aliases))
                return false;
            final Object this$forms = this.getForms();
            final Object other$forms = other.getForms();
            if (this$forms == null ? other$forms != null : !this$forms.equals(other$forms))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $module = this.getModule();
            result = result * PRIME + ($module == null ? 43 : $module.hashCode());
            final Object $kind = this.getKind();
            result = result * PRIME + ($kind == null ? 43 : $kind.hashCode());
            final Object $name = this.getName();
            result = result * PRIME + ($name == null ? 43 : $name.hashCode());
            final Object $icon = this.getIcon();
            result = result * PRIME + ($icon == null ? 43 : $icon.hashCode());
            final Object $aliases = this.getAliases();
            result = result * PRIME + ($aliases == null ? 43 : $aliases.hashCode());
            final Object $forms = this.getForms();
            result = result * PRIME + ($forms == null ? 43 : $forms.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "ModMenuModel.Searchable(module=" + this.getModule() + ", kind=" + this.getKind() + ", name=" + this.getName() + ", icon=" + this.getIcon() + ", aliases=" + this.getAliases() + ", forms=" + this.getForms() + ")";
        }
    }

    /**
     * Splits an entry's controls into titled chunks. A mod with no titles yields a single untitled
     * chunk.
     *
     * @param module the module the controls belong to
     * @param kind   how an entry maps to a route
     * @param forms  the entry's full control list
     */
    static List<ModMenuChunk> buildChunks(ModuleType module, ModMenuEntryKind kind, List<ConfigOption3> forms) {
        List<ModMenuChunk> chunks = new ArrayList<>();
        // Controls before the first title land in a chunk titled "" with no title slug or form.
        String title = "";
        String titleSlug = null;
        ConfigOption3 titleForm = null;
        List<ConfigOption3> controls = new ArrayList<>();

        for (ConfigOption3 form : forms) {
            // Excluded slugs are dropped only for the core module, and a title with such a slug is
            // dropped too. The same slugs in other modules are kept.
            if (module == ModuleType.CORE && form.getSlug() != null && excludedSlugs.contains(form.getSlug())) {
                continue;
            }
            if (form.getType() == ConfigOption3.OptionType.TITLE) {
                // Consecutive titles with no controls between them emit nothing, so only the last
                // of them heads the next chunk.
                if (!controls.isEmpty()) {
                    chunks.add(new ModMenuChunk(title, null, module, kind, titleSlug, titleForm, true, false, Collections.unmodifiableList(controls)));
                    title = "";
                    titleSlug = null;
                    titleForm = null;
                    // A fresh list is needed because the emitted chunk holds an unmodifiable view
                    // of the old one; clearing that list instead would empty the chunk.
                    controls = new ArrayList<>();
                }
                title = form.getName();
                titleSlug = form.getSlug();
                titleForm = form;
            } else {
                controls.add(form);
            }
        }
        // The last chunk is always emitted, even without controls: empty forms give one untitled
        // empty chunk, and a trailing title gives a titled empty chunk.
        chunks.add(new ModMenuChunk(title, null, module, kind, titleSlug, titleForm, true, false, Collections.unmodifiableList(controls)));
        return chunks;
    }

    /**
     * Strips the {@code {overlap}} placeholder from an option name; null becomes empty.
     */
    static String stripOverlap(@Nullable String name) {
        // Removes every occurrence, e.g. "Speed{overlap}" becomes "Speed".
        return name == null ? "" : name.replace("{overlap}", "");
    }

    /**
     * Searches the subjects for {@code query}. Name/alias matches come first, then chunks whose
     * title matches, then per-subject lists of matching controls. Subjects already matched by
     * name are not searched further.
     */
    static List<ModMenuChunk> searchEntries(String query, List<ModMenuSearchable> subjects, Collection<ModuleType> blocked) {
        List<ModMenuChunk> nameChunks = new ArrayList<>();
        Set<ModuleType> nameMatches = new HashSet<>();
        FuzzySearch<ModMenuSearchable> nameSearch = new FuzzySearch<>(subjects,
                Arrays.<Function<ModMenuSearchable, List<String>>>asList(
                        s -> Collections.singletonList(s.getName()), ModMenuSearchable::getAliases));
        // Name hits keep the order FuzzySearch returns and carry no controls. Their module is
        // recorded so the pass below does not repeat them.
        for (ModMenuSearchable match : nameSearch.search(query)) {
            nameMatches.add(match.getModule());
            nameChunks.add(new ModMenuChunk(match.getName(), match.getIcon(), match.getModule(), match.getKind(), null, null, false, canSelect(match, blocked), Collections.emptyList()));
        }

        List<ModMenuChunk> titleResults = new ArrayList<>();
        List<ModMenuChunk> settingResults = new ArrayList<>();
        for (ModMenuSearchable subject : subjects) {
            // Skipping goes by module, so every subject sharing a matched module is skipped, not
            // only the matched one.
            if (nameMatches.contains(subject.getModule())) {
                continue;
            }
            // Shared by all chunks of one subject, so a parent already added for one match is not
            // added again for a later match in another chunk.
            Set<String> addedSlugs = new LinkedHashSet<>();
            List<ConfigOption3> settingMatches = new ArrayList<>();
            for (ModMenuChunk chunk : buildChunks(subject.getModule(), subject.getKind(), subject.getForms())) {
                // A chunk whose title matches is returned whole, with all its controls, and those
                // controls are not searched on their own.
                if (titleMatches(chunk, query)) {
                    titleResults.add(new ModMenuChunk(subject.getName() + " / " + chunk.getTitle(), subject.getIcon(), chunk.getModule(), chunk.getKind(), chunk.getTitleSlug(), chunk.getTitleForm(), chunk.isCollapsable(), canSelect(subject, blocked), chunk.getControls()));
                } else {
                    settingMatches.addAll(matchControls(chunk.getControls(), query, addedSlugs));
                }
            }
            // At most one settings result per subject, holding its matches from every chunk whose
            // title did not match, in chunk order.
            if (!settingMatches.isEmpty()) {
                settingResults.add(new ModMenuChunk(subject.getName(), subject.getIcon(), subject.getModule(), subject.getKind(), null, null, false, canSelect(subject, blocked), Collections.unmodifiableList(settingMatches)));
            }
        }

        // Fixed output order: name hits, then title hits, then setting hits. The list is sized up
        // front.
        List<ModMenuChunk> result = new ArrayList<>(nameChunks.size() + titleResults.size() + settingResults.size());
        result.addAll(nameChunks);
        result.addAll(titleResults);
        result.addAll(settingResults);
        return result;
    }

    /**
     * A subject is selectable when it has controls and its module is not blocked.
     */
    private static boolean canSelect(ModMenuSearchable subject, Collection<ModuleType> blocked) {
        // Looks at the subject's whole form list, not a chunk's, so a name hit is selectable
        // although its chunk carries no controls.
        return !subject.getForms().isEmpty() && !blocked.contains(subject.getModule());
    }

    private static boolean titleMatches(ModMenuChunk chunk, String query) {
        // Single-item search: true when this chunk's title alone matches the query.
        return !new FuzzySearch<>(Collections.singletonList(chunk),
                Collections.<Function<ModMenuChunk, List<String>>>singletonList(c -> Collections.singletonList(c.getTitle())))
                .search(query).isEmpty();
    }

    /**
     * Returns the named controls matching {@code query}, each preceded by its parent control
     * (once per subject) when the parent is in the same list.
     */
    private static List<ConfigOption3> matchControls(List<ConfigOption3> controls, String query, Set<String> addedSlugs) {
        // Controls with a null or empty name are never matched themselves, but can still be pulled
        // in below as a parent.
        List<ConfigOption3> named = new ArrayList<>();
        for (ConfigOption3 control : controls) {
            if (control.getName() != null && !control.getName().isEmpty()) {
                named.add(control);
            }
        }
        // A control matches on its name with {overlap} removed, or on its slug.
        FuzzySearch<ConfigOption3> search = new FuzzySearch<>(named,
                Arrays.<Function<ConfigOption3, List<String>>>asList(
                        c -> Collections.singletonList(stripOverlap(c.getName())),
                        c -> Collections.singletonList(c.getSlug())));
        List<ConfigOption3> matches = new ArrayList<>();
        for (ConfigOption3 control : search.search(query)) {
            // A control already inserted as a parent is not added again as its own match.
            if (control.getSlug() != null && addedSlugs.contains(control.getSlug())) {
                continue;
            }
            FieldValueFilter parent = control.getParent();
            // The parent is looked up only in this chunk's controls. If it is not there, nothing
            // is inserted and its slug stays unrecorded, so a later sibling looks again.
            if (parent != null && !addedSlugs.contains(parent.getField())) {
                for (ConfigOption3 candidate : controls) {
                    if (parent.getField().equals(candidate.getSlug())) {
                        addedSlugs.add(candidate.getSlug());
                        // Added ahead of the matching child so the child follows its parent.
                        matches.add(candidate);
                        break;
                    }
                }
            }
            addedSlugs.add(control.getSlug());
            matches.add(control);
        }
        return matches;
    }

    /**
     * Filters the catalog by favourites and category, keeping its order.
     */
    static List<Module> filterMods(List<Module> catalog, @Nullable Module.Category category, boolean favoritesOnly, Set<ModuleType> favorites) {
        List<Module> result = new ArrayList<>(catalog.size());
        for (Module mod : catalog) {
            // && binds tighter than ||. A mod is skipped when favourites-only is on and it is not
            // a favourite, or when a category is given and the mod lacks it. A null category
            // filters nothing.
            if (favoritesOnly && !favorites.contains(mod.getModuleType())
                    || category != null && !Arrays.asList(mod.getCategories()).contains(category)) {
                continue;
            }
            result.add(mod);
        }
        return result;
    }

    static String categoryLabel(Module.Category category) {
        switch (category) {
            case NEW:
                return "New";
            case HUD:
                return "HUD";
            case HYPIXEL:
                return "Hypixel";
            case PVP:
                return "PvP";
            default:
                // Other categories show the enum constant name unchanged.
                return category.name();
        }
    }

    /**
     * True when {@code c} is an ASCII letter or digit.
     */
    static boolean isAlphanumeric(char c) {
        // ASCII ranges only; accented letters and non-ASCII digits return false.
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9');
    }

    /**
     * True when {@code v} is not NaN and within {@code [floor, ceil]}.
     */
    static boolean isInRange(double v, double floor, double ceil) {
        // Both bounds are inclusive. If floor > ceil, no value is in range.
        return !Double.isNaN(v) && v >= floor && v <= ceil;
    }

    // ===== Profile / preset unique naming =====

    /**
     * The outcome of validating a profile/preset name against an existing set.
     */
    enum NameValidationResult {
        /**
         * Valid.
         */
        NONE,
        /**
         * Empty.
         */
        EMPTY,
        /**
         * Exceeds the allowed length.
         */
        LENGTH,
        /**
         * Case-insensitively duplicates an existing name (and isn't the name being renamed).
         */
        CONFLICT
    }

    /**
     * Validates a proposed profile name against the set of {@code existing} names.
     * <ul>
     *   <li>empty input is rejected,</li>
     *   <li>duplicates are compared case-insensitively (lower-cased with {@link Locale#ROOT}),</li>
     *   <li>names are capped at {@code maxLength} characters.</li>
     * </ul>
     * When {@code selectedName} is non-null (an in-place rename), that name is excluded from the
     * conflict check so a profile may be "renamed" to its own current name.
     *
     * @param name         the proposed name
     * @param maxLength    the maximum allowed length
     * @param existing     the names of the existing profiles/presets
     * @param selectedName the name being renamed, or {@code null} when creating a new profile
     * @return the first failing rule, or {@link NameValidationResult#NONE} when the name is valid
     */
    static NameValidationResult validateName(String name, int maxLength, List<String> existing, @Nullable String selectedName) {
        // Check order decides the result: an over-long duplicate reports CONFLICT, not LENGTH.
        // Only the empty string is EMPTY; a name of spaces passes this check.
        if (name.isEmpty()) return NameValidationResult.EMPTY;
        String lowerName = name.toLowerCase(Locale.ROOT);
        boolean conflict = false;
        for (String other : existing) {
            if (other.toLowerCase(Locale.ROOT).equals(lowerName)) {
                conflict = true;
                break;
            }
        }
        // A duplicate passes only when it is the name being renamed, compared case-insensitively.
        // For example, "Main" may become "MAIN".
        if (conflict && (selectedName == null || !selectedName.toLowerCase(Locale.ROOT).equals(lowerName))) {
            return NameValidationResult.CONFLICT;
        }
        // Length counts UTF-16 chars, so a character outside the Basic Multilingual Plane counts
        // as two.
        if (name.length() > maxLength) return NameValidationResult.LENGTH;
        return NameValidationResult.NONE;
    }

    /**
     * Produces a name from {@code baseName} with a numeric suffix starting at 1, increasing until
     * the result is not in {@code existingNames} (case-sensitive). The base is cut back so the
     * result fits {@link #MAX_NAME_LENGTH} characters.
     *
     * @param baseName      the requested base name
     * @param existingNames the names already taken
     * @return a suffixed name not contained in {@code existingNames}
     */
    static String uniqueName(String baseName, List<String> existingNames) {
        // The suffix starts at 1 and is always added, so the bare base name is never returned.
        int i = 1;
        int baseLen = baseName.length();
        String result;
        do {
            String append = Integer.toString(i);
            if (baseLen + append.length() > MAX_NAME_LENGTH) {
                // cut is negative here, and truncate reads it as "drop that many from the end". A
                // 30-char base with suffix "1" gives cut = 24 - 1 - 30 = -7, keeping 23 chars plus
                // "1" = 24.
                int cut = MAX_NAME_LENGTH - append.length() - baseLen;
                result = truncate(baseName, cut) + append;
            } else {
                result = baseName + append;
            }
            i++;
        } while (existingNames.contains(result));
        return result;
    }

    /**
     * {@code String.substring(0, end)} where a negative {@code end} is measured from the end,
     * clamped to {@code [0, str.length()]}.
     */
    static String truncate(String str, int end) {
        // Examples: truncate("abcdef", -2) = "abcd", truncate("abc", -5) = "", truncate("abc", 10)
        // = "abc".
        int resolved = end < 0 ? Math.max(0, str.length() + end) : Math.min(end, str.length());
        return str.substring(0, resolved);
    }
}
