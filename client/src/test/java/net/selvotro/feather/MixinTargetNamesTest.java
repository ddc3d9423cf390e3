package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Under the loader the game's classes and members carry intermediary names and the build makes no refmap, so every
 * target that a mixin of a required config names in the game's obfuscated classes must be written with those names:
 * the mixins' target classes, the methods they inject into, the members their {@code @At}, accessors, invokers and
 * shadows name, and the game's types in the descriptors. Targets marked {@code remap = false} are left alone.
 */
class MixinTargetNamesTest {

    /** The game's classes that stay under their own names under the loader. */
    private static final Pattern KEPT = Pattern.compile("net/minecraft/(client/main/Main|server/MinecraftServer)(\\$.*)?");
    private static final Pattern INTERMEDIARY_CLASS = Pattern.compile("net/minecraft/class_\\d+(\\$(class_)?\\d+)*");
    private static final Pattern INTERMEDIARY_MEMBER = Pattern.compile("(method|field|comp)_\\d+|<init>|<clinit>|\\*|values|valueOf");
    /**
     * Members of the game's obfuscated classes that keep their names under the loader, as 001's mixins name them: those
     * of readable supertypes (the blaze3d CommandEncoder's, AutoCloseable's and GpuTextureView's close) and class_7833's rotationDegrees.
     */
    private static final Set<String> KEPT_MEMBERS = Set.of("net/minecraft/class_10860.clearDepthTexture",
            "net/minecraft/class_10860.writeToBuffer", "net/minecraft/class_1041.close", "net/minecraft/class_11391.close",
            "net/minecraft/class_7833.rotationDegrees");
    private static final Pattern CLASS_IN_DESCRIPTOR = Pattern.compile("L([^;(]+);");
    private static final Pattern ACCESSOR_NAME = Pattern.compile("^(get|set|is|invoke|call)([A-Z].*)$");

    @Test
    void theRequiredConfigsNameTheGamesMembersByTheirIntermediaryNames() throws Exception {
        StringBuilder readable = new StringBuilder();
        for (JsonElement name : readJson("/fabric.mod.json").getAsJsonArray("mixins")) {
            JsonObject config = readJson("/" + name.getAsString());
            if (!config.has("required") || !config.get("required").getAsBoolean()) {
                continue;
            }
            for (String side : new String[] {"mixins", "client", "server"}) {
                if (config.has(side)) {
                    for (JsonElement entry : config.getAsJsonArray(side)) {
                        String mixin = (config.get("package").getAsString() + "." + entry.getAsString()).replace('.', '/');
                        List<String> found = check(read(mixin));
                        if (!found.isEmpty()) {
                            readable.append(mixin).append(": ").append(found).append('\n');
                        }
                    }
                }
            }
        }
        assertEquals("", readable.toString());
    }

    private static List<String> check(ClassNode mixin) {
        List<String> found = new ArrayList<>();
        AnnotationNode mixinAnnotation = annotation(mixin.invisibleAnnotations, "Lorg/spongepowered/asm/mixin/Mixin;");
        boolean remap = (Boolean) value(mixinAnnotation, "remap", Boolean.TRUE);
        List<String> owners = new ArrayList<>();
        for (Object type : (List<?>) value(mixinAnnotation, "value", List.of())) {
            owners.add(((Type) type).getInternalName());
        }
        for (Object target : (List<?>) value(mixinAnnotation, "targets", List.of())) {
            owners.add(((String) target).replace('.', '/'));
        }
        for (String owner : owners) {
            checkClass(owner, found);
        }
        if (!remap) {
            return found;
        }
        for (FieldNode field : mixin.fields) {
            checkMember(owners, shadowName(field.name, field.invisibleAnnotations), field.desc, found);
        }
        for (MethodNode method : mixin.methods) {
            checkMember(owners, shadowName(method.name, method.invisibleAnnotations), method.desc, found);
            for (AnnotationNode injector : all(method)) {
                if (!(Boolean) value(injector, "remap", Boolean.TRUE)) {
                    continue;
                }
                if (injector.desc.equals("Lorg/spongepowered/asm/mixin/gen/Accessor;")
                        || injector.desc.equals("Lorg/spongepowered/asm/mixin/gen/Invoker;")) {
                    String name = (String) value(injector, "value", "");
                    Matcher inferred = ACCESSOR_NAME.matcher(method.name);
                    if (name.isEmpty() && inferred.matches()) {
                        name = Character.toLowerCase(inferred.group(2).charAt(0)) + inferred.group(2).substring(1);
                    }
                    checkMember(owners, name.isEmpty() ? method.name : name, "", found);
                    continue;
                }
                for (Object target : (List<?>) value(injector, "method", List.of())) {
                    String reference = (String) target;
                    if (reference.startsWith("L") && reference.contains(";")) {
                        checkReference(reference, found);
                    } else {
                        int paren = reference.indexOf('(');
                        checkMember(owners, paren < 0 ? reference : reference.substring(0, paren),
                                paren < 0 ? "" : reference.substring(paren), found);
                    }
                }
                List<Object> ats = new ArrayList<>();
                Object at = value(injector, "at", List.of());
                if (at instanceof List<?> list) {
                    ats.addAll(list);
                } else {
                    ats.add(at);
                }
                for (Object slice : (List<?>) value(injector, "slice", List.of())) {
                    ats.add(value((AnnotationNode) slice, "from", null));
                    ats.add(value((AnnotationNode) slice, "to", null));
                }
                for (Object each : ats) {
                    if (each instanceof AnnotationNode node && (Boolean) value(node, "remap", Boolean.TRUE)) {
                        String target = (String) value(node, "target", "");
                        if (!target.isEmpty()) {
                            checkReference(target, found);
                        }
                    }
                }
            }
        }
        return found;
    }

