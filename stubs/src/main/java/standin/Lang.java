// The game's language table: English text for translation keys, from every assets/*/lang/en_us.json on the classpath plus vanilla names.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class Lang {
    private static final Pattern VANILLA_NAME =
            Pattern.compile("(?:(?:item|block|entity|effect|enchantment)\\.minecraft|attribute\\.name\\.(?:generic|player))\\.([a-z0-9_]+)");
    private static final Pattern POTION_NAME = Pattern.compile("(item\\.minecraft\\.[a-z_]*potion)\\.effect\\.([a-z0-9_]+)");
    private static Map<String, String> table;

    private Lang() {
    }

    // The English text for a key; a key with no text stays as it is (as in the game).
    public static String translate(String key) {
        String text = table().get(key);
        if (text != null) {
            return text;
        }
        Matcher potion = POTION_NAME.matcher(key);
        if (potion.matches()) {
            // A potion key becomes the base name plus " of " and the title-cased effect, so
            // "item.minecraft.potion.effect.water" gives "Potion of Water" here, whereas the
            // game's own text for that key is "Water Bottle".
            return translate(potion.group(1)) + " of " + titleCase(potion.group(2));
        }
        Matcher vanilla = VANILLA_NAME.matcher(key);
        // Vanilla keys absent from the loaded files get their id title-cased, so
        // "block.minecraft.tnt" gives "Tnt", while the game reads each vanilla name from its
        // bundled en_us.json, where that one is "TNT".
        return vanilla.matches() ? titleCase(vanilla.group(1)) : key;
    }

    // Vanilla names not in any lang file: "diamond_sword" -> "Diamond Sword".
    private static String titleCase(String id) {
        StringBuilder out = new StringBuilder();
        for (String word : id.split("_")) {
            if (!word.isEmpty()) {
                out.append(out.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return out.toString();
    }

    private static synchronized Map<String, String> table() {
        if (table == null) {
            Map<String, String> map = new HashMap<>();
            map.put("attribute.name.generic.movement_speed", "Speed");
            for (Path root : classpathRoots()) {
                loadFrom(root, map);
            }
            table = map;
        }
        return table;
    }

    private static Set<Path> classpathRoots() {
        Set<Path> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                roots.add(Paths.get(entry).toAbsolutePath());
            }
        }
        try {
            Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources("assets");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("file")) {
                    roots.add(Paths.get(url.toURI()).getParent().toAbsolutePath());
                }
            }
        } catch (Exception e) {
            // only the class path entries then
        }
        return roots;
    }

    private static void loadFrom(Path root, Map<String, String> map) {
        try {
            if (Files.isDirectory(root.resolve("assets"))) {
                try (Stream<Path> namespaces = Files.list(root.resolve("assets"))) {
                    for (Path file : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                            read(reader, map);
                        }
                    }
                }
            } else if (Files.isRegularFile(root) && root.toString().endsWith(".jar")) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (JarEntry entry : jar.stream().toList()) {
                        if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                read(new InputStreamReader(in, StandardCharsets.UTF_8), map);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read language files under " + root, e);
        }
    }

    private static void read(Reader reader, Map<String, String> map) {
        for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
            map.put(entry.getKey(), entry.getValue().getAsString());
        }
    }
}
