// Stand-in for Minecraft's Screenshot: writes the current frame image as a PNG under <gameDir>/screenshots/.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class Screenshot {
    private Screenshot() {}

    public static void grab(Minecraft minecraft, boolean announce) {
        GuiGraphicsExtractor frame = minecraft.frame();
        if (frame == null) {
            frame = minecraft.beginFrame(); // nothing drawn yet: an empty frame
        }
        File dir = new File(minecraft.gameDirectory, "screenshots");
        dir.mkdirs();
        String stem = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
        File file = new File(dir, stem + ".png");
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, stem + "_" + i + ".png");
        }
        try {
            // The write runs on the calling thread and a failure is thrown, unlike Minecraft,
            // which saves on a background thread and reports a failure in chat.
            ImageIO.write(frame.image(), "png", file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (announce) {
            minecraft.gui.getChat().addMessage(Component.literal("Saved screenshot as " + file.getName()));
        }
    }
}
