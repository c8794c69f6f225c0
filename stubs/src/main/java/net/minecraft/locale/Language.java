// Stand-in for Minecraft's Language: en_us strings loaded from every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Language {
    private static volatile Language instance;

    private final Map<String, String> strings;

    private Language(Map<String, String> strings) {
        this.strings = strings;
    }

    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    instance = new Language(loadAll());
                }
                l = instance;
            }
        }
        return l;
    }

    public String getOrDefault(String key) {
        return this.getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return this.strings.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return this.strings.containsKey(key);
    }

    // Substitutes %s, %d and %N$s (1-based) with the arguments; %% gives a percent sign.
    public static String format(String pattern, Object... args) {
        StringBuilder sb = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                sb.append(c);
                i++;
                continue;
            }
            char n = pattern.charAt(i + 1);
            if (n == '%') {
                sb.append('%');
                i += 2;
                continue;
            }
            if (n == 's' || n == 'd') {
                sb.append(argString(args, next++));
                i += 2;
                continue;
            }
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) {
                j++;
            }
            if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$'
                    && (pattern.charAt(j + 1) == 's' || pattern.charAt(j + 1) == 'd')) {
                int index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                sb.append(argString(args, index));
                i = j + 2;
                continue;
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    private static String argString(Object[] args, int index) {
        if (args == null || index < 0 || index >= args.length) {
            return "";
        }
        Object arg = args[index];
        if (arg instanceof net.minecraft.network.chat.Component component) {
            return component.getString();
        }
        return String.valueOf(arg);
    }

    /**
     * Unlike the game's default language, which reads only the minecraft en_us file, this gathers
     * the en_us.json of every namespace from class path folders and jars. When a key appears
     * twice, the file read later wins, and any root or file that fails to read is skipped
     * silently.
     */
    private static Map<String, String> loadAll() {
        Map<String, String> out = new HashMap<>();
        Set<String> seen = new LinkedHashSet<>();
        List<String> entries = new ArrayList<>();
        for (String part : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!part.isEmpty()) {
                entries.add(part);
            }
        }
        try {
            ClassLoader loader = Language.class.getClassLoader();
            Enumeration<URL> urls = loader.getResources("assets");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    entries.add(Paths.get(url.toURI()).getParent().toString());
                } else if ("jar".equals(url.getProtocol())) {
                    entries.add(((JarURLConnection) url.openConnection()).getJarFileURL().getPath());
                }
            }
        } catch (IOException | URISyntaxException | RuntimeException ignored) {
        }
        for (String entry : entries) {
            Path root = Paths.get(entry).toAbsolutePath().normalize();
            if (!seen.add(root.toString())) {
                continue;
            }
            try {
                if (Files.isDirectory(root)) {
                    Path assets = root.resolve("assets");
                    if (!Files.isDirectory(assets)) {
                        continue;
                    }
                    try (Stream<Path> namespaces = Files.list(assets)) {
                        for (Path ns : namespaces.sorted().toList()) {
                            Path lang = ns.resolve("lang").resolve("en_us.json");
                            if (Files.isRegularFile(lang)) {
                                try (InputStream in = Files.newInputStream(lang)) {
                                    read(in, out);
                                }
                            }
                        }
                    }
                } else if (Files.isRegularFile(root) && root.toString().endsWith(".jar")) {
                    try (JarFile jar = new JarFile(root.toFile())) {
                        Enumeration<JarEntry> jarEntries = jar.entries();
                        while (jarEntries.hasMoreElements()) {
                            JarEntry e = jarEntries.nextElement();
                            String name = e.getName();
                            if (name.startsWith("assets/") && name.endsWith("/lang/en_us.json")
                                    && name.split("/").length == 4) {
                                try (InputStream in = jar.getInputStream(e)) {
                                    read(in, out);
                                }
                            }
                        }
                    }
                }
            } catch (IOException | RuntimeException ignored) {
            }
        }
        return out;
    }

    private static void read(InputStream in, Map<String, String> out) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (!root.isJsonObject()) {
                return;
            }
            JsonObject obj = root.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    // Values are stored as written, while the game's loader also rewrites format
                    // specifiers such as %d to %s as it reads them.
                    out.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
    }
}
