package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntMaps;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntImmutableList;

import java.util.BitSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Collects basic information about the OpenGL context, such as its version and supported extensions.
 */
public final class GlInfo {

	/**
	 * The GL states queried by {@link #getStateValues()}.
	 */
	public static final IntImmutableList queryStates = buildQueryStates();

	/**
	 * The GL states and their recorded values, held as integers.
	 */
	private static Int2IntMap stateValues = null;

	/**
	 * The OpenGL version, in decimal (eg. <code>getGlVersion() == 45</code> should return true for OpenGL 4.5). If
	 * queried for an ES version, returns the ES version (instead of converting to rough OpenGL equivalent)
	 */
	private static int glVersion = -1;

	/**
	 * The OpenGL extensions supported by this device
	 */
	private static Collection<String> extensions = null;

	/**
	 * Internal constructor. This is a utility class.
	 */
	private GlInfo() {
	}

	/**
	 * Queries (and caches) the value of GL state {@code key}. All tracked states are queried and cached on the
	 * first call.
	 *
	 * @param key the state to query
	 *
	 * @return The integer state value, {@code -1} if querying it failed, or {@code 0} if it is not a tracked state
	 */
	public static int getStateValue(int key) {
		if (stateValues == null) {
            loadStateValues();
        }

		return stateValues.getOrDefault(key, 0);
	}

	/**
	 * Returns the unmodifiable map of all queried states and their values. The states are queried once and cached.
	 */
	public static Int2IntMap getStateValues() {
		if (stateValues == null) {
			loadStateValues();
		}

		return stateValues;
	}

	/**
	 * Returns the OpenGL version supported by the installed driver. The version is encoded like so:
	 *  - The first digit is the major OpenGL version
	 *  - The second digit is the minor OpenGL version
	 *
	 * Therefore, version 4.5 is encoded as 45, and version 4.2 is encoded as 42.
	 *
	 * This method will return the ES version as if it were see above, instead of mapping it to its equivalent native
	 * OpenGL version.
	 */
	public static int getGlVersion() {
		if (glVersion == -1) {
			loadGlVersion();
		}

		return glVersion;
	}

	/**
	 * Return the OpenGL extensions supported by the running OpenGL driver.
	 */
	public static Collection<String> getExtensions() {
		if (extensions == null) {
            loadExtensions();
        }

		return extensions;
	}

	private static void loadStateValues() {
		if (stateValues == null) {
			stateValues = new Int2IntOpenHashMap();

			// Clear any pending GL errors so each query's error can be checked
			while (GL11.glGetError() != GL11.GL_NO_ERROR) ;

			for (Integer param : queryStates) {
				int value = GL11.glGetInteger(param);
				int error = GL11.glGetError();
				if (error == GL11.GL_NO_ERROR) {
					stateValues.put((int) param, value);
				} else {
					// store as -1 if the query failed
					stateValues.put((int) param, -1);
				}
			}

			// Don't allow people to modify it
			stateValues = Int2IntMaps.unmodifiable(stateValues);
		}
	}

	private static void loadGlVersion() {
		String version = GL11.glGetString(GL11.GL_VERSION);
		if (version == null) {
			throw new IllegalStateException("Unable to query OpenGL version.");
		}

		int major;
		int minor;
		if (!version.contains("OpenGL ES")) {
			major = version.charAt(0) - '0';
			minor = version.charAt(2) - '0';
		} else {
			// ES uses "OpenGL ES major.minor"
			// So, the characters at indices 10 and 12 should be the major and minor version (respectively)
			major = version.charAt(10) - '0';
			minor = version.charAt(12) - '0';
		}

		glVersion = major * 10 + minor;
	}

	private static void loadExtensions() {
		if (extensions != null)
			return;

		// Ensure GL version is loaded
		if (glVersion == -1)
			loadGlVersion();

		if (glVersion >= 30) {
			// Next-gen indexed method
			extensions = queryExtensionsIndexed();
		} else {
			// Compatibility: parse glGetString(GL_EXTENSIONS)
			extensions = queryExtensionsString();
		}
	}

	private static Collection<String> queryExtensionsIndexed() {
		// Get the number of extensions
		int extensionCount = GL11.glGetInteger(GL30.GL_NUM_EXTENSIONS);

		Set<String> ret = new HashSet<>(extensionCount);

		// Query extension indices
		for (int i = 0; i < extensionCount; i++) {
			ret.add(GL30.glGetStringi(GL11.GL_EXTENSIONS, i));
		}

		return ret;
	}

	private static Collection<String> queryExtensionsString() {
		String extensionString = GL11.glGetString(GL11.GL_EXTENSIONS);
		if (extensionString == null) {
			throw new IllegalStateException("Unable to query OpenGL extensions.");
		}

		Set<String> ret = new HashSet<>();
		String extensionSeps = " \t\n\r\f\u000b";

		int i = 0;
		int next;
		while ((next = indexOfAny(extensionString, i, extensionSeps)) != -1) {
			if (next > i) {
				ret.add(extensionString.substring(i, next));
			}
			i = next + 1;
		}

		if (i < extensionString.length()) {
			ret.add(extensionString.substring(i));
		}

		return ret;
	}

	/**
	 * Returns the index of the first character at or after {@code start} that is one of {@code chars}, or -1.
	 */
	private static int indexOfAny(String str, int start, CharSequence chars) {
		BitSet charSet = new BitSet(65536);
		for (int i = 0; i < chars.length(); i++) {
			charSet.set(chars.charAt(i));
		}

		int length = str.length();
		for (int i = start; i < length; i++) {
			if (charSet.get(str.charAt(i))) {
				return i;
			}
		}

		return -1;
	}

	private static IntImmutableList buildQueryStates() {
		int[] queryStates = new int[]{
				33310, 33388, 33512, 33309, 33307, 33308, 34814, 36345, 35739, 35738,
				36346, 3408, 3379, 32883, 34076, 34040, 35071, 35883, 34930, 35660, 35661, 34045, 37653, 37654, 37655,
				37656, 34024, 3386, 34852, 35068, 33371, 32937, 37134, 37135, 37136, 36441, 3378, 34921, 35658, 36347,
				35371, 35377, 37154, 36348, 37157, 35657, 36349, 35373, 35379, 37155, 37156, 35881, 35372, 36319, 37589,
				37587, 37588, 37307, 37308, 33379, 33381, 33380, 33382, 37052, 35380, 37087, 35375, 35376, 33390, 35374,
				37085, 37083, 37078, 37080, 37081, 37079, 37082, 37084, 33000, 33001, 36203, 35077, 35076
		};

		return IntImmutableList.of(queryStates);
	}

}