    /** A shadow's or an overwrite's name in the target class; any other member of the mixin names nothing there. */
    private static String shadowName(String name, List<AnnotationNode> annotations) {
        AnnotationNode shadow = annotation(annotations, "Lorg/spongepowered/asm/mixin/Shadow;");
        if (shadow != null) {
            String prefix = (String) value(shadow, "prefix", "shadow$");
            return (Boolean) value(shadow, "remap", Boolean.TRUE) ? (name.startsWith(prefix) ? name.substring(prefix.length()) : name) : null;
        }
        AnnotationNode overwrite = annotation(annotations, "Lorg/spongepowered/asm/mixin/Overwrite;");
        return overwrite != null && (Boolean) value(overwrite, "remap", Boolean.TRUE) ? name : null;
    }

    /** {@code Lowner;name(desc)}, {@code Lowner;name:desc}, or a NEW target: a class name or a constructor's descriptor. */
    private static void checkReference(String reference, List<String> found) {
        if (reference.startsWith("(")) {
            checkMember(List.of(), "", reference, found);
            return;
        }
        int semicolon = reference.indexOf(';');
        if (!reference.startsWith("L") || semicolon < 0) {
            checkClass(reference.replace('.', '/'), found);
            return;
        }
        String owner = reference.substring(1, semicolon);
        checkClass(owner, found);
        String rest = reference.substring(semicolon + 1);
        int end = rest.indexOf('(') >= 0 ? rest.indexOf('(') : rest.indexOf(':') >= 0 ? rest.indexOf(':') : rest.length();
        checkMember(List.of(owner), rest.substring(0, end), rest.substring(end), found);
    }

    private static void checkMember(List<String> owners, String name, String descriptor, List<String> found) {
        if (name == null) {
            return;
        }
        String bare = name.endsWith("*") ? name.substring(0, name.length() - 1) : name;
        for (String owner : owners) {
            if (owner.startsWith("net/minecraft/") && !KEPT.matcher(owner).matches() && !bare.isEmpty()
                    && !INTERMEDIARY_MEMBER.matcher(bare).matches() && !KEPT_MEMBERS.contains(owner + "." + bare)) {
                found.add(name + descriptor);
            }
        }
        Matcher types = CLASS_IN_DESCRIPTOR.matcher(descriptor);
        while (types.find()) {
            checkClass(types.group(1), found);
        }
    }

    private static void checkClass(String name, List<String> found) {
        if (name.startsWith("net/minecraft/") && !INTERMEDIARY_CLASS.matcher(name).matches() && !KEPT.matcher(name).matches()) {
            found.add(name);
        } else if (name.startsWith("com/mojang/blaze3d/") && !name.matches(".*\\$(class_)?\\d+") && MixinTargetNamesTest.class.getResource("/" + name + ".class") == null) {
            // the game keeps blaze3d's classes readable, but not all of them (its PoseStack is class_4587)
            found.add(name);
        }
    }

    private static List<AnnotationNode> all(MethodNode method) {
        List<AnnotationNode> all = new ArrayList<>();
        if (method.visibleAnnotations != null) {
            all.addAll(method.visibleAnnotations);
        }
        if (method.invisibleAnnotations != null) {
            all.addAll(method.invisibleAnnotations);
        }
        return all;
    }

    private static AnnotationNode annotation(List<AnnotationNode> annotations, String desc) {
        if (annotations != null) {
            for (AnnotationNode annotation : annotations) {
                if (annotation.desc.equals(desc)) {
                    return annotation;
                }
            }
        }
        return null;
    }

    private static Object value(AnnotationNode annotation, String name, Object otherwise) {
        if (annotation != null && annotation.values != null) {
            for (int i = 0; i < annotation.values.size(); i += 2) {
                if (annotation.values.get(i).equals(name)) {
                    return annotation.values.get(i + 1);
                }
            }
        }
        return otherwise;
    }

    private static ClassNode read(String internalName) throws Exception {
        try (InputStream in = MixinTargetNamesTest.class.getResourceAsStream("/" + internalName + ".class")) {
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            return node;
        }
    }

    private static JsonObject readJson(String path) throws Exception {
        try (var reader = new InputStreamReader(MixinTargetNamesTest.class.getResourceAsStream(path), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
