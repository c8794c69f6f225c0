package com.meldario.layerlist.hud;

import com.meldario.layerlist.api.CountScope;
import com.meldario.layerlist.api.LayerListApi;
import com.meldario.layerlist.config.LayerListConfigs;
import com.meldario.layerlist.core.DataItems;
import com.meldario.layerlist.core.LayerCountManager;
import com.meldario.layerlist.gui.GuiHudPosition;
import com.meldario.layerlist.input.InputHandler;
import com.meldario.layerlist.shaded.ui.Strings;
import com.meldario.layerlist.storage.StorageSearch;
import com.meldario.layerlist.ui.Draw;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.materials.MaterialListEntry;
import fi.dy.masa.litematica.render.infohud.IInfoHudRenderer;
import fi.dy.masa.litematica.render.infohud.RenderPhase;
import fi.dy.masa.malilib.config.HudAlignment;
import fi.dy.masa.malilib.hotkeys.IKeybind;
import fi.dy.masa.malilib.render.GuiContext;
import fi.dy.masa.malilib.render.RenderUtils;
import fi.dy.masa.malilib.util.GuiUtils;
import fi.dy.masa.malilib.util.StringUtils;
import fi.dy.masa.malilib.util.position.LayerRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Renders the layer-scoped missing-materials summary panel: a header, an optional progress bar,
 * one row per material (item icon, name and count) and optional footer lines.
 */
@Environment(EnvType.CLIENT)
public class LayerHudRenderer implements IInfoHudRenderer
{
    private static final LayerHudRenderer INSTANCE = new LayerHudRenderer();

    private static final int COLOR_BG        = 0xE61B1B1F; // panel background
    private static final int COLOR_BORDER    = 0x29FFFFFF;
    private static final int COLOR_TITLE     = 0xFFFFFFFF;
    private static final int COLOR_LABEL     = 0xFF7AA8F5; // heading / accent
    private static final int COLOR_TEXT      = 0xFFFFFFFF;
    private static final int COLOR_MUTED     = 0x99FFFFFF;
    private static final int COLOR_OK        = 0xFF4ADE80; // enough to build
    private static final int COLOR_PARTIAL   = 0xFFFACC15; // some, but not enough
    private static final int COLOR_BAD       = 0xFFF87171; // none available
    public static int okColor()      { return COLOR_OK; }
    public static int partialColor() { return COLOR_PARTIAL; }
    public static int badColor()     { return COLOR_BAD; }
    private static final int COLOR_BAR_BG    = 0x40000000;
    private static final int COLOR_BAR_FILL  = 0xFF4ADE80;
    private static final int PADDING = 4;
    private static final int LINE_HEIGHT = 16; // item-row height
    private static final int TITLE_HEIGHT = 12;
    private static final int MIN_WIDTH = 130;
    private static final float GHOST_ALPHA = 0.3F;
    /** Content opacity multiplier; 1 normally, dimmed while the position editor is open (set per draw). */
    private static float alphaFactor = 1F;

    // Short display names for the page-keys hint, as (token, replacement) pairs applied in order.
    private static final String[] KEY_NAME_REPLACEMENTS = {
        "PAGE_UP", "PgUp", "PAGE_DOWN", "PgDn", "PRINT_SCREEN", "PrtSc",
        "SCROLL_LOCK", "ScrLk", "CAPS_LOCK", "Caps", "NUM_LOCK", "NumLk",
        "LEFT_CONTROL", "Ctrl", "RIGHT_CONTROL", "RCtrl",
        "LEFT_SHIFT", "Shift", "RIGHT_SHIFT", "RShift",
        "LEFT_ALT", "Alt", "RIGHT_ALT", "RAlt",
        "LEFT_SUPER", "Super", "RIGHT_SUPER", "RSuper",
        "LEFT_BRACKET", "[", "RIGHT_BRACKET", "]",
        "BUTTON_", "Mouse", "KP_", "Num", "BACKSPACE", "Bksp", "ESCAPE", "Esc",
        "UP", "Up", "DOWN", "Down", "LEFT", "Left", "RIGHT", "Right",
    };

