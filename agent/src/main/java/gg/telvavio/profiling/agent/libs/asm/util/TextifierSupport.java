package gg.telvavio.profiling.agent.libs.asm.util;

import gg.telvavio.profiling.agent.libs.asm.Label;

import java.util.Map;

/**
 * An interface for objects that can append a human readable representation of themselves.
 *
 */
public interface TextifierSupport {

  /**
   * Appends a human readable representation of this object to the given StringBuilder.
   *
   * @param stringBuilder the StringBuilder to which the text must be appended.
   * @param labelNames a map of labels to their unique name.
   */
  void textify(StringBuilder stringBuilder, Map<Label, String> labelNames);
}
