package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Persists the player's emoji usage frequency and last-used emoji. The file lives in the misc directory as `dawn-emoji.json`.
 */
@Singleton
@ProfileClass
public class EmojiUsageStore {

	private static final Logger logger = LoggerFactory2.createAllLevelLogger("EmojiPreferences");

	private final Path preferencesFile;
	/// In-memory cache, loaded lazily from the preferences file on first access.
	@Nullable
	private EmojiData cached;

	@Inject
	EmojiUsageStore(
			@FeatherPathModule.MiscDir Path miscDir
	) {
		this.preferencesFile = miscDir.resolve("dawn-emoji.json");
	}

	/**
	 * Each call rewrites the whole file. If the write fails, it is only logged and the in-memory
	 * count is kept.
	 */
	public void recordUsage(String alias) {
		EmojiData current = this.loadPreferences();
		current.usageCounts.merge(alias, 1, Integer::sum);
		current.lastUsed = alias;
		this.savePreferences();
	}

	/// Returns the most used known emoji aliases. If the last used emoji is also known and not already
	/// included in the top list, it is rolled in as the final item.
	public List<String> topUsedEmojis(int limit) {
		EmojiData current = this.loadPreferences();
		List<String> sorted = new ArrayList<>();
		for (String alias : current.usageCounts.keySet()) {
			if (Emojis.isKnownAlias(alias)) {
				sorted.add(alias);
			}
		}
		// Sorts by count, highest first. List.sort is stable, so ties keep the map's iteration
		// order.
		sorted.sort((left, right) -> current.usageCounts.get(right) - current.usageCounts.get(left));
		// The copy keeps the removal below from touching sorted. limit must not be negative, or
		// subList throws.
		List<String> top = new ArrayList<>(sorted.subList(0, Math.min(sorted.size(), limit)));
		// With a limit of 0 nothing is added, so the result stays empty.
		if (current.lastUsed != null && Emojis.isKnownAlias(current.lastUsed) && !top.contains(current.lastUsed) && limit > 0) {
			// Example: limit 3, top [a, b, c], last used d gives [a, b, d].
			if (top.size() == limit) {
				top.remove(top.size() - 1);
			}
			top.add(current.lastUsed);
		}
		return top;
	}

	private EmojiData loadPreferences() {
		if (this.cached != null) {
			return this.cached;
		}
		// A missing or unreadable file starts empty. A read error is logged, and the next save
		// overwrites the file.
		EmojiData loaded = null;
		try {
			if (Files.exists(this.preferencesFile)) {
				loaded = Sources.fromPath(this.preferencesFile).read(EmojiData.class);
			}
		} catch (Exception exception) {
			logger.error("Couldn't read {}", this.preferencesFile, exception);
		}
		this.cached = loaded != null ? loaded : new EmojiData();
		// A file with "used" set to null would otherwise leave the map null.
		if (this.cached.usageCounts == null) {
			this.cached.usageCounts = new LinkedHashMap<>();
		}
		return this.cached;
	}

	private void savePreferences() {
		try {
			// The directory is created on every save in case it was removed.
			Files.createDirectories(this.preferencesFile.getParent());
			Sources.fromPath(this.preferencesFile).writer().writeJson(this.cached);
		} catch (Exception exception) {
			logger.error("Couldn't write {}", this.preferencesFile, exception);
		}
	}

	static final class EmojiData {

		@SerializedName("used")
		Map<String, Integer> usageCounts = new LinkedHashMap<>();
		@SerializedName("last")
		@Nullable
		String lastUsed;

	}

}