    private static final int TEXT_HEIGHT = 9;    // vanilla font glyph height
    private static final int BAR_HEIGHT = 4;     // thin, uniform progress-bar height
    private static final int BAR_TEXT_GAP = 2;   // tight gap between bar and "built" caption
    /**
     * 15 = BAR_HEIGHT 4 + BAR_TEXT_GAP 2 + TEXT_HEIGHT 9, which is the bar plus its caption.
     */
    private static final int PROGRESS_BLOCK = 15; // bar plus caption
    private static final int HEADER_GAP = 3;     // panel's own gap between the header block and item rows
    private static final int DONE_HEIGHT = 12;   // final "N/N placed" line
    private static final int FOOTER_LINE = 11;   // height of each footer text line (page / warning)

    private static final class Row
    {
        final MaterialListEntry entry;
        final String count;
        final int countColor;
        final String shortfall; // "short N" when some are lacking and the option is on; null otherwise

        Row(final MaterialListEntry entry, final String count, final int countColor, final String shortfall)
        {
            this.entry = entry;
            this.count = count;
            this.countColor = countColor;
            this.shortfall = shortfall;
        }
    }

    /**
     * This is built fresh on every draw from the manager and configs, and read only by
     * drawContents. Width and height are content units before scaling.
     */
    private static final class Layout
    {
        final int width;
        final int height; // includes the trailing PADDING
        final String title;
        final String layerLabel;
        final boolean showProgress;
        final String progressText;
        final long placed;
        final long total;
        final String doneText;   // replaces the item list when no rows are shown; null otherwise
        final boolean doneOk;    // completion message styled as success (green) vs empty/no-data (grey)
        final String pageText;     // null when only one page
        final String skippedText;  // warning, null unless unverified chunks exist
        final String cachedText;   // informational, null unless cached chunks exist
        final String pinnedText;   // informational, null unless showing a pin keep
        final List<String> addonLines; // footer lines from the active CountScope (empty normally)
        final List<Row> rows;    // empty when done/empty

        Layout(final int width, final int height, final String title, final String layerLabel,
               final boolean showProgress, final String progressText, final long placed, final long total,
               final String doneText, final boolean doneOk, final String pageText,
               final String skippedText, final String cachedText, final String pinnedText,
               final List<String> addonLines, final List<Row> rows)
        {
            this.width = width;
            this.height = height;
            this.title = title;
            this.layerLabel = layerLabel;
            this.showProgress = showProgress;
            this.progressText = progressText;
            this.placed = placed;
            this.total = total;
            this.doneText = doneText;
            this.doneOk = doneOk;
            this.pageText = pageText;
            this.skippedText = skippedText;
            this.cachedText = cachedText;
            this.pinnedText = pinnedText;
            this.addonLines = addonLines;
            this.rows = rows;
        }
    }

    public static LayerHudRenderer getInstance()
    {
        return INSTANCE;
    }

    // No text lines; the panel is drawn in render().
    @Override
    public boolean getShouldRenderText(final RenderPhase phase)
    {
        return false;
    }

    @Override
    public List<String> getText(final RenderPhase phase)
    {
        return Collections.emptyList();
    }

    @Override
    public boolean getShouldRenderCustom()
    {
        // Custom rendering requires both the HUD toggle and counted data. Otherwise nothing is
        // drawn and no layout is built.
        return LayerCountManager.getInstance().isHudEnabled() &&
               LayerCountManager.getInstance().hasData();
    }

    @Override
    public boolean shouldRenderInGuis()
    {
        // The panel also shows over screens while container scrolling is active, even with the GUI
        // option off.
        return Configs.Generic.RENDER_MATERIALS_IN_GUI.getBooleanValue() ||
               InputHandler.isContainerScrollActive();
    }

