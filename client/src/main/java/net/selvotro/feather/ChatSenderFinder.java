package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;

public class ChatSenderFinder implements Marker4 {
	/**
	 * Every pattern is tried and the last one that matches wins, not the one matching earliest in
	 * the text.
	 */
	private static final Pattern[] senderPatterns = new Pattern[]{
			Pattern.compile("(\\w+):"),
			Pattern.compile("^<(.*?)>"),
			Pattern.compile("([\\w\\d]+)\\W* »"),
			Pattern.compile("(\\w+) >")
	};
	/**
	 * Flag 2 is Pattern.CASE_INSENSITIVE.
	 */
	private static final Pattern whisperPattern = Pattern.compile("whisper|tell|→|from|to", 2);
	private final Map<String, class_640> playersByName = new Object2ObjectOpenHashMap();
	/**
	 * Each value is a single String or, when names share a hash, a String[].
	 */
	private final Int2ObjectOpenHashMap<Object> wordKeysByHash = new Int2ObjectOpenHashMap();
	private int playerListHash;
	/**
	 * These are reused only on the render thread. Other threads build fresh Matchers, since
	 * Matchers are not thread-safe.
	 */
	private final Matcher[] patternMatchers = new Matcher[senderPatterns.length];
	private final Matcher whisperMatcher = whisperPattern.matcher("");

	public ChatSenderFinder() {
		for (int index = 0; index < senderPatterns.length; index++) {
			this.patternMatchers[index] = senderPatterns[index].matcher("");
		}
	}

	@Nullable
	public class_640 getSender(class_2561 message) {
		class_634 connection = class_310.method_1551().method_1562();
		if (connection == null) {
			return null;
		} else {
			this.refreshPlayers(connection);
			// Only whole words of letters, digits and underscore are tried, and the first match in
			// the text wins.
			String name = findSenderName(ColorUtil.stripColorCodes(message.getString()), this.wordKeysByHash);
			return name == null ? null : this.playersByName.get(name);
		}
	}

	@Nullable
	static String findSenderName(String text, Int2ObjectOpenHashMap<Object> wordKeysByHash) {
		int length = text.length();
		int index = 0;

		while (index < length) {
			if (!isWordChar(text.charAt(index))) {
				index++;
			} else {
				int start = index;

				// Same hash as String.hashCode over the word
				int hash;
				// Hashing in place avoids a substring per word; matchWordKey compares the text to
				// rule out collisions.
				for (hash = 0; index < length && isWordChar(text.charAt(index)); index++) {
					hash = 31 * hash + text.charAt(index);
				}

				String name = matchWordKey(wordKeysByHash, hash, text, start, index - start);
				if (name != null) {
					return name;
				}
			}
		}

		return null;
	}

	public class_640 getChatSender(class_2561 message) {
		class_634 connection = class_310.method_1551().method_1562();
		if (connection == null) {
			return null;
		} else {
			String unformatted = ColorUtil.stripColorCodes(message.getString());
			boolean reuse = RenderMatrices.isOnRenderThread();
			String result = null;
			int resultIndex = -1;

			for (int index = 0; index < senderPatterns.length; index++) {
				Matcher matcher = reuse ? this.patternMatchers[index].reset(unformatted) : senderPatterns[index].matcher(unformatted);
				if (matcher.find()) {
					result = matcher.group(1);
					resultIndex = matcher.start();
				}
			}

			// Resetting to empty input keeps the shared matchers from holding a reference to the
			// message.
			if (reuse) {
				this.resetMatchers();
			}

			// A whisper keyword before the sender match means no sender. With no keyword, msgIndex
			// is Integer.MAX_VALUE and never rejects. Example: "from Alex: hi" has the keyword at
			// 0 and the sender at 5, so this returns null.
			if (resultIndex == -1) {
				return null;
			} else {
				Matcher msgMatcher = reuse ? this.whisperMatcher.reset(unformatted) : whisperPattern.matcher(unformatted);
				boolean found = msgMatcher.find();
				int msgIndex = found ? msgMatcher.start() : Integer.MAX_VALUE;
				if (reuse) {
					this.whisperMatcher.reset("");
				}

				if (msgIndex < resultIndex) {
					return null;
				} else {
					this.refreshPlayers(connection);
					return this.playersByName.get(result);
				}
			}
		}
	}

	private void resetMatchers() {
		for (Matcher matcher : this.patternMatchers) {
			matcher.reset("");
		}
	}

	private static boolean isWordChar(char character) {
		return character >= 'a' && character <= 'z' || character >= 'A' && character <= 'Z' || character >= '0' && character <= '9' || character == '_';
	}

	@Nullable
	private static String matchWordKey(Int2ObjectOpenHashMap<Object> wordKeysByHash, int hash, String text, int start, int length) {
		Object keys = wordKeysByHash.get(hash);
		if (keys instanceof String key) {
			// The length and region checks rule out other words with the same hash.
			return key.length() == length && text.regionMatches(start, key, 0, length) ? key : null;
		} else {
			if (keys instanceof String[] ss) {
				for (String key1 : ss) {
					if (key1.length() == length && text.regionMatches(start, key1, 0, length)) {
						return key1;
					}
				}
			}

			return null;
		}
	}

	private void refreshPlayers(class_634 connection) {
		Collection<class_640> players = connection.method_2880();
		// The key combines object identities, so new entry objects trigger a rebuild even with
		// equal content. An empty list gives 1 while playerListHash starts at 0, so the first call
		// always builds.
		int key = 1;

		for (class_640 playerInfo : players) {
			key = 31 * key + System.identityHashCode(playerInfo);
			key = 31 * key + System.identityHashCode(playerInfo.method_2971());
		}

		// Rebuild the lookups only when the player list has changed
		if (key != this.playerListHash) {
			this.playerListHash = key;
			this.playersByName.clear();

			for (class_640 playerInfo : players) {
				class_2561 nickname = playerInfo.method_2971();
				if (nickname != null) {
					this.playersByName.put(nickname.getString(), playerInfo);
				}
			}

			// These are added after the method_2971 names, so they win when keys are equal.
			for (class_640 playerInfo : players) {
				this.playersByName.put(playerInfo.method_2966().name(), playerInfo);
			}

			this.wordKeysByHash.clear();

			for (String name : this.playersByName.keySet()) {
				// Names with other characters can be found by getChatSender but never by
				// findSenderName.
				if (isWordName(name)) {
					addWordKey(this.wordKeysByHash, name);
				}
			}
		}
	}

	static boolean isWordName(String text) {
		if (text.isEmpty()) {
			return false;
		} else {
			for (int index = 0; index < text.length(); index++) {
				if (!isWordChar(text.charAt(index))) {
					return false;
				}
			}

			return true;
		}
	}

	// Each hash maps to a single String or, on collision, a String[]
	static void addWordKey(Int2ObjectOpenHashMap<Object> wordKeysByHash, String name) {
		int hash = name.hashCode();
		Object existing = wordKeysByHash.get(hash);
		if (existing == null) {
			wordKeysByHash.put(hash, name);
		} else if (existing instanceof String) {
			wordKeysByHash.put(hash, new String[]{(String)existing, name});
		} else {
			// The array grows by one slot per extra name sharing the hash.
			String[] keys = (String[])existing;
			String[] grown = new String[keys.length + 1];
			System.arraycopy(keys, 0, grown, 0, keys.length);
			grown[keys.length] = name;
			wordKeysByHash.put(hash, grown);
		}
	}
}
