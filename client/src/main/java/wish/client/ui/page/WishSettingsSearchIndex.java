/*
 * Builds a fuzzy, ranked search over settings entries, enriched with game translations gathered in
 * the background. ensureLoadedAsync starts one daemon thread that reads language JSON from the
 * client's resources and then from the on-disk assets index. It fills the shared
 * KEY_TO_TRANSLATIONS map with normalized strings for settings-related keys. Each SettingEntry
 * precomputes normalized terms and tokens when it is built, and search normalizes the query,
 * scores each entry through scoreEntry, which merges in translations for the entry's mcKeys, and
 * returns the best results by descending score. A search can run before indexing ends; it then
 * uses base terms plus whatever translations are already loaded.
 */
package wish.client.ui.page;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.minecraft.class_310;

public class WishSettingsSearchIndex {

    /**
     * Matches runs of Unicode combining marks, which NFD decomposition splits off accented
     * letters.
     */
    private static final Pattern DIACRITICS = Pattern.compile("\\p{M}+");

    // ==== Public model ====
    public static class SettingEntry {
        public final int categoryIndex;
        public final String categoryName;
        public final String title;
        public final String desc;
        public final String[] mcKeys;         // Minecraft translation keys
        public final String[] aliases;        // extra search tokens
        public final Runnable rowBuilder;

        // precomputed normalized search terms + tokens (cheap to compare)
        private final List<String> baseNormalizedTerms = new ArrayList<>();
        /**
         * Whitespace-split words of every base term, in insertion order with duplicates kept;
         * scoreEntry copies them into a set.
         */
        private final List<String> baseTokens = new ArrayList<>();

        public SettingEntry(int categoryIndex, String categoryName, String title, String desc,
                            String[] mcKeys, String[] aliases, Runnable rowBuilder) {
            this.categoryIndex = categoryIndex;
            this.categoryName = categoryName;
            this.title = title;
            this.desc = desc;
            // Null key and alias arrays become empty, so the constructor loop and scoreEntry can
            // iterate without checks.
            this.mcKeys = mcKeys != null ? mcKeys : new String[0];
            this.aliases = aliases != null ? aliases : new String[0];
            this.rowBuilder = rowBuilder;

            // title first: the first term is the primary one when scoring
            addBaseTerm(title);
            // Empty terms are skipped, so if the title normalizes to empty, the description takes
            // the primary slot at index 0.
            addBaseTerm(desc);
            addBaseTerm(categoryName);
            for (String a : this.aliases) addBaseTerm(a);
        }

        private void addBaseTerm(String s) {
            String n = normalize(s);
            // Empty normalized text adds neither a term nor tokens, so null or punctuation-only
            // input is dropped.
            if (n.isEmpty()) return;
            baseNormalizedTerms.add(n);
            for (String t : n.split("\\s+")) {
                if (!t.isEmpty()) baseTokens.add(t);
            }
        }
    }

    public static class SearchResult implements Comparable<SearchResult> {
        public final SettingEntry entry;
        public final int score;
        public SearchResult(SettingEntry e, int s) { this.entry = e; this.score = s; }
        /**
         * The arguments are reversed so that natural ordering puts higher scores first. Equal
         * scores compare as 0 and keep their encounter order under the stable Collections.sort.
         */
        @Override public int compareTo(SearchResult o) { return Integer.compare(o.score, this.score); }
    }

    /**
     * Written only from the indexer thread and read by scoreEntry on callers' threads, so the map
     * and its value sets are both concurrent. Each key maps to the distinct normalized
     * translations from every language file read.
     */
    private static final Map<String, Set<String>> KEY_TO_TRANSLATIONS = new ConcurrentHashMap<>();
    /**
     * Set before the thread starts and never reset, so later calls return at once, even after
     * indexing finishes.
     */
    private static volatile boolean loadingStarted = false;
    private static volatile boolean loadingFinished = false;

    // ==== Public API ====