    @Override
    public int render(final GuiGraphicsExtractor drawContext, final int xOffset, final int yOffset, final HudAlignment alignment)
    {
        final Minecraft mc = Minecraft.getInstance();
        final GuiContext ctx = GuiContext.fromGuiGraphics(drawContext);
        final Font font = mc.font;

        final double scale = getScale();
        // A zero or negative scale draws nothing and reserves no space.
        if (scale <= 0F) return 0;

        final Layout layout = buildLayout(font);
        // Fade the panel while the position editor is open so the world stays visible behind it.
        alphaFactor = GuiUtils.getCurrentScreen() instanceof GuiHudPosition ? GHOST_ALPHA : 1F;

        // Drag-positioned: anchor the panel's top-left at the stored absolute screen coords.
        if (LayerListConfigs.HUD_CUSTOM_POSITION.getBooleanValue())
        {
            // The panel is clamped with its scaled pixel size because the stored position is in
            // screen pixels, not content units.
            final int px = clampScreenX(LayerListConfigs.HUD_POS_X,
                (int) Math.ceil(layout.width * scale));
            final int py = clampScreenY(LayerListConfigs.HUD_POS_Y,
                (int) Math.ceil(layout.height * scale));
            drawPanel(ctx, font, layout, px, py, scale);
            // Zero is returned because a freely positioned panel does not occupy the stacked HUD
            // column, so later elements are not pushed down.
            return 0;
        }

        int posX = xOffset + PADDING / 2;
        int posY = yOffset + PADDING / 2;

        switch (alignment)
        {
            case TOP_RIGHT:
            case BOTTOM_RIGHT:
                // Right alignment is computed in content space: the window width is divided by
                // scale, because drawScaled multiplies posX by scale again.
                posX = (int)((GuiUtils.getScaledWindowWidth() / scale) - layout.width - xOffset - PADDING / 2.0);
                break;
            case CENTER:
                posX = (int)((GuiUtils.getScaledWindowWidth() / scale) / 2.0 - layout.width / 2.0 - xOffset);
                break;
            default:
                break;
        }

        // Y offset in scaled content space.
        final int yOff = scale != 1 ? (int)(yOffset / scale) : yOffset;
        posY = RenderUtils.getHudPosY(posY, yOff, layout.height, scale, alignment);

        posY += RenderUtils.getHudOffsetForPotions(alignment, scale, mc.player);

        drawScaled(ctx, font, layout, posX, posY, scale);

        // Screen height used by the panel, so elements rendered after it stack below.
        return (int) Math.ceil(layout.height * scale) + PADDING;
    }

    // ---- position-editor API (editor sizes + draws the panel itself; see GuiHudPosition) ----

    /** Scaled panel size in screen pixels, for the position editor. Uses the same layout as the HUD
     *  render, so the editor's box matches what actually renders at the anchor. */
    public static int[] getPanelScreenSize()
    {
        // This uses the same layout and ceil rounding as render(), so the editor box matches the
        // drawn panel.
        final double scale = getScale();
        final Layout layout = buildLayout(Minecraft.getInstance().font);
        return new int[] { (int) Math.ceil(layout.width * scale), (int) Math.ceil(layout.height * scale) };
    }

    /** Draws the panel at a screen position at full opacity, for the position editor. */
    public static void drawAtScreenPos(final GuiContext ctx, final int screenX, final int screenY)
    {
        final Font font = Minecraft.getInstance().font;
        // The alpha is reset so the editor preview is opaque, even though the HUD path ghosts the
        // panel while the editor is open.
        alphaFactor = 1F;
        drawPanel(ctx, font, buildLayout(font), screenX, screenY, getScale());
    }

    public static double getScale()
    {
        return LayerListConfigs.HUD_SCALE.getDoubleValue();
    }

    /** Keep a panel of the given width fully on-screen. */
    public static int clampScreenX(final int screenX, final int panelWidthPx)
    {
        return clamp(screenX, panelWidthPx, GuiUtils.getScaledWindowWidth());
    }

    /** Keep a panel of the given height fully on-screen. */
    public static int clampScreenY(final int screenY, final int panelHeightPx)
    {
        return clamp(screenY, panelHeightPx, GuiUtils.getScaledWindowHeight());
    }

    private static int clamp(final int pos, final int sizePx, final int screenSizePx)
    {
        // This keeps pos within [0, screen - panel]. For example, on a 480-wide screen a 150-wide
        // panel may start at most at 330. A panel larger than the screen is pinned to 0.
        return Math.max(0, Math.min(pos, Math.max(0, screenSizePx - sizePx)));
    }

    private static void drawPanel(final GuiContext ctx, final Font font, final Layout layout,
                                  final int screenX, final int screenY, final double scale)
    {
        // The pose scale multiplies every coordinate, so absolute screen coordinates are divided
        // first. For example, screenX 300 at scale 1.5 is drawn at content x 200 and lands back at
        // 300.
        final int drawX = scale != 1 ? (int) Math.round(screenX / scale) : screenX;
        final int drawY = scale != 1 ? (int) Math.round(screenY / scale) : screenY;
        drawScaled(ctx, font, layout, drawX, drawY, scale);
    }

