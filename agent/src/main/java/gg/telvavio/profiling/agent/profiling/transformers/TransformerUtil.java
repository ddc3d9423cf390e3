/*
 * Parses class bytes into ASM tree nodes, edits method instruction lists and writes the tree back
 * to bytes, along with lookups and tests used when deciding what to instrument. The insertion
 * helpers take a callback that appends new instructions, and most of them rebuild the method's
 * InsnList around it, so the usual order is readClass, then the insert calls, then writeClass.
 * isTrivialMethod walks the instructions in list order to reject methods that make calls, use
 * monitors or jump backwards. descriptorString turns a Class into a JVM type descriptor, which the
 * annotation finders compare against the stored descriptors.
 */
package gg.telvavio.profiling.agent.profiling.transformers;

import gg.telvavio.profiling.agent.api.FeatherScope;
import gg.telvavio.profiling.agent.libs.asm.AnnotationVisitor;
import gg.telvavio.profiling.agent.libs.asm.ClassReader;
import gg.telvavio.profiling.agent.libs.asm.ClassVisitor;
import gg.telvavio.profiling.agent.libs.asm.ClassWriter;
import gg.telvavio.profiling.agent.libs.asm.Opcodes;
import gg.telvavio.profiling.agent.libs.asm.tree.AbstractInsnNode;
import gg.telvavio.profiling.agent.libs.asm.tree.AnnotationNode;
import gg.telvavio.profiling.agent.libs.asm.tree.ClassNode;
import gg.telvavio.profiling.agent.libs.asm.tree.InsnList;
import gg.telvavio.profiling.agent.libs.asm.tree.JumpInsnNode;
import gg.telvavio.profiling.agent.libs.asm.tree.LabelNode;
import gg.telvavio.profiling.agent.libs.asm.tree.LineNumberNode;
import gg.telvavio.profiling.agent.libs.asm.tree.LookupSwitchInsnNode;
import gg.telvavio.profiling.agent.libs.asm.tree.MethodInsnNode;
import gg.telvavio.profiling.agent.libs.asm.tree.MethodNode;
import gg.telvavio.profiling.agent.libs.asm.tree.TableSwitchInsnNode;
import gg.telvavio.profiling.agent.libs.asm.tree.TypeInsnNode;
import gg.telvavio.profiling.agent.libs.asm.util.Textifier;
import gg.telvavio.profiling.agent.libs.asm.util.TraceMethodVisitor;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import static gg.telvavio.profiling.agent.libs.asm.Opcodes.*;

public abstract class TransformerUtil {

    /**
     * Builds the full tree by handing a fresh ClassNode to ClassReader.accept; parsingOptions are
     * ClassReader flags such as SKIP_FRAMES, and 0 keeps everything.
     */
    public static ClassNode readClass(byte[] classFileBuffer, int parsingOptions) {
        ClassReader classReader = new ClassReader(classFileBuffer);
        ClassNode classNode = new ClassNode();
        classReader.accept(classNode, parsingOptions);
        return classNode;
    }

    /**
     * Any Throwable raised while the tree is replayed into the writer is printed and becomes a
     * null result, so callers must treat null as failure; flags are ClassWriter options such as
     * COMPUTE_FRAMES.
     */
    public static byte[] writeClass(ClassNode classNode, int flags) {
        final ClassWriter writer = new ClassWriter(flags);
        try {
            classNode.accept(writer);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }

        return writer.toByteArray();
    }

    /**
     * Copies every instruction into a new list in order. Just before each instruction whose opcode
     * matches, it calls the callback on that new list, so whatever the callback appends lands
     * directly ahead of the match. The new list then replaces the method's list. The callback runs
     * once per match, so each call must create new node objects, because an ASM instruction node
     * belongs to only one list.
     */
    public static void insertBeforeOpcode(MethodNode methodNode, int opcode,
                                          Consumer<InsnList> insertCallback) {
        final InsnList insnList = new InsnList();
        iterateInstructions(methodNode, abstractInsnNode -> {
            final int opcode0 = abstractInsnNode.getOpcode();
            if (opcode0 != opcode) {
                insnList.add(abstractInsnNode);
                return;
            }

            insertCallback.accept(insnList);
            insnList.add(abstractInsnNode);
        });
        methodNode.instructions = insnList;
    }

