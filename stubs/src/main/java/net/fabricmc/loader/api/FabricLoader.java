// Stand-in for Fabric Loader's FabricLoader: game/config dirs and loaded mod ids.
// The host setters (setGameDir, addLoadedMod, removeLoadedMod) are for the launcher and tests.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

public final class FabricLoader {
    // The host and its stand-in libraries are always present.
    private static final String[] HOST_MODS = {"minecraft", "java", "fabricloader", "fabric-api", "malilib", "litematica"};
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir;
    private Set<String> loadedMods;

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public synchronized Path getGameDir() {
        if (this.gameDir == null) {
            this.gameDir = Paths.get("").toAbsolutePath();
        }
        return this.gameDir;
    }

    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    public synchronized boolean isModLoaded(String id) {
        return mods().contains(id);
    }

    public synchronized void setGameDir(Path dir) {
        this.gameDir = dir.toAbsolutePath();
    }

    public synchronized void addLoadedMod(String id) {
        mods().add(id);
    }

    public synchronized void removeLoadedMod(String id) {
        mods().remove(id);
    }

    // Default: the host ids plus the id of every fabric.mod.json on the class path.
    private Set<String> mods() {
        if (this.loadedMods == null) {
            Set<String> ids = new LinkedHashSet<>(Set.of(HOST_MODS));
            try {
                Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
                while (files.hasMoreElements()) {
                    try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        // Only each file's own id counts; Fabric Loader also treats the ids under
                        // provides and mods nested in jars as loaded.
                        JsonElement id = JsonParser.parseReader(reader).getAsJsonObject().get("id");
                        if (id != null) {
                            ids.add(id.getAsString());
                        }
                    } catch (RuntimeException ignored) {
                        // An unreadable mod file adds no id.
                    }
                }
            } catch (IOException ignored) {
                // No class path resources: host ids only.
            }
            this.loadedMods = ids;
        }
        return this.loadedMods;
    }
}