    private static void drawScaled(final GuiContext ctx, final Font font, final Layout layout,
                                   final int posX, final int posY, final double scale)
    {
        // Push and pop are guarded by the same condition, so the matrix stack stays balanced. At
        // scale 1 no transform is pushed at all.
        if (scale != 1)
        {
            ctx.pose().pushMatrix();
            ctx.pose().scale((float) scale, (float) scale);
        }
        drawContents(ctx, font, layout, posX, posY);
        if (scale != 1)
        {
            ctx.pose().popMatrix();
        }
    }

    /** The panel itself, content space (scale already applied). All coords shifted by {@code posX/posY}. */
    private static void drawContents(final GuiContext ctx, final Font font, final Layout layout,
                                     final int posX, final int posY)
    {
        final int w = layout.width;

        Draw.card(ctx, posX, posY, w, layout.height, 6, fade(COLOR_BG), fade(COLOR_BORDER));

        int x = posX + PADDING;
        int y = posY + PADDING;

        // Header: title (left) and layer/axis/mode label (right).
        ctx.drawString(font, layout.title, x, y, fade(COLOR_TITLE), false);
        ctx.drawString(font, layout.layerLabel,
            posX + w - PADDING - font.width(layout.layerLabel), y, fade(COLOR_LABEL), false);
        y += TITLE_HEIGHT;

        // Progress bar occupies the extra block when enabled; always with a "built" caption under it.
        if (layout.showProgress)
        {
            final int barW = w - PADDING * 2;
            // The product is taken in long before dividing, so small progress is not truncated to
            // zero. For example, barW 130, placed 50 and total 200 give a fill of 32. With no
            // total, the bar is drawn full.
            final int fill = layout.total > 0L ? (int) (barW * layout.placed / layout.total) : barW;
            final boolean done = fill >= barW;
            Draw.round(ctx, x, y, barW, BAR_HEIGHT, BAR_HEIGHT / 2, fade(COLOR_BAR_BG));
            // Fill in green only when fully built; partial progress uses the label color.
            if (fill > 0) Draw.round(ctx, x, y, Math.max(fill, BAR_HEIGHT), BAR_HEIGHT, BAR_HEIGHT / 2, fade(done ? COLOR_OK : COLOR_LABEL));
            ctx.drawString(font, layout.progressText, x, y + BAR_HEIGHT + BAR_TEXT_GAP, fade(COLOR_MUTED), false);
        }
        // The body start is taken from headerHeight, the same value buildLayout adds to the
        // height, rather than from the running y, so drawing and sizing stay in step.
        y = posY + headerHeight(layout.showProgress);

        // Body: the completion/empty message, or one row per material (vanilla icon + name + aligned count).
        if (layout.doneText != null)
        {
            ctx.drawString(font, layout.doneText, x, y, fade(layout.doneOk ? COLOR_OK : COLOR_MUTED), false);
            y += DONE_HEIGHT;
        }
        else
        {
            final boolean showMarkers = LayerListConfigs.SHOW_SEARCH_MARKERS.getBooleanValue();
            for (final Row row : layout.rows)
            {
                // Colored marker to the left of the item icon, centered vertically on the row.
                if (showMarkers)
                {
                    // Tint follows the matched rule's color so each group shares its hue.
                    final Integer markerColor = StorageSearch.getInstance().colorFor(row.entry.getStack());
                    if (markerColor != null)
                    {
                        // With a row height of 16, a 13-high dot is offset (16 - 13) / 2 = 1 pixel
                        // from the row top.
                        int dotH = TEXT_HEIGHT + 4; // just under the row height
                        Draw.round(ctx, posX + 2, y + (LINE_HEIGHT - dotH) / 2, PADDING - 1, dotH, 1, fade(markerColor));
                    }
                }
                // Skip the icon while the panel is faded.
                if (alphaFactor >= 1F) ctx.renderItem(row.entry.getStack(), x, y);
                final String name = DataItems.label(row.entry.getStack());
                ctx.drawString(font, name, x + 20, y + PADDING, fade(COLOR_TEXT), false);
                final int countX = posX + w - PADDING - font.width(row.count);
                ctx.drawString(font, row.count, countX,
                    y + PADDING, fade(row.countColor), false);
                if (row.shortfall != null) // bad-red "short N" left of the count
                {
                    ctx.drawString(font, row.shortfall, countX - PADDING * 2 - font.width(row.shortfall),
                        y + PADDING, fade(COLOR_BAD), false);
                }
                y += LINE_HEIGHT;
            }
        }

        // Optional footer lines: page indicator, unverified-chunk warning, cached note, pinned note, add-on lines.
        if (layout.pageText != null)
        {
            ctx.drawString(font, layout.pageText, x, y + 1, fade(COLOR_MUTED), false);
            y += FOOTER_LINE;
        }
        if (layout.skippedText != null)
        {
            ctx.drawString(font, layout.skippedText, x, y + 1, fade(COLOR_PARTIAL), false);
            y += FOOTER_LINE;
        }
        if (layout.cachedText != null)
        {
            ctx.drawString(font, layout.cachedText, x, y + 1, fade(COLOR_MUTED), false);
            y += FOOTER_LINE;
        }
        if (layout.pinnedText != null) // layer-keep indicator
        {
            ctx.drawString(font, layout.pinnedText, x, y + 1, fade(COLOR_LABEL), false);
            y += FOOTER_LINE;
        }
        for (final String addonLine : layout.addonLines) // add-on summary lines (one row each)
        {
            ctx.drawString(font, addonLine, x, y + 1, fade(COLOR_LABEL), false);
            y += FOOTER_LINE;
        }
    }