    /**
     * Code added here runs before anything else in the method; in a constructor that means before
     * the this/super constructor call, which insertAtConstructorHead avoids.
     */
    public static void insertAtHead(MethodNode methodNode,
                                          Consumer<InsnList> insertCallback) {
        final InsnList headList = new InsnList();
        insertCallback.accept(headList);
        methodNode.instructions.insert(headList);
    }

    /**
     * Same rebuild as insertBeforeOpcode, but it matches all six return opcodes, so the callback's
     * code runs on every normal exit; exits through a thrown exception are not covered.
     */
    public static void insertAtTails(MethodNode methodNode,
                                    Consumer<InsnList> insertCallback) {
        final InsnList insnList = new InsnList();
        iterateInstructions(methodNode, abstractInsnNode -> {
            switch (abstractInsnNode.getOpcode()) {
                case ARETURN:
                case IRETURN:
                case LRETURN:
                case FRETURN:
                case DRETURN:
                case RETURN:
                    insertCallback.accept(insnList);
                    insnList.add(abstractInsnNode);
                    return;
                default:
                    insnList.add(abstractInsnNode);
            }
        });
        methodNode.instructions = insnList;
    }

    /**
     * Inserts code right after the constructor's call to its superclass or same-class constructor,
     * the point where this becomes initialized. A NEW seen earlier means the next <init> call
     * belongs to that new object, so a counter pairs them off. For super(new Foo()) the trace is
     * NEW Foo (count 1), then Foo.<init> (count 0), then Super.<init> with count 0, so the
     * callback runs there. The walk does not stop after one hit, so each unpaired matching call
     * gets the code.
     */
    public static void insertAtConstructorHead(ClassNode classNode, MethodNode ctrNode,
                                      Consumer<InsnList> insertCallback) {
        final InsnList insnList = new InsnList();
        String superName = classNode.superName != null ? classNode.superName : "java/lang/Object";

        // A one-element array lets the lambda change the number of NEW instructions whose
        // constructor call has not yet been reached.
        int[] news = new int[1];

        iterateInstructions(ctrNode, abstractInsnNode -> {
            // The node is appended before it is examined, so code from the callback goes after the
            // constructor call, not before it.
            insnList.add(abstractInsnNode);
            if (abstractInsnNode instanceof TypeInsnNode && abstractInsnNode.getOpcode() == NEW) {
                ++news[0];
            } else if (abstractInsnNode instanceof MethodInsnNode && abstractInsnNode.getOpcode() == INVOKESPECIAL ) {
                MethodInsnNode methodInsnNode = (MethodInsnNode) abstractInsnNode;
                if (methodInsnNode.name.equals("<init>")) {
                    if (news[0] > 0) {
                        --news[0];
                    } else {
                        boolean isSuper = methodInsnNode.owner.equals(superName);
                        if (isSuper || methodInsnNode.owner.equals(classNode.name)) {
                            insertCallback.accept(insnList);
                        }
                    }
                }
            }
        });

        ctrNode.instructions = insnList;
    }

    public static void iterateInstructions(MethodNode methodNode, Consumer<AbstractInsnNode> iter) {
        final ListIterator<AbstractInsnNode> it = methodNode.instructions.iterator();
        while (it.hasNext()) {
            AbstractInsnNode abstractInsnNode = it.next();
            iter.accept(abstractInsnNode);
        }
    }

    /**
     * Debug aid: prints the method name and descriptor in brackets, then ASM's Textifier listing
     * of the instructions, to standard output.
     */
    public static void printMethodNode(MethodNode methodNode) {
        Textifier textifier = new Textifier();
        TraceMethodVisitor traceMethodVisitor = new TraceMethodVisitor(textifier);
        final InsnList instructions = methodNode.instructions;
        instructions.accept(traceMethodVisitor);

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        pw.print('[');
        pw.print(methodNode.name);
        pw.print(methodNode.desc);
        pw.println(']');

        textifier.print(pw);

        pw.flush();
        String instructionString = sw.toString();
        System.out.println(instructionString);
    }

    /**
     * @throws RuntimeException when the method is not found
     */
    @SuppressWarnings("OptionalGetWithoutIsPresent")
    public static MethodNode findMethodStrict(ClassNode classNode, String methodName, String methodDesc) {
        final Optional<MethodNode> methodNodeOptional = findMethod(classNode, methodName, methodDesc);
        if (!methodNodeOptional.isPresent()) {
            throw new RuntimeException("[Dawn::TransformerUtil] Method not found");
        }
        return methodNodeOptional.get();
    }

