/*
 * Base for pingers, holding a synchronized list of connections that subclasses add to and iterate;
 * ping starts a ping and translate builds text from a key through method_43471. Iterating the list
 * must hold its lock, as VanillaServerPinger does.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_642;

public abstract class ServerPinger {

	protected final List<class_2535> connections = Collections.synchronizedList(new ArrayList<>());

	public abstract void ping(class_642 serverData, Runnable callback);

	protected class_2561 translate(String key) {
		return class_2561.method_43471(key);
	}

	public void reset() {
	}
}