    /** Kick off async indexing of translations that matter for our settings keys. */
    public static void ensureLoadedAsync(class_310 mc) {
        if (loadingStarted) return;
        if (mc == null) return;
        loadingStarted = true;
        // Load directly from Minecraft client language resources.
        Thread t = new Thread(() -> {
            try {
                // 1. Language files via the resource manager
                try {
                    // Failures are swallowed per file and per phase, so one bad file or source
                    // does not stop the rest.
                    if (mc.method_1478() != null) {
                        var langResources = mc.method_1478().method_14488("lang", id -> id.method_12832().endsWith(".json"));
                        for (var entry : langResources.entrySet()) {
                            try (InputStream is = entry.getValue().method_14482()) {
                                parseLangStream(is);
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }
                // 2. Language files from the assets index / objects directory
                try {
                    // Runs even after the resource pass loaded files; both sources add to the same
                    // sets, where duplicates collapse.
                    loadAllFromAssetsObjects(mc);
                } catch (Throwable ignored) {
                }
            } finally {
                // Set in finally, so isIndexingComplete turns true even if a phase threw.
                loadingFinished = true;
            }
        }, "WishSettingsLangIndexer");
        // A daemon thread, so the indexer never keeps the JVM alive at exit.
        t.setDaemon(true);
        t.start();
    }

    /** Indicates whether the background translation indexing finished. */
    public static boolean isIndexingComplete() { return loadingFinished; }

    private static void loadAllFromAssetsObjects(class_310 mc) {
        // Without a game directory, the working directory is used. If that has no assets folder,
        // the .minecraft/assets folder under the user's home is tried. A path that is still
        // missing just fails the directory checks below.
        File gameDir = mc.field_1697 != null ? mc.field_1697 : new File(".");
        File assetsDir = new File(gameDir, "assets");
        if (!assetsDir.exists()) {
            // fallback to default
            File alt = new File(System.getProperty("user.home"), ".minecraft/assets");
            if (alt.exists()) assetsDir = alt;
        }
        File indexesDir = new File(assetsDir, "indexes");
        File objectsDir = new File(assetsDir, "objects");
        if (!indexesDir.isDirectory()) return;
        if (!objectsDir.isDirectory()) return;
        // Pick newest index file
        File[] idxFiles = indexesDir.listFiles((d, n) -> n.endsWith(".json"));
        if (idxFiles == null || idxFiles.length == 0) return;
        // Descending modification time puts the most recently written index at position 0; files
        // with equal times keep their listing order.
        Arrays.sort(idxFiles, (a,b) -> Long.compare(b.lastModified(), a.lastModified()));
        File index = idxFiles[0];
        try (InputStreamReader r = new InputStreamReader(new FileInputStream(index), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            JsonObject objects = root.getAsJsonObject("objects");
            if (objects == null) return;
            for (var en : objects.entrySet()) {
                String logical = en.getKey(); // e.g. minecraft/lang/en_us.json
                // Only lang JSON entries under the minecraft namespace are read; every other
                // object is skipped.
                if (!logical.startsWith("minecraft/lang/") || !logical.endsWith(".json")) continue;
                JsonObject meta = en.getValue().getAsJsonObject();
                String hash = meta.has("hash") ? meta.get("hash").getAsString() : null;
                if (hash == null || hash.length() < 2) continue;
                // Objects sit in a folder named by the first two characters of their hash, with
                // the full hash as the file name. Shorter hashes were skipped above.
                File objFile = new File(new File(objectsDir, hash.substring(0,2)), hash);
                if (!objFile.isFile()) continue;
                try (InputStream is = new FileInputStream(objFile)) {
                    parseLangStream(is);
                } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Streams the file instead of parsing it whole and keeps only string values whose key passes
     * isRelevantKey. Nested or non-string values are skipped. A non-object root or a parse error
     * stops reading but leaves translations already added in place.
     */
    private static void parseLangStream(InputStream is) {
        try (JsonReader reader = new JsonReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            reader.setLenient(true);
            JsonToken token = reader.peek();
            if (token != JsonToken.BEGIN_OBJECT) return;
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                JsonToken valTok = reader.peek();
                if (valTok == JsonToken.STRING) {
                    String val = reader.nextString();
                    if (isRelevantKey(key) && val != null && !val.isEmpty()) {
                        String norm = normalize(val);
                        if (!norm.isEmpty()) {
                            KEY_TO_TRANSLATIONS.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet()).add(norm);
                        }
                    }
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Throwable ignored) {}
    }

    /**
     * Case-sensitive prefix filter that limits the map to settings-related keys.
     */
    private static boolean isRelevantKey(String key) {
        // Minecraft translation key prefixes relevant to settings
        if (key.startsWith("options.")) return true;
        if (key.startsWith("soundCategory.")) return true;
        if (key.startsWith("key.")) return true;
        if (key.startsWith("controls.")) return true;
        if (key.startsWith("chat.")) return true;
        if (key.startsWith("accessibility.")) return true;
        if (key.startsWith("narrator.")) return true;
        if (key.startsWith("resourcePack.")) return true;
        if (key.startsWith("language.")) return true;
        if (key.startsWith("difficulty.")) return true;
        return false;
    }

    /** Multi-signal ranked search:
     *  1) direct/base term prefix/contains
     *  2) translation keys (prefix/contains)
     *  3) token-level prefix/contains
     *  4) fuzzy damerau-levenshtein on tokens (distance-limited)
     *  Returns up to limit results.
     */
    public static List<SearchResult> search(List<SettingEntry> entries, String query, int limit) {
        // The entry is scored with both the whole normalized query and its space-separated tokens.
        // A null or punctuation-only query normalizes to empty and returns an empty list.
        String q = normalize(query);
        if (q.isEmpty()) return Collections.emptyList();
        String[] rawTokens = q.split("\\s+");
        List<SearchResult> out = new ArrayList<>();

        for (SettingEntry e : entries) {
            int score = scoreEntry(e, q, rawTokens);
            // A score of zero means at least one query token found nothing, so such entries are
            // left out.
            if (score > 0) out.add(new SearchResult(e, score));
        }

        Collections.sort(out);
        // When trimmed, the result is a subList view of out. A limit of zero gives an empty list,
        // and a negative limit makes subList throw.
        if (out.size() > limit) return out.subList(0, limit);
        return out;
    }

    /**
     * Returns from the first tier that matches, so higher tiers win outright. Primary-term matches
     * score 1200–2000 and matches on any term, including translations, score 900–1400. Otherwise
     * the score is the sum of per-token bests, and a single unmatched token zeroes the entry.
     * Example: query "vol" against title "volume" scores 1500 as a primary prefix.
     */
    private static int scoreEntry(SettingEntry e, String q, String[] qTokens) {
        // 1. Strong base term matching (primary term)
        String firstTerm = e.baseNormalizedTerms.isEmpty() ? "" : e.baseNormalizedTerms.get(0);
        if (firstTerm.equals(q)) return 2000; // exact primary
        if (firstTerm.startsWith(q)) return 1500; // prefix primary
        if (firstTerm.contains(q)) return 1200;   // contains primary

        // Collect all searchable terms: base + translation keys
        List<String> searchTerms = new ArrayList<>(e.baseNormalizedTerms);
        for (String k : e.mcKeys) {
            Set<String> tr = KEY_TO_TRANSLATIONS.get(k);
            if (tr != null) {
                searchTerms.addAll(tr);
            }
        }

        // 2. Exact/prefix/contains matches anywhere, first matching term decides
        for (int i = 0; i < searchTerms.size(); i++) {
            String t = searchTerms.get(i);
            if (t.equals(q)) return 1400;
            if (t.startsWith(q)) return 1100;
            if (t.contains(q)) return 900;
        }

        // 3. Token level scoring
        // Build token set from base terms + translations
        Set<String> allTokens = new LinkedHashSet<>(e.baseTokens);
        for (int i = e.baseNormalizedTerms.size(); i < searchTerms.size(); i++) {
            String[] tt = searchTerms.get(i).split("\\s+");
            for (String x : tt) if (!x.isEmpty()) allTokens.add(x);
        }

        int tokenScore = 0;
        for (String qt : qTokens) {
            if (qt.isEmpty()) continue;
            int best = 0;
            // Allowed fuzzy distance based on token length
            int distance = qt.length() <= 2 ? 0 : (qt.length() <= 5 ? 1 : 2);
            for (String tok : allTokens) {
                // An exact token stops the scan at 400. Prefix and contains hits keep scanning in
                // case a later token matches exactly.
                if (tok.equals(qt)) { best = Math.max(best, 400); break; }
                if (tok.startsWith(qt)) { best = Math.max(best, 320); continue; }
                if (tok.contains(qt)) { best = Math.max(best, 240); continue; }
                // The gap may reach distance + 2 so that the prefix-slice fallback still sees
                // longer tokens, even though damerauLevenshtein itself rejects gaps above
                // distance.
                if (distance > 0 && Math.abs(tok.length() - qt.length()) <= distance + 2) {
                    int d = damerauLevenshtein(qt, tok, distance);
                    if (d <= distance) {
                        // Example: query "volme" (distance 1) against "volume" has d = 1 and
                        // scores 220 - 60 = 160.
                        best = Math.max(best, 220 - (d * 60));
                    } else if (tok.length() > qt.length()) {
                        // Sliding window prefix fuzzy
                        String prefixSlice = tok.substring(0, Math.min(tok.length(), qt.length() + 1));
                        int pd = damerauLevenshtein(qt, prefixSlice, distance);
                        if (pd <= distance) {
                            best = Math.max(best, 180 - (pd * 50));
                        }
                    }
                }
            }
            // A single query token of at least four characters gets one last try: the whole query
            // against each whole term, within two edits. A hit returns 200, 150 or 100 at once;
            // otherwise the entry scores 0.
            if (best == 0) {
                if (qTokens.length == 1 && qt.length() >= 4) {
                    // Last resort relaxed fuzzy on whole base/translation set
                    for (String term : searchTerms) {
                        if (Math.abs(term.length() - q.length()) <= 2) {
                            int d = damerauLevenshtein(q, term, 2);
                            if (d <= 2) {
                                return 200 - (d * 50);
                            }
                        }
                    }
                }
                // every query token must match something
                return 0;
            }
            tokenScore += best;
        }

        return tokenScore;
    }

    // Damerau-Levenshtein distance (optimal string alignment); returns maxDist + 1 early once the limit is exceeded
    private static int damerauLevenshtein(String a, String b, int maxDist) {
        int lenA = a.length();
        int lenB = b.length();
        if (Math.abs(lenA - lenB) > maxDist) return maxDist + 1;
        // An empty side returns the other side's length, which the gap check has already bounded
        // by maxDist.
        if (lenA == 0) return lenB;
        if (lenB == 0) return lenA;
        int[][] d = new int[lenA+1][lenB+1];
        for (int i=0;i<=lenA;i++) d[i][0] = i;
        for (int j=0;j<=lenB;j++) d[0][j] = j;
        for (int i=1;i<=lenA;i++) {
            char ca = a.charAt(i-1);
            int best = maxDist + 1; // track minimal for early exit
            for (int j=1;j<=lenB;j++) {
                char cb = b.charAt(j-1);
                int cost = (ca == cb) ? 0 : 1;
                int del = d[i-1][j] + 1;
                int ins = d[i][j-1] + 1;
                int sub = d[i-1][j-1] + cost;
                int val = Math.min(Math.min(del, ins), sub);
                // Example: for "teh" against "the" at i = j = 3, this swap gives d[1][1] + 1 = 1,
                // where plain edits would need 2.
                if (i>1 && j>1 && ca == b.charAt(j-2) && a.charAt(i-2) == cb) {
                    // transposition
                    val = Math.min(val, d[i-2][j-2] + cost);
                }
                d[i][j] = val;
                if (val < best) best = val;
            }
            if (best > maxDist) return maxDist + 1; // all future paths will exceed limit
        }
        return d[lenA][lenB];
    }

    // ==== Helpers ====

    public static String normalize(String s) {
        // Maps text to a comparable form: lowercased in the root locale, a few letters spelled
        // out, accents removed, and each run of characters that are not letters or digits
        // collapsed to one space, trimmed at both ends. Example: "Señal-Volúmen!" becomes "senal
        // volumen". null gives "".
        if (s == null) return "";
        // Lowercase with Locale.ROOT
        String lower = s.toLowerCase(Locale.ROOT);
        // Replace some transliteration-friendly chars before diacritics strip
        lower = lower
            .replace('ł', 'l')
            .replace('ø', 'o')
            .replace("ß", "ss")
            .replace("æ", "ae")
            .replace("œ", "oe");
        // Decompose and strip combining marks
        String decomposed = Normalizer.normalize(lower, Normalizer.Form.NFD);
        // NFD splits accented letters into a base letter plus combining marks, which this removes.
        // The letters mapped above have no such decomposition, hence their explicit replacement.
        String noMarks = DIACRITICS.matcher(decomposed).replaceAll("");
        // Replace runs of non-alphanumeric characters with a single space & trim
        StringBuilder sb = new StringBuilder(noMarks.length());
        // Starting as if a space had just been written means leading separators add nothing; the
        // trim removes the single trailing space a final separator can leave.
        boolean lastSpace = true;
        for (int i = 0; i < noMarks.length(); i++) {
            char c = noMarks.charAt(i);
            // isLetterOrDigit is Unicode-aware, so non-Latin letters and digits are kept
            // unchanged.
            if (Character.isLetterOrDigit(c)) { sb.append(c); lastSpace = false; continue; }
            if (!lastSpace) { sb.append(' '); lastSpace = true; }
        }
        return sb.toString().trim();
    }
}
