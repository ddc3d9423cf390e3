// Stand-in for the game class net.minecraft.class_1076 (intermediary name), the language manager: a plain stand-in written from
// the client's uses of it; its reload reads the chosen language's translations (below); no game logic.
package net.minecraft;

import java.util.SortedMap;
import java.util.TreeMap;

public class class_1076 {
    // The language chosen (the game's default, en_us, until one is set).
    private String code = "en_us";
    // The languages by code: two of the game's own, en_us and de_de (its resources hold no others here).
    private final SortedMap<String, class_1077> languages = new TreeMap<>(java.util.Map.of("en_us", new class_1077("United States", "English", false),
            "de_de", new class_1077("Deutschland", "Deutsch", false)));
    public SortedMap<String, class_1077> method_4665() { return languages; }
    public void method_4667(String a) { code = a; }
    public String method_4669() { return code; }
    // The resource reload's part: the chosen language's translations are read from the mods' resources, as Fabric's
    // resource loader hands the game the mods' assets (each namespace's lang/CODE.json under assets/ on the class path;
    // the game's own are not here), and texts are translated in them (class_2477).
    public void method_14491(class_3300 resourceManager) {
        ClassLoader loader = class_1076.class.getClassLoader();
        java.util.Map<String, String> translations = new java.util.HashMap<>();
        try {
            java.util.Set<String> namespaces = new java.util.TreeSet<>();
            for (java.net.URL assets : java.util.Collections.list(loader.getResources("assets"))) {
                if (assets.openConnection() instanceof java.net.JarURLConnection jar) {
                    jar.getJarFile().stream().map(entry -> entry.getName().split("/")).filter(path -> path.length > 2 && path[0].equals("assets")).forEach(path -> namespaces.add(path[1]));
                } else {
                    try (java.util.stream.Stream<java.nio.file.Path> folders = java.nio.file.Files.list(java.nio.file.Path.of(assets.toURI()))) {
                        folders.forEach(folder -> namespaces.add(folder.getFileName().toString()));
                    }
                }
            }
            for (String namespace : namespaces) {
                for (java.net.URL file : java.util.Collections.list(loader.getResources("assets/" + namespace + "/lang/" + code + ".json"))) {
                    try (java.io.Reader reader = new java.io.InputStreamReader(file.openStream(), java.nio.charset.StandardCharsets.UTF_8)) {
                        com.google.gson.JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(entry -> translations.putIfAbsent(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            }
        } catch (java.io.IOException | java.net.URISyntaxException e) {
            throw new java.io.UncheckedIOException(new java.io.IOException("reading the languages of the resources", e));
        }
        class_2477.use(new class_2477(translations));
    }
}
