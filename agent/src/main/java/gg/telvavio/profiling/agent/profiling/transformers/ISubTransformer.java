/*
 * Contract between MultiTransformer and each profiling pass. canTransformClass decides from the
 * raw class bytes. For accepted classes, preTransform and changeClassStructure run on the parsed
 * tree, then injectCustom and prepareWrapMethod run per method. The two wrap hooks add head and
 * exit instructions.
 */
package gg.telvavio.profiling.agent.profiling.transformers;

import gg.telvavio.profiling.agent.libs.asm.MethodVisitor;
import gg.telvavio.profiling.agent.libs.asm.tree.ClassNode;
import gg.telvavio.profiling.agent.libs.asm.tree.InsnList;
import gg.telvavio.profiling.agent.libs.asm.tree.MethodNode;

/**
 * 由 {@link MultiTransformer} 调用的子转换器：决定是否处理某个类，可修改类结构、注入自定义代码，
 * 并可为需要包装的方法提供头部与尾部插入的指令。
 */
public interface ISubTransformer {

    boolean canTransformClass(byte[] classFileBuffer, String className);

    default void preTransform(ClassNode classNode) {
    }

    default void changeClassStructure(ClassNode classNode) {
    }

    default void injectCustom(ClassNode classNode, MethodNode methodNode) {
    }

    /**
     * A true result from any accepting sub-transformer makes the method wrapped.
     */
    default boolean prepareWrapMethod(ClassNode classNode, MethodNode methodNode) {
        return false;
    }

    default void wrapMethodHead(ClassNode classNode, MethodVisitor methodVisitor, InsnList list) {
    }

    default void wrapMethodEnd(ClassNode classNode, MethodVisitor methodVisitor, InsnList list) {
    }

}