    private static int headerHeight(final boolean showProgress)
    {
        return LINE_HEIGHT + (showProgress ? PROGRESS_BLOCK : 0) + HEADER_GAP;
    }

    private static int fade(final int argb)
    {
        if (alphaFactor >= 1F) return argb;
        // Only the alpha byte is scaled and the RGB bits are kept. The unsigned shift makes alpha
        // 0xFF read as 255, not -1. For example, COLOR_BG alpha 0xE6 (230) times 0.3 gives 69
        // (0x45).
        return ((int) ((argb >>> 24) * alphaFactor) << 24) | (argb & 0x00FFFFFF);
    }

    private static Layout buildLayout(final Font font)
    {
        final LayerCountManager manager = LayerCountManager.getInstance();
        final List<MaterialListEntry> entries = manager.getEntries();
        final boolean showProgress = LayerListConfigs.SHOW_PROGRESS_BAR.getBooleanValue();

        // Page clamped to the live list so a stale page index past the end doesn't blank the panel.
        final int pageSize = Math.max(1, LayerListConfigs.ITEMS_PER_PAGE.getIntegerValue());
        // This is ceiling division with at least one page. For example, 45 entries at 20 per page
        // give 3 pages, and an empty list still gives 1.
        final int pages = Math.max(1, (entries.size() + pageSize - 1) / pageSize);
        final int page = Math.min(manager.getPage(), pages - 1);
        final int offset = page * pageSize;
        // On the last page this is the remainder, for example 45 - 40 = 5. It is 0 for an empty
        // list, which selects the done/empty line instead of rows.
        final int shown = Math.min(pageSize, entries.size() - offset);
        final String title = Strings.plain("layerlist.hud.title");
        final CountScope scope = LayerListApi.getCountScope();
        // An active scope replaces both the layer label and the footer add-on lines. An absent or
        // inactive scope falls back to the render layer range.
        final boolean scoped = scope != null && scope.isActive();
        final String layerLabel = scoped ? scope.getLabel() : getLayerLabel();
        // The footer lines are copied, so the layout does not change if the scope mutates its list
        // later. List.copyOf throws on null elements.
        final List<String> addonLines = scoped ? List.copyOf(scope.getFooterLines()) : List.of();

        final long total = manager.getBlocksTotal();
        final long missing = manager.getBlocksMissing();
        final long placed = total - missing;
        // This is integer percent, truncated, so 199 of 200 shows 99, not 100. An empty total
        // reports 100 so the caption never divides by zero.
        final int percent = total > 0L ? (int) (placed * 100L / total) : 100;
        final String progressText = StringUtils.translate("layerlist.hud.progress", placed, total, percent);

        // No rows to show: hide the item list for a completion line. "Complete" only when something
        // was there and it's all placed; an empty/no-data layer isn't done, so it gets a neutral line.
        String doneText = null;
        boolean doneOk = false;
        if (shown <= 0)
        {
            // The success style requires a non-zero total with nothing missing. Zero total or no
            // data gets the neutral "empty" text, even though percent reads 100.
            doneOk = total > 0L && missing == 0L;
            doneText = doneOk ? Strings.plain("layerlist.hud.done")
                              : Strings.plain("layerlist.hud.empty");
        }
        final String pageText = pages > 1 ? buildPageText(page + 1, pages) : null;
        final String skippedText = manager.getUnverifiedChunks() > 0
            ? StringUtils.translate("layerlist.hud.unverified_chunks", manager.getUnverifiedChunks()) : null;
        final String cachedText = manager.getCachedChunks() > 0
            ? StringUtils.translate("layerlist.hud.cached_chunks", manager.getCachedChunks()) : null;
        final String pinnedText = manager.isShowingPinned()
            ? StringUtils.translate("layerlist.hud.pinned",
                dimensionName(manager.getPinnedDimension()), manager.getPinnedPlacements()) : null;

        // The header needs room for the title and the right-aligned label, with PADDING on both
        // outer sides and two PADDING between them.
        int width = font.width(title) + font.width(layerLabel) + PADDING * 4;
        if (showProgress) width = Math.max(width, font.width(progressText) + PADDING * 2);
        if (doneText != null) width = Math.max(width, font.width(doneText) + PADDING * 2);
        if (pageText != null) width = Math.max(width, font.width(pageText) + PADDING * 2);
        if (skippedText != null) width = Math.max(width, font.width(skippedText) + PADDING * 2);
        if (cachedText != null) width = Math.max(width, font.width(cachedText) + PADDING * 2);
        if (pinnedText != null) width = Math.max(width, font.width(pinnedText) + PADDING * 2);
        for (final String add : addonLines) width = Math.max(width, font.width(add) + PADDING * 2);

        final List<Row> rows = new ArrayList<>(Math.max(shown, 0));
        final boolean showShortfall = LayerListConfigs.SHOW_SHORTFALL.getBooleanValue();
        for (int i = 0; i < shown; ++i)
        {
            final MaterialListEntry entry = entries.get(offset + i);
            final String count = formatCount(entry.getCountMissing(), entry.getStack().getMaxStackSize());
            // Green means available covers missing, yellow means some but not enough, and red
            // means none available.
            final int countColor = entry.getCountAvailable() >= entry.getCountMissing() ? COLOR_OK
                : entry.getCountAvailable() > 0 ? COLOR_PARTIAL : COLOR_BAD;
            // This is positive only when available falls short of missing. Zero or negative
            // produces no "short N" text.
            final int lacking = entry.getCountMissing() - entry.getCountAvailable();
            final String shortfall = showShortfall && lacking > 0
                ? StringUtils.translate("layerlist.hud.shortfall", lacking) : null;
            rows.add(new Row(entry, count, countColor, shortfall));

            // The 20 matches the icon column that drawContents skips before the name. The 10 is
            // the minimum gap between name and count. The shortfall term matches its draw
            // position, PADDING * 2 to the left of the count.
            final int rowWidth = 20
                + font.width(DataItems.label(entry.getStack())) + 10 + font.width(count)
                + (shortfall != null ? font.width(shortfall) + PADDING * 2 : 0);
            width = Math.max(width, rowWidth);
        }
        // MIN_WIDTH is applied before the side padding is added, so the narrowest panel is 130 + 8
        // = 138.
        width = Math.max(width, MIN_WIDTH) + PADDING * 2;

        // This must add the same blocks, in the same order, as drawContents advances y through
        // them: the header, then either the done line or the rows, then each footer line, then the
        // trailing PADDING. Any new line added there has to be added here too.
        final int height = headerHeight(showProgress)
            + (doneText != null ? DONE_HEIGHT : rows.size() * LINE_HEIGHT)
            + (pageText != null ? FOOTER_LINE : 0)
            + (skippedText != null ? FOOTER_LINE : 0)
            + (cachedText != null ? FOOTER_LINE : 0)
            + (pinnedText != null ? FOOTER_LINE : 0)
            + addonLines.size() * FOOTER_LINE
            + PADDING;
        return new Layout(width, height, title, layerLabel, showProgress, progressText,
            placed, total, doneText, doneOk, pageText, skippedText, cachedText, pinnedText, addonLines, rows);
    }

