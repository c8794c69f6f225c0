// Stand-in for Minecraft's Minecraft: the client singleton with its level, player, screen, GUI and frame image.
package net.minecraft.client;

import java.io.File;
import java.util.Objects;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;
    private final Window window = new Window(1280, 720, 2);
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public Screen screen;
    private Entity cameraEntity;
    private ServerData currentServer;
    private IntegratedServer singleplayerServer;
    private GuiGraphicsExtractor frame;
    private volatile boolean running = true;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.gui = new Gui(this);
        instance = this;
        // The game bootstraps its registries at start: loading Items (which loads Blocks) registers every block and item.
        Objects.requireNonNull(Items.AIR);
    }

    // The running client; a test that never made one gets one over the working directory.
    public static Minecraft getInstance() {
        if (instance == null) {
            new Minecraft(new File("."));
        }
        return instance;
    }

    public void setScreen(Screen screen) {
        Screen old = this.screen;
        // Passing null just clears the screen, unlike Minecraft, which opens the title screen in
        // place of null while no level is loaded.
        if (old != null) {
            old.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.added();
            screen.init(this.window.getGuiScaledWidth(), this.window.getGuiScaledHeight());
        }
    }

    public Window getWindow() {
        return this.window;
    }

    public Entity getCameraEntity() {
        // This stub fills in a fresh client when none exists yet, unlike Minecraft, whose
        // getInstance just returns the static field.
        return this.cameraEntity != null ? this.cameraEntity : this.player;
    }

    public ItemModelResolver getItemModelResolver() {
        return this.itemModelResolver;
    }

    public ServerData getCurrentServer() {
        return this.currentServer;
    }

    public IntegratedServer getSingleplayerServer() {
        return this.singleplayerServer;
    }

    public void stop() {
        this.running = false;
    }

    public boolean isRunning() {
        return this.running;
    }

    // Host side: puts a level in place with a fresh connection, local player and game mode; returns the player.
    public LocalPlayer joinLevel(ClientLevel level) {
        ClientPacketListener connection = new ClientPacketListener();
        this.level = level;
        this.player = new LocalPlayer(this, level, connection);
        this.gameMode = new MultiPlayerGameMode(this, connection);
        return this.player;
    }

    // Host side: starts a new frame image the size of the window, an opaque backdrop where the world would be;
    // GUI drawing for this frame goes into it.
    public GuiGraphicsExtractor beginFrame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(this.window.getGuiScaledWidth(),
                this.window.getGuiScaledHeight(), this.window.getGuiScale());
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), 0xFF4A5568);
        this.frame = graphics;
        return graphics;
    }

    // Host side: the current frame (what Screenshot.grab writes), or null before the first.
    public GuiGraphicsExtractor frame() {
        return this.frame;
    }

    // Host side: draws the vanilla HUD and the open screen into the current frame.
    public void extractGuiAndScreen(int mouseX, int mouseY, float partialTick) {
        GuiGraphicsExtractor graphics = this.frame != null ? this.frame : beginFrame();
        this.gui.extractRenderState(graphics, partialTick);
        if (this.screen != null) {
            this.screen.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }
}
