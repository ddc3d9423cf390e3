/*
 * Process-wide singleton that wraps each handler in a ResourceRule keyed by HTTP method and path,
 * stores it in a TypedRegistry under the method, and answers lookups from that registry.
 */
package net.selvotro.feather;

import java.util.List;

public class ReplayRegistry {

	private static final ReplayRegistry INSTANCE = new ReplayRegistry();

	private final TypedRegistry registry = new TypedRegistry();

	private ReplayRegistry() {

	}

	public static ReplayRegistry getInstance() {
		return INSTANCE;
	}

	public void register(HttpMethod httpMethod, String path, PacketHandler handler) {
		ResourceRule rule = new ResourceRule(httpMethod, path, handler);
		registry.register(httpMethod, rule);
	}

	public List<ResourceRule> find(HttpMethod httpMethod, String path) {
		return registry.find(httpMethod, path);
	}

	public ResourceRule findFirst(HttpMethod httpMethod, String path) {
		// Takes the first rule in the order the registry returns them, or null when none match.
		return registry.find(httpMethod, path)
				.stream()
				.findFirst()
				.orElse(null);
	}
}