    /** Display name of a dimension id, for the pinned-keep label. */
    private static String dimensionName(final String dimId)
    {
        final String key = switch (dimId)
        {
            case "minecraft:overworld" -> "layerlist.hud.dim.overworld";
            case "minecraft:the_nether" -> "layerlist.hud.dim.the_nether";
            case "minecraft:the_end" -> "layerlist.hud.dim.the_end";
            default -> null;
        };
        // The three vanilla dimensions get translated names. Other ids drop their namespace, and
        // an id without a colon is shown unchanged.
        final int colon = dimId.indexOf(':');
        return key != null ? Strings.plain(key)
            : colon >= 0 ? dimId.substring(colon + 1) : dimId;
    }

    private static String buildPageText(final int current, final int pages)
    {
        final String up = keysDisplay(LayerListConfigs.SCROLL_UP.getKeybind());
        final String down = keysDisplay(LayerListConfigs.SCROLL_DOWN.getKeybind());
        // If only one key is bound, it is used alone. Identical keys are shown once. Otherwise the
        // hint reads "up/down". With no keys bound, the page line uses the variant without a hint.
        final String hint = up.isEmpty() ? down : down.isEmpty() ? up : up.equals(down) ? up : up + "/" + down;
        return hint.isEmpty()
            ? StringUtils.translate("layerlist.hud.page_no_keys", current, pages)
            : StringUtils.translate("layerlist.hud.page", current, pages, hint);
    }