    /**
     * Matches on both name and descriptor, so overloads are told apart; if there are duplicates,
     * the first in the class's method list wins.
     */
    public static Optional<MethodNode> findMethod(ClassNode classNode, String methodName, String methodDesc) {
        return classNode.methods.stream()
                .filter(el -> el.name.equals(methodName) && el.desc.equals(methodDesc))
                .findFirst();
    }

    /**
     * Reserves one slot at the current end of the locals and grows maxLocals by one; with
     * maxLocals 3 it returns slot 3 and leaves maxLocals at 4. A long or double needs two slots,
     * which one call does not provide.
     */
    public static int newLocalVariable(MethodNode methodNode) {
        final int result = methodNode.maxLocals;
        methodNode.maxLocals = methodNode.maxLocals + 1;
        return result;
    }

    /**
     * Retrieves the line number of a method from its first line-number instruction
     */
    public static int findMethodLineNumber(MethodNode methodNode) {
        final ListIterator<AbstractInsnNode> it = methodNode.instructions.iterator();
        while (it.hasNext()) {
            AbstractInsnNode abstractInsnNode = it.next();
            if (abstractInsnNode instanceof LineNumberNode) {
                return ((LineNumberNode) abstractInsnNode).line;
            }
        }
        // Returns -1 when the method has no line number entries, as with abstract methods or
        // classes compiled without debug info.
        return -1;
    }

