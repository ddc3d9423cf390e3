package gg.telvavio.profiling.agent.libs.asm.tree.analysis;

/**
 * An abstract value used during bytecode analysis.
 */
public interface Value {

  /**
   * Returns the size of this value.
   * 获取此值的大小。
   *
   * @return the size of this value.
   */
  int getSize();
}