    /** Like IKeybind.getKeysDisplayString() but with human-readable short names. */
    private static String keysDisplay(final IKeybind keybind)
    {
        // An unbound keybind yields an empty string, which buildPageText treats as no key.
        if (keybind.getKeys().isEmpty()) return "";
        String display = keybind.getKeysDisplayString();
        // Replacements run in array order on the running string, so longer tokens must come before
        // any token they contain. PAGE_UP is listed before UP and LEFT_CONTROL before LEFT,
        // otherwise "PAGE_UP" would become "PAGE_Up".
        for (int i = 0; i < KEY_NAME_REPLACEMENTS.length; i += 2)
        {
            display = display.replace(KEY_NAME_REPLACEMENTS[i], KEY_NAME_REPLACEMENTS[i + 1]);
        }
        return display;
    }

    private static String getLayerLabel()
    {
        final LayerRange range = DataManager.getRenderLayerRange();
        final String axis = range.getAxis().getName().toUpperCase();

        return switch (range.getLayerMode())
        {
            case SINGLE_LAYER -> axis + " = " + range.getLayerSingle();
            case LAYER_RANGE -> axis + " " + range.getLayerRangeMin() + " .. " + range.getLayerRangeMax();
            case ALL_ABOVE -> axis + " >= " + range.getLayerAbove();
            case ALL_BELOW -> axis + " <= " + range.getLayerBelow();
            case ALL -> Strings.plain("layerlist.hud.all_layers");
            // Any layer mode not listed gives an empty label.
            default -> "";
        };
    }

    /**
     * Returns a human-readable quantity.
     * <p>
     * Amounts above one stack are shown with the raw total followed by stack / shulker-box equivalents
     * in parentheses, e.g. "200 (3x64+8)" / "3456 (2.0 SB)". Unstackable items ({@code maxStackSize=1})
     * are rendered as the plain number.
     */
    private static String formatCount(final int count, final int maxStackSize)
    {
        // Counts up to one stack, and any count of an unstackable item, are shown as the plain
        // number.
        if (count <= maxStackSize || maxStackSize <= 1)
        {
            return String.valueOf(count);
        }

        // A shulker box holds 27 stacks. For example, 3456 of a 64-stack item is 3456 / 1728 = 2.0
        // boxes, giving "3456 (2.0 SB)".
        final double boxCount = count / (27.0 * maxStackSize);
        if (boxCount >= 1.0)
        {
            // String.format uses the default locale, so the decimal separator can be a comma on
            // some systems.
            return String.format("%d (%.1f SB)", count, boxCount);
        }

        // Below one box the count is split into stacks plus remainder. For example, 200 of a
        // 64-stack item is 3 stacks with 8 left, giving "200 (3x64+8)". An exact 192 gives "192
        // (3x64)".
        final int stacks = count / maxStackSize;
        final int remainder = count % maxStackSize;
        return remainder > 0
            ? String.format("%d (%dx%d+%d)", count, stacks, maxStackSize, remainder)
            : String.format("%d (%dx%d)", count, stacks, maxStackSize);
    }
}
