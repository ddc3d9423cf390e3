/*
 * Combines ISubTransformer passes into one ClassFileTransformer so that each class is parsed and
 * written only once. transform asks every sub-transformer about the raw bytes and parses the class
 * only if at least one accepts. It then runs the class-level hooks and calls transformMethod for
 * each method. wrapMethod surrounds chosen methods with head code, code before each exit, and a
 * catch-all handler that runs the exit code and rethrows. PerformanceProfilingTransformer is the
 * only sub-transformer, registered only when PERFORMANCE_PROFILING is non-zero.
 */
package gg.telvavio.profiling.agent.profiling.transformers;

import gg.telvavio.profiling.agent.bootstrap.AgentRuntime;
import gg.telvavio.profiling.agent.libs.asm.ClassReader;
import gg.telvavio.profiling.agent.libs.asm.Opcodes;
import gg.telvavio.profiling.agent.libs.asm.tree.ClassNode;
import gg.telvavio.profiling.agent.libs.asm.tree.InsnList;
import gg.telvavio.profiling.agent.libs.asm.tree.InsnNode;
import gg.telvavio.profiling.agent.libs.asm.tree.LabelNode;
import gg.telvavio.profiling.agent.libs.asm.tree.MethodNode;
import gg.telvavio.profiling.agent.libs.asm.tree.TryCatchBlockNode;

