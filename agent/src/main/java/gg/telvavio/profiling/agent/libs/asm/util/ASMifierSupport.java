package gg.telvavio.profiling.agent.libs.asm.util;

import gg.telvavio.profiling.agent.libs.asm.Label;

import java.util.Map;

/**
 * An interface for objects that can append the Java ASM source code that generates them.
 *
 */
public interface ASMifierSupport {

  /**
   * Appends the Java ASM source code that generates this object to the given StringBuilder.
   *
   * @param stringBuilder onto which the Java ASM source code will be appended.
   * @param varName a base name used by the generated code.
   * @param labelNames the label names.
   */
  void asmify(StringBuilder stringBuilder, String varName, Map<Label, String> labelNames);
}
