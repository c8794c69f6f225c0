// Stand-in for MaLiLib's RenderUtils: HUD placement math and rectangle drawing.
package fi.dy.masa.malilib.render;

import fi.dy.masa.malilib.config.HudAlignment;
import fi.dy.masa.malilib.util.GuiUtils;

import net.minecraft.world.entity.player.Player;

public class RenderUtils {
    /** The y of a HUD block of contentHeight for the alignment; top alignments keep yOrig. */
    public static int getHudPosY(int yOrig, int yOffset, int contentHeight, double scale, HudAlignment alignment) {
        int scaledHeight = GuiUtils.getScaledWindowHeight();
        return switch (alignment) {
            case BOTTOM_LEFT, BOTTOM_RIGHT -> (int) ((scaledHeight / scale) - contentHeight - yOffset);
            case CENTER -> (int) ((scaledHeight / scale / 2.0d) - (contentHeight / 2.0d) + yOffset);
            default -> yOrig;
        };
    }

    /** The host shows no status effect icons, so the HUD never moves down for them. */
    public static int getHudOffsetForPotions(HudAlignment alignment, double scale, Player player) {
        return 0;
    }

    public static void drawRect(GuiContext ctx, int x, int y, int width, int height, int color) {
        ctx.fill(x, y, x + width, y + height, color);
    }

    public static void drawOutline(GuiContext ctx, int x, int y, int width, int height, int outlineWidth, int color) {
        // Draws the left and right edges at full height, then the top and bottom edges between
        // them, so the corners are not painted twice.
        drawRect(ctx, x, y, outlineWidth, height, color);
        drawRect(ctx, x + width - outlineWidth, y, outlineWidth, height, color);
        drawRect(ctx, x + outlineWidth, y, width - 2 * outlineWidth, outlineWidth, color);
        drawRect(ctx, x + outlineWidth, y + height - outlineWidth, width - 2 * outlineWidth, outlineWidth, color);
    }
}
