/*
 * Keeps one shared account state for the client (name, uuid, coin balance, equipped cape and
 * wings) and keeps it in step with two JSON files under .minecraft, a sqlite3 database under the
 * home directory, and an HTTP backend. The private constructor runs init once. init reads the
 * class_310 session, lets system properties override it, then runs loadLocal and loadFromSqlite,
 * and starts syncWithBackendAsync, so later sources win for the fields they set. Each database
 * access runs the external sqlite3 command with a built SQL string. Most public methods lock the
 * single instance, and coin changes reach registered listeners through notifyListeners.
 */
package wish.client.account;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.class_310;
import net.minecraft.class_320;

public class WishAccountSyncManager {
    /**
     * Pretty-printed output is used for both JSON files and for the POST body in
     * syncEquippedToVpsAsync.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Built eagerly, so the first use of the class runs the constructor and init: file reads, a
     * sqlite3 subprocess and an async HTTP request.
     */
    private static final WishAccountSyncManager INSTANCE = new WishAccountSyncManager();

    private final File accountFile;
    private final File cosmeticsFile;

    // State
    private String username = "DemoPlayer";
    /**
     * loadLocal only takes the file's uuid when this field is null, and loadFromSqlite only reads
     * selected_account.txt when it is null or empty, so with this default both branches are
     * skipped unless setUuid has cleared it.
     */
    private String uuid = "123e4567-e89b-42d3-a456-426614174000";
    private int coins = 0;
    private String equippedCape = "wish_cape";
    /**
     * Null means no wings; saveLocal writes it as an empty string, so after a save and a loadLocal
     * it comes back as "" rather than null.
     */
    private String equippedWings = null;
    private final List<String> ownedCosmetics = new ArrayList<>();
    /**
     * Set true by init only when the session's method_38740 gives a non-blank value, or by
     * loadLocal from the isMicrosoft key; saveLocal persists it.
     */
    private boolean isMicrosoftAccount = false;

    /**
     * Each listener is given the new coin count; notifyListeners calls them while the caller holds
     * this object's lock.
     */
    private final List<Consumer<Integer>> coinsListeners = new ArrayList<>();

    public static WishAccountSyncManager getInstance() {
        return INSTANCE;
    }

    /**
     * Falls back to the working directory when user.home is unset, and creates .minecraft there if
     * needed.
     */
    private WishAccountSyncManager() {
        // Setup file paths
        File home = new File(System.getProperty("user.home", "."));
        File minecraftDir = new File(home, ".minecraft");
        if (!minecraftDir.exists()) {
            // The result of mkdirs is not checked; if the directory cannot be made, the FileWriter
            // calls in saveLocal throw and the error is printed.
            minecraftDir.mkdirs();
        }
        this.accountFile = new File(minecraftDir, "wish_account.json");
        this.cosmeticsFile = new File(minecraftDir, "wish_cosmetics.json");

        // Default owned cosmetics
        ownedCosmetics.add("wish_cape");
        ownedCosmetics.add("flame_wings");

        // Runs last, because init reads and writes accountFile and cosmeticsFile, which must
        // already be assigned.
        init();
    }

