/*
 * Saves and restores zone state in one JSON file in the Fabric config directory, keyed inside a
 * "worlds" object by a string naming the server or singleplayer world plus the current dimension.
 * With an empty key, which scopeKey returns when no world is loaded, save does nothing and load
 * only resets the state.
 */
package com.meldario.layerlist.zonefocus.zone;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.dy.masa.malilib.util.data.json.JsonUtils;

import java.io.File;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

/**
 * Persists {@link ZoneState} per world and dimension to a single JSON file in the
 * Fabric config directory. The whole file is rewritten on each save.
 */
@Environment(EnvType.CLIENT)
public final class ZoneStore
{
    private static final String FILE_NAME = "zonefocus_zones.json";

    private ZoneStore() { }

    /** Key for the currently connected world + dimension; used to namespace stored zones. */
    public static String scopeKey(Minecraft mc)
    {
        // With no level loaded there is no scope, and callers treat the empty result as "don't
        // persist".
        if (mc.level == null)
        {
            return "";
        }

        // A remote server wins over an integrated one; singleplayer worlds get an "sp:" prefix so
        // they can't share a key with a server address.
        String server = mc.getCurrentServer() != null
                ? mc.getCurrentServer().ip
                : (mc.getSingleplayerServer() != null
                        ? "sp:" + mc.getSingleplayerServer().getWorldData().getLevelName()
                        : "local");

        // The dimension is appended, so each dimension of one world keeps its own zone, e.g.
        // "sp:<level name>|<dimension id>".
        return server + "|" + mc.level.dimension().identifier();
    }

    public static void load(ZoneState state, String scopeKey)
    {
        // Reset comes first, so a missing file or missing key leaves the state empty, not holding
        // the previous world's zone.
        state.reset();

        if (scopeKey.isEmpty())
        {
            return;
        }

        JsonObject root = readRoot();
        if (root != null && JsonUtils.hasObject(root, "worlds"))
        {
            JsonObject worlds = root.getAsJsonObject("worlds");
            if (JsonUtils.hasObject(worlds, scopeKey))
            {
                state.fromJson(worlds.getAsJsonObject(scopeKey));
            }
        }
    }

    public static void save(ZoneState state, String scopeKey)
    {
        if (scopeKey.isEmpty())
        {
            return;
        }

        // The file is re-read before writing so entries for other worlds and dimensions survive
        // the rewrite.
        JsonObject root = readRoot();
        if (root == null)
        {
            root = new JsonObject();
        }

        JsonObject worlds = JsonUtils.hasObject(root, "worlds") ? root.getAsJsonObject("worlds") : new JsonObject();

        // A cleared zone deletes its entry instead of storing an empty one.
        if (state.kind == ZoneState.Kind.NONE)
        {
            worlds.remove(scopeKey);
        }
        else
        {
            worlds.add(scopeKey, state.toJson());
        }

        root.add("worlds", worlds);

        File dir = FabricLoader.getInstance().getConfigDir().toFile();
        // Since && binds tighter than ||, mkdirs runs only when no directory exists; if it fails,
        // the save is silently skipped.
        if (dir.exists() && dir.isDirectory() || dir.mkdirs())
        {
            JsonUtils.writeJsonToFile(root, new File(dir, FILE_NAME).toPath());
        }
    }

    /** Returns the stored root object, or null if the file is missing, unreadable or not a JSON object. */
    private static JsonObject readRoot()
    {
        File file = new File(FabricLoader.getInstance().getConfigDir().toFile(), FILE_NAME);

        if (file.exists() && file.isFile() && file.canRead())
        {
            JsonElement element = JsonUtils.parseJsonFile(file.toPath());

            if (element != null && element.isJsonObject())
            {
                return element.getAsJsonObject();
            }
        }

        return null;
    }
}
