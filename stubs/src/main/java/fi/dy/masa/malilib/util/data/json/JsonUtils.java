// Stand-in for MaLiLib's JsonUtils: gson file read/write and typed getters with defaults.
package fi.dy.masa.malilib.util.data.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

public class JsonUtils {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static boolean hasObject(JsonObject obj, String name) {
        JsonElement el = obj.get(name);
        return el != null && el.isJsonObject();
    }

    private static boolean hasPrimitive(JsonObject obj, String name) {
        JsonElement el = obj.get(name);
        return el != null && el.isJsonPrimitive();
    }

    public static boolean getBooleanOrDefault(JsonObject obj, String name, boolean defaultValue) {
        if (hasPrimitive(obj, name)) {
            try {
                return obj.get(name).getAsBoolean();
            } catch (RuntimeException ignored) {
            }
        }
        return defaultValue;
    }

    public static int getIntegerOrDefault(JsonObject obj, String name, int defaultValue) {
        if (hasPrimitive(obj, name)) {
            try {
                return obj.get(name).getAsInt();
            } catch (RuntimeException ignored) {
            }
        }
        return defaultValue;
    }

    public static String getStringOrDefault(JsonObject obj, String name, String defaultValue) {
        if (hasPrimitive(obj, name)) {
            try {
                return obj.get(name).getAsString();
            } catch (RuntimeException ignored) {
            }
        }
        return defaultValue;
    }

    /** The parsed file, or null when it is missing or not valid JSON. */
    @Nullable
    public static JsonElement parseJsonFile(Path file) {
        if (file == null || !Files.isRegularFile(file)) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static boolean writeJsonToFile(JsonObject root, Path file) {
        try {
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            // Writes straight to the target file; MaLiLib's own version writes a temporary file
            // next to it first and then renames it over the target.
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                writer.write(GSON.toJson(root));
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
