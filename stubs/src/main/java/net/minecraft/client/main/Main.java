// Stand-in launcher for the Minecraft client with Fabric: does the host's part and no more. It reads fabric.mod.json
// from the class path and runs each `client` entrypoint, sets up the client over the working directory (a flat level
// and a local player), then ticks and draws frames until Minecraft.stop() or the tick limit, and fires client-stopping.
// Without a display or input it stops by itself: after LL_TICKS ticks (default 300, 20 per second).
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fi.dy.masa.litematica.render.infohud.InfoHud;
import fi.dy.masa.malilib.config.ConfigManager;
import fi.dy.masa.malilib.event.RenderEventHandler;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Main {
    public static final int DEFAULT_TICKS = 300;
    // The flat level: chunks -RADIUS..RADIUS-1 on both axes, bedrock, two dirt and a grass layer; the player on top.
    public static final int RADIUS = 2;
    public static final int GROUND_Y = -61;
    private static final long TICK_NANOS = 50_000_000L;
    private static final float PARTIAL_TICK = 1.0F;
    private static final ProfilerFiller PROFILER = new ProfilerFiller() {};

    /**
     * The args are ignored: the real client's Main parses options such as --gameDir, while here
     * the game directory is always the working directory.
     */
    public static void main(String[] args) throws InterruptedException {
        Minecraft mc = start(Paths.get(""));
        String limit = System.getenv("LL_TICKS");
        int ticks = run(mc, limit != null ? Integer.parseInt(limit.trim()) : DEFAULT_TICKS);
        stop(mc);
        System.out.println("[launcher] stopped after " + ticks + " ticks");
    }

    // The client's start in gameDir: mods initialised, resources loaded, the flat level joined.
    public static Minecraft start(Path gameDir) {
        Path dir = gameDir.toAbsolutePath().normalize();
        FabricLoader.getInstance().setGameDir(dir);
        FabricLoader.getInstance().getConfigDir();
        System.out.println("[launcher] game dir " + dir);
        Minecraft mc = new Minecraft(dir.toFile());
        initMods();
        ResourceLoader.get(PackType.CLIENT_RESOURCES).reload(new PreparableReloadListener.SharedState());
        joinFlatLevel(mc);
        return mc;
    }

    // Reads every fabric.mod.json on the class path, loads the mod ids, then runs the client entrypoints in order.
    private static void initMods() {
        List<String> ids = new ArrayList<>();
        List<String> entrypoints = new ArrayList<>();
        try {
            for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    String id = mod.get("id").getAsString();
                    ids.add(id);
                    FabricLoader.getInstance().addLoadedMod(id);
                    JsonObject points = mod.getAsJsonObject("entrypoints");
                    if (points != null && points.has("client")) {
                        for (JsonElement point : points.getAsJsonArray("client")) {
                            // Only `client` entrypoints run here, while Fabric Loader also runs
                            // every `main` entrypoint before them. An object entry is reduced to
                            // its `value`, so any `adapter` it names is not used.
                            entrypoints.add(point.isJsonObject() ? point.getAsJsonObject().get("value").getAsString()
                                    : point.getAsString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String name : entrypoints) {
            try {
                ClientModInitializer init = (ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance();
                init.onInitializeClient();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create client entrypoint " + name, e);
            }
            System.out.println("[launcher] client entrypoint ran: " + name);
        }
        System.out.println("[launcher] mods initialised: " + String.join(", ", ids));
    }

    // Joins a flat client level with the local player standing on the grass, and loads its chunks.
    private static void joinFlatLevel(Minecraft mc) {
        ClientLevel level = new ClientLevel();
        Block[] layers = {Blocks.BEDROCK, Blocks.DIRT, Blocks.DIRT, Blocks.GRASS_BLOCK};
        int min = -RADIUS * 16;
        int max = RADIUS * 16;
        for (int x = min; x < max; x++) {
            for (int z = min; z < max; z++) {
                for (int i = 0; i < layers.length; i++) {
                    level.setBlock(new BlockPos(x, GROUND_Y - layers.length + 1 + i, z), layers[i].defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
        mc.joinLevel(level);
        mc.player.setPos(0.5, GROUND_Y + 1, 0.5);
        mc.player.setOnGround(true);
        for (int cx = -RADIUS; cx < RADIUS; cx++) {
            for (int cz = -RADIUS; cz < RADIUS; cz++) {
                ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(level, level.getChunk(cx, cz));
            }
        }
    }

    // Ticks and frames at 20 per second until Minecraft.stop() or maxTicks; returns the ticks run.
    public static int run(Minecraft mc, int maxTicks) throws InterruptedException {
        int ticks = 0;
        long next = System.nanoTime();
        // Exactly one frame is drawn per tick here, while the real client draws frames up to its
        // frame limit and runs ticks from a 20-per-second timer. If a pass runs late, `next` stays
        // in the past and the following passes skip the sleep until the loop catches up.
        while (mc.isRunning() && ticks < maxTicks) {
            tick(mc);
            ticks++;
            frame(mc);
            next += TICK_NANOS;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            }
        }
        return ticks;
    }

    // One client tick: the open screen, the player, then Fabric's end-of-tick event.
    public static void tick(Minecraft mc) {
        if (mc.screen != null) {
            mc.screen.tick();
        }
        if (mc.player != null) {
            mc.player.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
    }

    // One frame: the level's gizmos (recorded afresh), then the in-game HUD (Litematica's info HUD, MaLiLib's overlay
    // hook, the vanilla HUD) and the open screen, with the mouse at the window's centre.
    public static GuiGraphicsExtractor frame(Minecraft mc) {
        if (mc.level != null) {
            Gizmos.clear();
            LevelRenderEvents.BEFORE_GIZMOS.invoker().beforeGizmos(new LevelRenderContext() {});
        }
        GuiGraphicsExtractor graphics = mc.beginFrame();
        if (mc.player != null) {
            InfoHud.getInstance().renderHud(graphics);
            RenderEventHandler.getInstance().onRenderGameOverlayPost(graphics, PARTIAL_TICK, PROFILER);
        }
        mc.extractGuiAndScreen(graphics.guiWidth() / 2, graphics.guiHeight() / 2, PARTIAL_TICK);
        return graphics;
    }

    // The client's stop: the loop has ended; Fabric's client-stopping, then MaLiLib saves every mod's configs.
    public static void stop(Minecraft mc) {
        mc.stop();
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(mc);
        ConfigManager.getInstance().saveAllConfigs();
    }
}