    /**
     * Retrieves a list of annotation descriptors
     */
    public static List<String> retrieveVisibleAnnotations(byte[] classFileBytes) {
        List<String> result = new ArrayList<>();
        // Only class-level annotations reach visitAnnotation here. The visitor has no delegate, so
        // methods and fields are not descended into. Class-retention annotations fail the visible
        // check, and the results are descriptors such as Ljava/lang/Deprecated;.
        final ClassVisitor visitor = new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (visible) {
                    result.add(descriptor);
                }
                return super.visitAnnotation(descriptor, visible);
            }
        };
        final ClassReader reader = new ClassReader(classFileBytes);
        reader.accept(visitor, ClassReader.SKIP_FRAMES);
        return result;
    }

    public static Optional<AnnotationNode> findClassAnnotation(ClassNode node, Class<?> annotationClass) {
        // ASM leaves this list null when the class has no visible annotations, so null means none
        // rather than an error.
        if (node.visibleAnnotations == null) {
            return Optional.empty();
        }
        // Compares in descriptor form, so an annotation class java.lang.Deprecated matches a
        // stored desc of Ljava/lang/Deprecated;.
        return node.visibleAnnotations.stream()
                .filter(el -> el.desc.equals(TransformerUtil.descriptorString(annotationClass)))
                .findFirst();
    }

    public static Optional<AnnotationNode> findMethodAnnotation(MethodNode node, Class<?> methodAnnotation) {
        if (node.visibleAnnotations == null) {
            return Optional.empty();
        }
        return node.visibleAnnotations.stream()
                .filter(el -> el.desc.equals(TransformerUtil.descriptorString(methodAnnotation)))
                .findFirst();
    }

    // Above this many real (non-label) instructions, isTrivialMethod gives up.
    private static final int TRIVIAL_METHOD_MAX_INSTRUCTIONS = 32;

    /**
     * Returns true if the method is short, not synchronized, makes no calls or
     * monitor operations and contains no backward jumps.
     */
    public static boolean isTrivialMethod(MethodNode methodNode) {
        if ((methodNode.access & Opcodes.ACC_SYNCHRONIZED) != 0) {
            return false;
        }

        // Labels are recorded in the order the list is walked, so a jump to a label already in
        // this set targets earlier code.
        final java.util.Set<LabelNode> seenLabels = new java.util.HashSet<>();
        int realInstructions = 0;

        for (AbstractInsnNode abstractInsnNode : methodNode.instructions) {
            if (abstractInsnNode instanceof LabelNode) {
                seenLabels.add((LabelNode) abstractInsnNode);
                continue;
            }
            final int opcode = abstractInsnNode.getOpcode();
            if (opcode == -1) {
                // LineNumberNode / FrameNode / ... - bytecode metadata, not code
                continue;
            }
            // Only real opcodes are counted; the 33rd returns false, so a method of exactly 32 can
            // still pass.
            if (++realInstructions > TRIVIAL_METHOD_MAX_INSTRUCTIONS) {
                return false;
            }
            switch (opcode) {
                // calls and monitor operations disqualify
                case INVOKEVIRTUAL:
                case INVOKESPECIAL:
                case INVOKESTATIC:
                case INVOKEINTERFACE:
                case INVOKEDYNAMIC:
                case MONITORENTER:
                case MONITOREXIT:
                    return false;
                default:
                    break;
            }
            if (abstractInsnNode instanceof JumpInsnNode
                    && seenLabels.contains(((JumpInsnNode) abstractInsnNode).label)) {
                // jump to a label we have already seen -> backward loop
                return false;
            }
            // Any switch target, whether the default or a case, that points back to a seen label
            // counts as a backward jump, just like a plain goto.
            if (abstractInsnNode instanceof TableSwitchInsnNode) {
                final TableSwitchInsnNode switchNode = (TableSwitchInsnNode) abstractInsnNode;
                if (seenLabels.contains(switchNode.dflt) || containsAny(seenLabels, switchNode.labels)) {
                    return false;
                }
            } else if (abstractInsnNode instanceof LookupSwitchInsnNode) {
                final LookupSwitchInsnNode lookupSwitchNode = (LookupSwitchInsnNode) abstractInsnNode;
                if (seenLabels.contains(lookupSwitchNode.dflt) || containsAny(seenLabels, lookupSwitchNode.labels)) {
                    return false;
                }
            }
        }

        return true;
    }

    private static boolean containsAny(java.util.Set<LabelNode> seenLabels, java.util.List<LabelNode> labels) {
        for (LabelNode labelNode : labels) {
            if (seenLabels.contains(labelNode)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMethodAbstract(MethodNode methodNode) {
        return (methodNode.access & ACC_ABSTRACT) != 0;
    }

    public static boolean isMethodNative(MethodNode methodNode) {
        return (methodNode.access & ACC_NATIVE) != 0;
    }

    /**
     * Reads only the header access flags. Under the class file rules interfaces also carry
     * ACC_ABSTRACT, so this is true for them as well.
     */
    public static boolean isClassAbstract(byte[] classBytes) {
        final ClassReader reader = new ClassReader(classBytes);
        final int access = reader.getAccess();
        return (access & ACC_ABSTRACT) != 0;
    }

    public static boolean isClassInterface(byte[] classBytes) {
        final ClassReader reader = new ClassReader(classBytes);
        final int access = reader.getAccess();
        return (access & ACC_INTERFACE) != 0;
    }

    public static boolean isMixinClass(String className) {
        // The mixin plugin and error handler classes are never instrumented.
        if (className.endsWith("FeatherMixinPlugin")) {
            return false;
        }
        if (className.endsWith("MixinErrorHandler")) {
            return false;
        }
        return FeatherScope.isMixinClass(className);
    }

    /**
     * For example, int gives I, int[][] recurses twice to give [[I, and java.util.Map.Entry, whose
     * getName is java.util.Map$Entry, gives Ljava/util/Map$Entry;.
     */
    public static String descriptorString(Class<?> clazz) {
        if (clazz.isPrimitive()) {
            return String.valueOf(TransformerUtil.basicTypeString(clazz));
        } else if (clazz.isArray()) {
            return "[" + descriptorString(clazz.getComponentType());
        } else {
            final String name = clazz.getName().replace('.', '/');
            return new StringBuilder(name.length() + 2).append('L').append(name).append(';').toString();
        }
    }

    // Maps a primitive class to its descriptor character.
    private static char basicTypeString(Class<?> type) {
        if (type == int.class) {
            return 'I';
        } else if (type == long.class) {
            return 'J';
        } else if (type == boolean.class) {
            return 'Z';
        } else if (type == short.class) {
            return 'S';
        } else if (type == byte.class) {
            return 'B';
        } else if (type == char.class) {
            return 'C';
        } else if (type == float.class) {
            return 'F';
        } else if (type == double.class) {
            return 'D';
        } else if (type == void.class) {
            return 'V';
        } else {
            // Reached only for a non-primitive class; descriptorString calls this only after
            // isPrimitive has returned true.
            throw new IllegalArgumentException("not primitive: " + type);
        }
    }

}