import java.lang.instrument.ClassFileTransformer;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class MultiTransformer implements ClassFileTransformer {

    private final List<ISubTransformer> subTransformers = new ArrayList<>();

    public MultiTransformer() {
        if (AgentRuntime.PERFORMANCE_PROFILING != 0) {
            this.subTransformers.add(new PerformanceProfilingTransformer());
        }
    }

    @Override
    public byte[] transform(final ClassLoader loader, final String className, final Class<?> classBeingRedefined,
                            final ProtectionDomain protectionDomain, final byte[] classFileBuffer) {
        // With no buffer there is nothing to parse; null leaves the class as loaded.
        if (classFileBuffer == null) {
            return null;
        }

        // 收集愿意处理此类的子转换器
        boolean shouldParseClass = false;
        final List<ISubTransformer> enabledSubTransformers = new ArrayList<>();

        // Every sub-transformer is asked, even after one accepts, because the list built here
        // fixes which ones take part in every later hook for this class.
        for (final ISubTransformer subTransformer : this.subTransformers) {
            final boolean canTransform = subTransformer.canTransformClass(classFileBuffer, className);

            if (canTransform) {
                shouldParseClass = true;
                enabledSubTransformers.add(subTransformer);
            }
        }

        if (!shouldParseClass) {
            return null;
        }

        // Frames are expanded on read so that the frame added by wrapMethod can also be F_NEW. The
        // final write uses no compute flags, so frames and maxStack are kept by hand here and in
        // the sub-transformers.
        final ClassNode classNode = TransformerUtil.readClass(classFileBuffer, ClassReader.EXPAND_FRAMES);

        // Hooks run per sub-transformer in list order: A.preTransform, A.changeClassStructure,
        // then the same two for B.
        for (final ISubTransformer subTransformer : enabledSubTransformers) {
            subTransformer.preTransform(classNode);
            // 更新类级节点
            subTransformer.changeClassStructure(classNode);
        }

        // 逐一转换类中的方法
        for (final MethodNode methodNode : classNode.methods) {
            this.transformMethod(enabledSubTransformers, classNode, methodNode);
        }

        try {
            // A write failure is printed and null returned, so the class loads without any of the
            // changes.
            return TransformerUtil.writeClass(classNode, 0);
        } catch (final Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    private void transformMethod(final List<ISubTransformer> enabledSubTransformers, final ClassNode classNode,
                                 final MethodNode methodNode) {
        // Skip: 插桩跳过的方法条件
        if (TransformerUtil.isMethodAbstract(methodNode)) {
            return;
        }

        if (TransformerUtil.isMethodNative(methodNode)) {
            return;
        }

        // Both <init> and <clinit> count as constructors here; in classes
        // TransformerUtil.isMixinClass accepts, they get no hooks at all.
        final boolean isConstructor = methodNode.name.equals("<init>") || methodNode.name.equals("<clinit>");

        if (TransformerUtil.isMixinClass(classNode.name) && isConstructor) {
            return;
        }

        // 应用于类中的每个方法
        boolean shouldWrap = false;

        // prepareWrapMethod is called on every sub-transformer without stopping at the first true,
        // because it is also where each one sets per-method state and reserves stack, as
        // PerformanceProfilingTransformer does.
        for (final ISubTransformer subTransformer : enabledSubTransformers) {
            subTransformer.injectCustom(classNode, methodNode);

            // 任一子转换器要求包装时，此方法即被包装
            if (subTransformer.prepareWrapMethod(classNode, methodNode)) {
                shouldWrap = true;
            }
        }

        if (shouldWrap) {
            this.wrapMethod(enabledSubTransformers, classNode, methodNode);
        }
    }

    /**
     * 用所有子转换器的指令包装方法：<br>
     * 1. 在方法（或构造器）头部插入各子转换器的头部指令<br>
     * 2. 在方法的各个出口处插入各子转换器的尾部指令<br>
     * 3. 添加覆盖整个方法体的 catch-all 处理器，执行尾部指令后重新抛出异常
     *
     * @param enabledSubTransformers 处理此类的子转换器
     * @param classNode              类节点
     * @param methodNode             方法节点
     */
    private void wrapMethod(final List<ISubTransformer> enabledSubTransformers, final ClassNode classNode,
                            final MethodNode methodNode) {
        // These labels mark the protected range start, its end, and the handler entry. The start
        // label is emitted first by headConsumer, so the range begins at the head insertion point,
        // before every sub-transformer's head code.
        final LabelNode stackTrackingTryStart = new LabelNode();
        final LabelNode stackTrackingTryEnd = new LabelNode();
        final LabelNode stackTrackingFinally = new LabelNode();

        Consumer<InsnList> headConsumer = insnList -> insnList.add(stackTrackingTryStart);
        Consumer<InsnList> tailConsumer = insnList -> {
        };

        // Consumers are chained in list order, so code from several sub-transformers appears in
        // the same order at the head and at every exit. methodNode itself is passed as the
        // MethodVisitor argument.
        for (final ISubTransformer subTransformer : enabledSubTransformers) {
            headConsumer = headConsumer.andThen(insnList -> subTransformer.wrapMethodHead(classNode, methodNode, insnList));
            tailConsumer = tailConsumer.andThen(insnList -> subTransformer.wrapMethodEnd(classNode, methodNode, insnList));
        }

        // 在方法节点的头部注入插桩前代码
        if (methodNode.name.equals("<init>")) {
            TransformerUtil.insertAtConstructorHead(classNode, methodNode, headConsumer);
        } else {
            TransformerUtil.insertAtHead(methodNode, headConsumer);
        }

        // 在方法节点的各个出口注入插桩后代码
        TransformerUtil.insertAtTails(methodNode, tailConsumer);

        // 异常处理入口：执行尾部指令后重新抛出捕获的异常
        methodNode.instructions.add(stackTrackingTryEnd);
        // The end label and handler entry are appended after the last existing instruction, so the
        // range spans everything from the head code to the end of the body.
        methodNode.instructions.add(stackTrackingFinally);
        // 处理器入口的完整栈帧：栈上只有一个 Throwable. Expanded (F_NEW) like the frames read with
        // EXPAND_FRAMES, since the writer cannot mix expanded and compressed frames.
        methodNode.visitFrame(Opcodes.F_NEW, 0, null, 1,
                new Object[]{"java/lang/Throwable"});
        // tailConsumer is applied again into a fresh list, giving the handler its own copy of the
        // exit code. With no exit code, the handler only rethrows.
        final InsnList finallyList = new InsnList();
        tailConsumer.accept(finallyList);
        methodNode.instructions.add(finallyList);
        methodNode.instructions.add(new InsnNode(Opcodes.ATHROW));
        // 覆盖整个方法体、捕获任意异常的处理器
        methodNode.tryCatchBlocks.add(new TryCatchBlockNode(stackTrackingTryStart, stackTrackingTryEnd,
                stackTrackingFinally, null));
        // One more slot for the caught Throwable, which stays below the exit code's operands. With
        // PerformanceProfilingTransformer, a method with maxStack 0 gets +2 in prepareWrapMethod
        // for the long id and +1 here. That gives 3, which is the Throwable (1) plus the long (2)
        // in the handler.
        methodNode.maxStack++;
    }
}