    /**
     * Order matters: loadLocal runs after the property overrides, so a file's coins, cape and
     * wings replace property values, while its username applies only if the name is still the
     * default. loadFromSqlite then replaces coins again when a wallet row matches.
     */
    public synchronized void init() {
        try {
            // Extract session details dynamically
            class_310 mc = class_310.method_1551();
            // With no client instance, or a failing lookup, username and uuid keep their defaults.
            if (mc != null) {
                try {
                    class_320 session = mc.method_1548();
                    if (session != null) {
                        String sessionUser = session.method_1676();
                        if (sessionUser != null && !sessionUser.trim().isEmpty()) {
                            this.username = sessionUser.trim();
                        }

                        // Each session lookup has its own catch, so a failure in one leaves values
                        // already taken from the others.
                        try {
                            java.util.UUID derivedUuid = session.method_44717();
                            if (derivedUuid != null) {
                                this.uuid = derivedUuid.toString();
                            }
                        } catch (Throwable ignored) {}

                        try {
                            java.util.Optional<String> xuid = session.method_38740();
                            if (xuid != null && xuid.isPresent() && !xuid.get().trim().isEmpty()) {
                                this.isMicrosoftAccount = true;
                            }
                        } catch (Throwable ignored) {}
                    }
                } catch (Throwable ignored) {}
            }

            // Override with system properties if set
            String propUsername = System.getProperty("wish.account.username");
            if (propUsername != null && !propUsername.trim().isEmpty()) {
                this.username = propUsername.trim();
            }
            String propCoins = System.getProperty("wish.coins");
            // The value is trimmed before parsing, so " 250 " gives 250; text that does not parse
            // leaves coins as it was.
            if (propCoins != null) {
                try {
                    this.coins = Integer.parseInt(propCoins.trim());
                } catch (Throwable ignored) {}
            }
            String propCape = System.getProperty("wish.cosmetics.cape");
            if (propCape != null && !propCape.trim().isEmpty()) {
                this.equippedCape = propCape.trim();
            }
            String propWings = System.getProperty("wish.cosmetics.wings");
            if (propWings != null && !propWings.trim().isEmpty()) {
                this.equippedWings = propWings.trim();
            }

            // Load the local account file
            loadLocal();

            // Load coins balance from the SQLite wish_client.sqlite database
            loadFromSqlite();

            // Trigger async sync to backend server
            syncWithBackendAsync();
        } catch (Throwable t) {
            System.err.println("[WishAccountSyncManager] Init error: " + t.getMessage());
        }
    }

