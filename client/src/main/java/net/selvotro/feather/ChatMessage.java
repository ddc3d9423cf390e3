/*
 * Exposes a message's priority, an optional preset lookup and its display name.
 */
package net.selvotro.feather;

import java.util.Optional;

public interface ChatMessage {
   int getPriority();

   Optional<Countable> findPreset();

   TextSequence getDisplayName();
}
