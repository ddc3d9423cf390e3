/*
 * Base for server pingers, holding the connections still in flight. Subclasses add to the list
 * when pinging and service it elsewhere.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_642;

public abstract class ServerPingerBase {
  /**
   * A synchronized list, but iterating it still requires locking on the list, as ServerPingerImpl
   * does.
   */
  protected final List<class_2535> pendingConnections = Collections.synchronizedList(new ArrayList());

  public abstract void ping(class_642 serverData, Runnable runnable);

  protected class_2561 translate(String key) {
    return class_2561.method_43471(key);
  }

  public void reset() {
  }
}
