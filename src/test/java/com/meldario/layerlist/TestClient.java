/*
 * Points the loader's game directory at the given folder before building the client on that same
 * folder, then joins a new level so that mc.level is ready as soon as this returns.
 */
package com.meldario.layerlist;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/** A fresh stand-in client for a test: its game dir, an empty level and a local player. */
public final class TestClient {
    private TestClient() {}

    public static Minecraft start(Path gameDir) {
        FabricLoader.getInstance().setGameDir(gameDir);
        Minecraft mc = new Minecraft(gameDir.toFile());
        mc.joinLevel(new ClientLevel());
        return mc;
    }
}