    /**
     * Looks for the database in two places and reads one balance. The balance comes from the
     * wallet row for the uuid, else the username, else the row named default. A match overwrites
     * coins and is written back through saveLocal, without notifying listeners.
     */
    public synchronized void loadFromSqlite() {
        try {
            String homeDir = System.getProperty("user.home");
            File sqliteFile = new File(homeDir + "/.local/share/.wish/wish_client.sqlite");
            // The second location is tried only when the first file is absent.
            if (!sqliteFile.exists()) {
                sqliteFile = new File(homeDir + "/.wish/wish_client.sqlite");
            }

            if (sqliteFile.exists()) {
                File dataDir = sqliteFile.getParentFile();
                if ((this.uuid == null || this.uuid.isEmpty()) && dataDir != null) {
                    File selectedFile = new File(dataDir, "selected_account.txt");
                    if (selectedFile.exists()) {
                        try (java.io.BufferedReader br = new java.io.BufferedReader(new java.io.FileReader(selectedFile))) {
                            String sel = br.readLine();
                            if (sel != null && !sel.trim().isEmpty()) {
                                this.uuid = sel.trim();
                            }
                        }
                    }
                }

                // Single quotes are doubled so that names with apostrophes stay inside the SQL
                // string literal; a missing value becomes an empty literal.
                String activeUuid = (this.uuid != null && !this.uuid.isEmpty()) ? this.uuid.replace("'", "''") : "";
                String activeName = (this.username != null && !this.username.isEmpty()) ? this.username.replace("'", "''") : "";
                // Ranking example: with uuid abc and name Steve, rows abc, Steve and default rank
                // 0, 1 and 2, and LIMIT 1 keeps the lowest. With no matching row, sqlite3 prints
                // nothing and coins stay unchanged.
                String sqlQuery = "SELECT balance FROM wish_wallets WHERE account_id = '" + activeUuid + "' OR account_id = '" + activeName + "' OR account_id = 'default' ORDER BY CASE WHEN account_id = '" + activeUuid + "' THEN 0 WHEN account_id = '" + activeName + "' THEN 1 ELSE 2 END LIMIT 1;";
                
                ProcessBuilder pb = new ProcessBuilder("sqlite3", sqliteFile.getAbsolutePath(), sqlQuery);
                // Errors are merged into the output, so a sqlite3 error message becomes the first
                // line. parseInt then throws and the outer catch logs it, leaving coins unchanged.
                // A missing sqlite3 binary fails at start and is caught the same way.
                pb.redirectErrorStream(true);
                Process process = pb.start();
                try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(process.getInputStream()))) {
                    String line = reader.readLine();
                    if (line != null && !line.trim().isEmpty()) {
                        // The balance must print as an integer; a value such as 12.5 fails parsing
                        // and is only logged.
                        this.coins = Integer.parseInt(line.trim());
                        System.out.println("[WishAccountSyncManager] Synced real Wish Coins balance from SQLite: " + this.coins);
                        saveLocal();
                    }
                }
            }
        } catch (Throwable t) {
            System.err.println("[WishAccountSyncManager] SQLite wallet query: " + t.getMessage());
        }
    }

    /**
     * Overwrites fields key by key. If parsing fails partway, fields already assigned keep their
     * new values and the error is printed.
     */
    public synchronized void loadLocal() {
        if (accountFile.exists()) {
            try (FileReader reader = new FileReader(accountFile)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                if (json.has("coins")) {
                    this.coins = json.get("coins").getAsInt();
                }
                // The stored name applies only while the name is still the default or null, so a
                // name from the session or a property wins.
                if (json.has("username") && (this.username == null || this.username.equals("DemoPlayer"))) {
                    this.username = json.get("username").getAsString();
                }
                if (json.has("uuid") && this.uuid == null) {
                    this.uuid = json.get("uuid").getAsString();
                }
                if (json.has("cape")) {
                    this.equippedCape = json.get("cape").getAsString();
                }
                if (json.has("wings")) {
                    this.equippedWings = json.get("wings").getAsString();
                }
                if (json.has("isMicrosoft")) {
                    this.isMicrosoftAccount = json.get("isMicrosoft").getAsBoolean();
                }
            } catch (Throwable t) {
                System.err.println("[WishAccountSyncManager] Error reading local account file: " + t.getMessage());
            }
        }
    }

    /**
     * Rewrites both JSON files in full, then upserts the current balance into the wallet table.
     * Errors in the JSON part are printed; errors in the database part are silently dropped.
     */
    public synchronized void saveLocal() {
        try {
            // Write wish_account.json
            JsonObject json = new JsonObject();
            json.addProperty("username", this.username);
            json.addProperty("uuid", this.uuid);
            json.addProperty("coins", this.coins);
            // Null cosmetics are stored as empty strings, and loadLocal reads them back as such.
            json.addProperty("cape", this.equippedCape != null ? this.equippedCape : "");
            json.addProperty("wings", this.equippedWings != null ? this.equippedWings : "");
            json.addProperty("isMicrosoft", this.isMicrosoftAccount);
            // A millisecond timestamp of this save; loadLocal does not read it back.
            json.addProperty("lastSync", System.currentTimeMillis());

            try (FileWriter writer = new FileWriter(accountFile)) {
                GSON.toJson(json, writer);
            }

            // Write wish_cosmetics.json
            JsonObject cosmeticsJson = new JsonObject();
            // A second, smaller file that holds only the equipped cosmetics, with the cape under
            // the key capeId.
            cosmeticsJson.addProperty("capeId", this.equippedCape != null ? this.equippedCape : "");
            cosmeticsJson.addProperty("wings", this.equippedWings != null ? this.equippedWings : "");
            try (FileWriter writer = new FileWriter(cosmeticsFile)) {
                GSON.toJson(cosmeticsJson, writer);
            }

            // Nested so that a sqlite3 failure cannot undo or report against the JSON files
            // already written.
            try {
                String homeDir = System.getProperty("user.home");
                File sqliteFile = new File(homeDir + "/.local/share/.wish/wish_client.sqlite");
                if (!sqliteFile.exists()) {
                    sqliteFile = new File(homeDir + "/.wish/wish_client.sqlite");
                }
                // The upsert needs a non-empty uuid, and ON CONFLICT needs account_id to be unique
                // in wish_wallets. Waits for the write, so a later read (getAllAccounts after a
                // switch) does not meet the database locked.
                if (sqliteFile.exists() && this.uuid != null && !this.uuid.isEmpty()) {
                    // Example: with uuid abc and 1500 coins, this inserts a row for abc with 1500,
                    // or sets the existing row's balance to 1500.
                    String sqlCmd = "INSERT INTO wish_wallets(account_id, balance, updated_at) VALUES ('" + this.uuid.replace("'", "''") + "', " + this.coins + ", strftime('%s','now')) " +
                            "ON CONFLICT(account_id) DO UPDATE SET balance = " + this.coins + ", updated_at = strftime('%s','now');";
                    ProcessBuilder pb = new ProcessBuilder("sqlite3", sqliteFile.getAbsolutePath(), sqlCmd);
                    pb.start().waitFor();
                }
            } catch (Throwable ignored) {}
        } catch (Throwable t) {
            System.err.println("[WishAccountSyncManager] Error saving local account file: " + t.getMessage());
        }
    }

    /**
     * Runs on the common pool. It sends a GET for the profile and, on HTTP 200, applies coins,
     * cape and wings under this object's lock, then saves. Any failure only logs and keeps the
     * cached state.
     */
    public void syncWithBackendAsync() {
        CompletableFuture.runAsync(() -> {
            try {
                String apiRoot = System.getProperty("wish.api.url", "https://backend.example/api");
                // Both values pass through String.valueOf, so a null becomes the literal text
                // "null" in the query.
                URL url = URI.create(apiRoot + "/profile?username=" + URLEncoder.encode(String.valueOf(username), StandardCharsets.UTF_8)
                        + "&uuid=" + URLEncoder.encode(String.valueOf(uuid), StandardCharsets.UTF_8)).toURL();
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Short 2.5 s limits keep a dead backend from holding the pool thread for long.
                conn.setConnectTimeout(2500);
                conn.setReadTimeout(2500);
                conn.setRequestProperty("Accept", "application/json");

                // Any status other than 200 is ignored without a log line.
                if (conn.getResponseCode() == 200) {
                    try (InputStreamReader reader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        // Locks the same monitor as the synchronized methods. setCoins saves and
                        // notifies only when the value changes, and saveLocal then runs again
                        // either way.
                        synchronized (this) {
                            if (json.has("coins")) {
                                setCoins(json.get("coins").getAsInt());
                            }
                            if (json.has("cape")) {
                                this.equippedCape = json.get("cape").getAsString();
                            }
                            if (json.has("wings")) {
                                this.equippedWings = json.get("wings").getAsString();
                            }
                            saveLocal();
                            System.out.println("[WishAccountSyncManager] Successfully synced with backend! Coins: " + coins + ", Cape: " + equippedCape);
                        }
                    }
                }
            } catch (Throwable t) {
                // Offline or backend unreachable, fail gracefully keeping local state
                System.out.println("[WishAccountSyncManager] Offline mode active or local backend unreachable (" + t.getMessage() + "), using cached profile. Coins: " + coins);
            }
        });
    }

    public synchronized int getCoins() {
        return coins;
    }

    public synchronized void setCoins(int newCoins) {
        if (this.coins != newCoins) {
            this.coins = newCoins;
            saveLocal();
            notifyListeners();
        }
    }

    /**
     * Locale.ROOT fixes the group separator as a comma before it is swapped for a space. For
     * example, 10000 becomes "10,000 Coins" and then "10 000 Coins", and -1234 gives "-1 234
     * Coins".
     */
    public synchronized String getFormattedCoins() {
        // Format with spaces as thousands separators: 10 000 Coins
        return String.format(java.util.Locale.ROOT, "%,d Coins", coins).replace(',', ' ');
    }

    public synchronized String getUsername() {
        return username;
    }

    /**
     * Only sets the field; nothing is saved or synced until a later saveLocal.
     */
    public synchronized void setUsername(String username) {
        this.username = username;
    }

    public synchronized String getUuid() {
        return uuid;
    }

    public synchronized void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public synchronized String getEquippedCape() {
        return equippedCape;
    }

    /**
     * Persists locally first, then pushes the new cosmetics to the backend without waiting.
     */
    public synchronized void setEquippedCape(String equippedCape) {
        this.equippedCape = equippedCape;
        saveLocal();
        syncEquippedToVpsAsync();
    }

    /**
     * The values are captured on the calling thread, which holds the lock when called from
     * setEquippedCape, so the POST carries one consistent snapshot. No request is made only when
     * both uuid and username are null or empty.
     */
    private void syncEquippedToVpsAsync() {
        final String uid = this.uuid;
        final String uname = this.username;
        final String cape = this.equippedCape != null ? this.equippedCape : "";
        final String wings = this.equippedWings != null ? this.equippedWings : "";

        if (uid == null || uid.isEmpty()) {
            if (uname == null || uname.isEmpty())
                return;
        }

        CompletableFuture.runAsync(() -> {
            try {
                String apiRoot = System.getProperty("wish.api.url", "https://backend.example/api");
                // A trailing slash is removed so the path does not become a double slash;
                // syncWithBackendAsync does no such trimming.
                if (apiRoot.endsWith("/")) {
                    apiRoot = apiRoot.substring(0, apiRoot.length() - 1);
                }

                URL url = URI.create(apiRoot + "/player/equip").toURL();
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                conn.setRequestProperty("Content-Type", "application/json");

                JsonObject json = new JsonObject();
                json.addProperty("uuid", uid != null ? uid : "");
                json.addProperty("username", uname != null ? uname : "");
                
                JsonObject cosmetics = new JsonObject();
                // The cape is sent under the key cloaks, not cape.
                cosmetics.addProperty("cloaks", cape);
                cosmetics.addProperty("wings", wings);
                json.add("cosmetics", cosmetics);

                try (java.io.OutputStream os = conn.getOutputStream()) {
                    os.write(GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
                }
                // Reading the status code makes the request complete; the code and the body are
                // not used.
                conn.getResponseCode();
            } catch (Throwable t) {
                // Fail quietly
            }
        });
    }

    /**
     * Immutable row for one stored account, as returned by getAllAccounts.
     */
    public static class AccountProfile {
        public final String uuid;
        public final String username;
        public final boolean isActive;

        public AccountProfile(String uuid, String username, boolean isActive) {
            this.uuid = uuid;
            this.username = username;
            this.isActive = isActive;
        }
    }

    /**
     * Reads profiles only from the first database location, selected first and then newest.
     * sqlite3's default list output separates columns with '|', so a line abc|Steve|1 gives an
     * active Steve. If nothing is read, the current account is returned alone.
     */
    public synchronized List<AccountProfile> getAllAccounts() {
        List<AccountProfile> list = new ArrayList<>();
        try {
            String homeDir = System.getProperty("user.home");
            File sqliteFile = new File(homeDir + "/.local/share/.wish/wish_client.sqlite");
            if (sqliteFile.exists()) {
                String sqlQuery = "SELECT player_uuid, player_name, selected FROM account_profiles ORDER BY selected DESC, updated_at DESC;";
                ProcessBuilder pb = new ProcessBuilder("sqlite3", sqliteFile.getAbsolutePath(), sqlQuery);
                pb.redirectErrorStream(true);
                Process process = pb.start();
                try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        String[] parts = line.split("\\|");
                        // Merged error lines normally lack a '|' and are skipped; rows with a
                        // blank name are skipped too.
                        if (parts.length >= 2) {
                            String profUuid = parts[0].trim();
                            String profName = parts[1].trim();
                            boolean isActive = (parts.length > 2 && "1".equals(parts[2].trim()));
                            if (!profName.isEmpty()) {
                                list.add(new AccountProfile(profUuid, profName, isActive));
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            System.err.println("[WishAccountSyncManager] SQLite query accounts error: " + t);
        }

        if (list.isEmpty()) {
            // Guarantees at least one entry. A null uuid is replaced with a fresh random one on
            // each call, so it is not stable across calls.
            list.add(new AccountProfile(uuid != null ? uuid : java.util.UUID.randomUUID().toString(), username != null ? username : "Player", true));
        }
        return list;
    }

    /**
     * Sets name and uuid, replaces the class_310 session by reflection, and marks the profile
     * selected in the database and in selected_account.txt. It then reloads the balance for the
     * new account, saves, and notifies listeners. A blank name returns without any change.
     */
    public synchronized void switchAccount(String targetUsername, String targetUuid) {
        if (targetUsername == null || targetUsername.trim().isEmpty()) return;
        final String trimUser = targetUsername.trim();
        java.util.UUID newUuid = null;
        try {
            if (targetUuid != null && !targetUuid.trim().isEmpty()) {
                // A malformed uuid is caught here and falls through to the derived one.
                newUuid = java.util.UUID.fromString(targetUuid.trim());
            }
        } catch (Throwable ignored) {}
        if (newUuid == null) {
            // A name-based (version 3) UUID, so the same name always yields the same uuid; for
            // example, switching to Steve twice without a uuid gives identical values.
            newUuid = java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + trimUser).getBytes(StandardCharsets.UTF_8));
        }

        this.username = trimUser;
        this.uuid = newUuid.toString();

        // Replace the live Minecraft client session via reflection
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc != null) {
            try {
                // Writes the private field field_1726 directly, giving it a new class_320 built
                // from the name, the uuid, an empty string and two empty Optionals.
                java.lang.reflect.Field sessionField = net.minecraft.class_310.class.getDeclaredField("field_1726");
                sessionField.setAccessible(true);
                sessionField.set(mc, new net.minecraft.class_320(
                    trimUser,
                    newUuid,
                    "",
                    java.util.Optional.empty(),
                    java.util.Optional.empty()
                ));
                System.out.println("[WishAccountSyncManager] Switched active Minecraft session to " + trimUser);
            } catch (Throwable t) {
                System.err.println("[WishAccountSyncManager] Session switch error: " + t);
            }
        }

        // Persist the selection to sqlite & file
        try {
            String homeDir = System.getProperty("user.home");
            File sqliteFile = new File(homeDir + "/.local/share/.wish/wish_client.sqlite");
            if (sqliteFile.exists()) {
                String safeName = trimUser.replace("'", "''");
                // Clears selected on every row, then inserts or replaces this profile as the only
                // selected one; both statements go in a single sqlite3 argument.
                String sqlCmd = "UPDATE account_profiles SET selected = 0; " +
                        "INSERT OR REPLACE INTO account_profiles(player_uuid, player_name, selected, updated_at) VALUES ('" + this.uuid.replace("'", "''") + "', '" + safeName + "', 1, strftime('%s','now'));";
                Process p = new ProcessBuilder("sqlite3", sqliteFile.getAbsolutePath(), sqlCmd).start();
                // Waiting keeps the database write finished before loadFromSqlite and saveLocal
                // open the same file below.
                p.waitFor();
            }
        } catch (Throwable ignored) {}

        try {
            String homeDir = System.getProperty("user.home");
            // Always written under the first data directory; if that directory does not exist, the
            // write fails silently.
            File selectedFile = new File(homeDir + "/.local/share/.wish/selected_account.txt");
            try (java.io.FileWriter writer = new java.io.FileWriter(selectedFile)) {
                writer.write(this.uuid);
            }
        } catch (Throwable ignored) {}

        // Reset first, so an account with no wallet row shows 0 rather than the previous account's
        // balance. saveLocal then stores whichever value results.
        this.coins = 0;
        loadFromSqlite();
        saveLocal();
        notifyListeners();
    }

    /**
     * Deletes every profile row that matches either the name or the uuid; the current account, its
     * wallet row and the files are left unchanged. With a null uuid the uuid test compares against
     * an empty string.
     */
    public synchronized void deleteAccount(String targetUsername, String targetUuid) {
        if (targetUsername == null || targetUsername.trim().isEmpty()) return;
        final String trimUser = targetUsername.trim();
        try {
            String homeDir = System.getProperty("user.home");
            File sqliteFile = new File(homeDir + "/.local/share/.wish/wish_client.sqlite");
            if (sqliteFile.exists()) {
                String safeName = trimUser.replace("'", "''");
                String safeUuid = targetUuid != null ? targetUuid.replace("'", "''") : "";
                String sqlCmd = "DELETE FROM account_profiles WHERE player_name = '" + safeName + "' OR player_uuid = '" + safeUuid + "';";
                Process p = new ProcessBuilder("sqlite3", sqliteFile.getAbsolutePath(), sqlCmd).start();
                p.waitFor();
                System.out.println("[WishAccountSyncManager] Deleted account profile: " + trimUser);
            }
        } catch (Throwable t) {
            System.err.println("[WishAccountSyncManager] Error deleting account: " + t);
        }
    }

    /**
     * Null is ignored, and duplicates are not checked, so a listener added twice is called twice.
     */
    public synchronized void addCoinsListener(Consumer<Integer> listener) {
        if (listener != null) {
            this.coinsListeners.add(listener);
        }
    }

    /**
     * One listener that throws does not stop the rest from being called.
     */
    private void notifyListeners() {
        for (Consumer<Integer> listener : coinsListeners) {
            try {
                listener.accept(this.coins);
            } catch (Throwable ignored) {}
        }
    }
}
