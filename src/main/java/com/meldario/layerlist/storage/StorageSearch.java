package com.meldario.layerlist.storage;

import com.meldario.layerlist.config.LayerListConfigs;
import com.meldario.layerlist.core.LayerCountManager;

import fi.dy.masa.litematica.materials.MaterialListEntry;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * The storage search: marks the items of a material-list page that are still needed, gives
 * each a distinct marker color, and collects the indexed storage blocks (and, optionally,
 * item frames) within the search radius that hold them.
 */
@Environment(EnvType.CLIENT)
public class StorageSearch
{
    private static final StorageSearch INSTANCE = new StorageSearch();

    /**
     * The marker palette, used before falling back to generated hues.
     */
    private static final int[] COLORS = {0xFF00E5FF, 0xFFFFD740, 0xFF69F0AE, 0xFFFF80AB,
                                         0xFFB388FF, 0xFFFFAB40, 0xFF40C4FF, 0xFFEEFF41};

    /** One palette entry, read by the dialog swatches. */
    public static int paletteColor(int index) { return COLORS[Math.floorMod(index, COLORS.length)]; }

    /** Re-scan cadence in ticks. */
    private static final int REFRESH_INTERVAL_TICKS = 10;
    /** Below this saturation an item counts as grey and competes on brightness instead of hue. */
    private static final float GREY_SATURATION = 0.15F;
    /** Hue steps tried when a color collides with an already-used one. */
    private static final float HUE_STEP = 0.017F;
    /**
     * With steps of 0.017 this allows shifts of 0.017 and 0.034, because 0.051 overshoots. Each is
     * tried in both directions, giving four variants.
     */
    private static final float MAX_HUE_SHIFT = 0.05F;
    /** Two colors whose hue differs by less than this (and whose brightness nearly matches)
     *  read as the same search color. */
    private static final float MIN_HUE_DELTA = 0.04F;
    /**
     * Brightness values closer than this collide: for grey pairs this alone decides, for colorful
     * pairs it applies together with hue.
     */
    private static final float MIN_BRIGHTNESS_DELTA = 0.18F;
    /**
     * These are tried in this order, brightest first.
     */
    private static final float[] BRIGHTNESS_STEPS = {0.98F, 0.75F, 0.55F, 0.4F};

    /** item id to color, insertion-ordered so palette picks stay stable across refreshes. */
    private final LinkedHashMap<String, Integer> selected = new LinkedHashMap<>();
    /** Screen label of each color. */
    private final HashMap<Integer, String> labels = new HashMap<>();
    /**
     * Maps each canonical storage position to the marker colors it holds, in the order found. It
     * is cleared and refilled on each refresh.
     */
    private final HashMap<BlockPos, List<Integer>> matches = new HashMap<>();
    /** Whether the storage-search toggle is on. */
    private boolean active;
    /**
     * Counts ticks for the refresh cadence; clear never resets it.
     */
    private int ticks;
    private boolean refreshRequested;
    /**
     * Seeded from the config so the first tick does not recolor; only a later change triggers
     * recolor.
     */
    private boolean colorsFromBlocks = LayerListConfigs.COLORS_FROM_BLOCKS.getBooleanValue();

    public static StorageSearch getInstance() { return INSTANCE; }

    /** No marks to color. The armed indicator is {@link #isActive}, not this. */
    public boolean isEmpty() { return this.selected.isEmpty(); }

    /** Whether the storage-search toggle is on. */
    public boolean isActive() { return this.active; }

    /** Drop all selection state. */
    public void clear()
    {
        // The tick counter and any pending refresh survive this. The next refresh finds nothing
        // selected and just empties matches.
        this.active = false;
        this.selected.clear();
        this.labels.clear();
        this.matches.clear();
    }

    /** The item's marker color if it is searched, else null. */
    public Integer colorFor(ItemStack stack)
    {
        // Keyed by the same item id that storage records and item frames are matched on.
        return this.selected.get(StorageIndex.itemId(stack));
    }

    /** One marked item for the markers dialog: its screen label and its marker color. */
    public record Marked(String name, int color) {}

    /**
     * Every marked item with its screen label and marker color, in marking order, for
     * the markers dialog. Entries with no known label are omitted, as they cannot be listed by
     * name.
     */
    public List<Marked> markedItems()
    {
        List<Marked> result = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : this.selected.entrySet())
        {
            String name = this.labels.getOrDefault(entry.getValue(), "");
            if (name.isEmpty()) { continue; }
            result.add(new Marked(name, entry.getValue()));
        }
        return result;
    }

    /** The label for a marker color; may be empty. */
    public String labelFor(int color)
    {
        return this.labels.getOrDefault(color, "");
    }

    /**
     * Returns the live map, not a copy. Refresh clears and refills it, so the renderer always sees
     * the latest refresh.
     */
    public Map<BlockPos, List<Integer>> getMatches()
    {
        return this.matches;
    }

    /** Forces a refresh on the next tick instead of waiting out the interval. */
    public void requestRefresh()
    {
        this.refreshRequested = true;
    }

    /**
     * Turns the search on for this page, or off when the page already matches the armed marks.
     *
     * @param pageEntries the page's entries
     * @return number of marked item types
     */
    public int togglePage(List<MaterialListEntry> pageEntries)
    {
        // Only an exact match with the marked set turns the search off; any other page replaces
        // the marks and the search stays on.
        if (this.active && this.matchesPage(pageEntries))
        {   // Pressing the key on the armed page: turn off.
            clear();
            return 0;
        }
        this.active = true;
        return this.syncToPage(pageEntries);
    }

    /**
     * Number of searchable entries on the page - computed by the same filter that
     * drives marking, so the counts can never disagree.
     */
    public static int countSearchable(List<MaterialListEntry> pageEntries)
    {
        return searchableItemIds(pageEntries).size();
    }

    /**
     * The page's searchable entries by item id; with <code>SKIP_ITEMS_IN_INVENTORY</code>,
     * entries already fully available are left out.
     */
    private static LinkedHashMap<String, MaterialListEntry> searchableItemIds(List<MaterialListEntry> pageEntries)
    {
        boolean skipOwned = LayerListConfigs.SKIP_ITEMS_IN_INVENTORY.getBooleanValue();
        LinkedHashMap<String, MaterialListEntry> result = new LinkedHashMap<>();
        for (MaterialListEntry entry : pageEntries)
        {
            // With the skip on, an entry stays only while fewer are available than missing, so 12
            // available of 12 missing drops out.
            if (!skipOwned || entry.getCountAvailable() < entry.getCountMissing())
            {
                // putIfAbsent keeps the first entry per item id, so an item listed twice is
                // counted and colored once.
                result.putIfAbsent(StorageIndex.itemId(entry.getStack()), entry);
            }
        }
        return result;
    }

    /** Called on page turns; no effect while the search is off. */
    public int followPage(List<MaterialListEntry> pageEntries)
    {
        return this.active ? this.syncToPage(pageEntries) : 0;
    }

    /**
     * Whether the page's searchable item ids are exactly the marked set - the toggle-off check.
     */
    private boolean matchesPage(List<MaterialListEntry> pageEntries)
    {
        // This is a set comparison, so the order of entries on the page does not matter.
        return searchableItemIds(pageEntries).keySet().equals(this.selected.keySet());
    }

    /**
     * Replaces the marks with the page's searchable items. Items already marked keep their
     * color unless it is taken; any change refreshes the matches immediately.
     *
     * @return number of marked item types
     */
    private int syncToPage(List<MaterialListEntry> pageEntries)
    {
        // Built from scratch so items no longer on the page drop out and their old colors are free
        // for this pass.
        LinkedHashMap<String, Integer> nextSelected = new LinkedHashMap<>();
        HashMap<Integer, String> nextLabels = new HashMap<>();
        for (Map.Entry<String, MaterialListEntry> entry : searchableItemIds(pageEntries).entrySet())
        {
            String itemId = entry.getKey();
            ItemStack stack = entry.getValue().getStack();
            // Items already marked keep their color; new ones get a fresh one (see colorFor),
            // and a kept color already in use is made distinct.
            Integer color = this.selected.get(itemId);
            // A kept color is only checked against colors assigned earlier in this pass, so the
            // earlier-listed item keeps it and a later duplicate is moved.
            if (color == null) { color = colorFor(stack, nextSelected.values()); }
            else if (nextSelected.containsValue(color)) { color = distinct(color, nextSelected.values()); }
            nextSelected.put(itemId, color);
            // Labels are keyed by color, so each mark's color has to be unique for labelFor to
            // name the right item.
            nextLabels.put(color, stack.getHoverName().getString());
        }
        // Map equality ignores insertion order, so a reordered but otherwise identical page
        // triggers no refresh, and neither does a change to labels alone.
        boolean changed = !nextSelected.equals(this.selected);
        this.selected.clear();
        this.selected.putAll(nextSelected);
        this.labels.clear();
        this.labels.putAll(nextLabels);
        if (changed) { this.refreshNow(); }
        return this.selected.size();
    }

    /**
     * Re-derives every mark's color after the color-source config changed, keeping marking
     * order and labels.
     */
    private void recolor()
    {
        if (this.selected.isEmpty()) { return; }
        HashMap<String, ItemStack> stacks = new HashMap<>();
        // Stacks come from the current material list; the first stack seen per item id is used.
        for (MaterialListEntry entry : LayerCountManager.getInstance().getEntries())
        {
            stacks.putIfAbsent(StorageIndex.itemId(entry.getStack()), entry.getStack());
        }
        LinkedHashMap<String, Integer> nextSelected = new LinkedHashMap<>();
        HashMap<Integer, String> nextLabels = new HashMap<>();
        for (Map.Entry<String, Integer> item : this.selected.entrySet())
        {
            ItemStack stack = stacks.get(item.getKey());
            // Items not in the material list take the next palette color.
            int color = stack != null ? colorFor(stack, nextSelected.values()) : nextColor(nextSelected.values());
            nextSelected.put(item.getKey(), color);
            // The label travels with the item and is looked up by its old color.
            nextLabels.put(color, this.labels.getOrDefault(item.getValue(), ""));
        }
        this.selected.clear();
        this.selected.putAll(nextSelected);
        this.labels.clear();
        this.labels.putAll(nextLabels);
        // Always refreshes, since any color may have changed.
        this.refreshNow();
    }

    /** Refreshes now if a level is loaded, else on the next tick. */
    private void refreshNow()
    {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null && mc.player != null) { refresh(mc); }
        else { this.requestRefresh(); }
    }

    public void onClientTick(Minecraft mc)
    {
        if (mc.level == null || mc.player == null)
        {   // No level: drop stale results so they are not shown on rejoin.
            if (!this.matches.isEmpty()) { this.matches.clear(); }
            return;
        }
        boolean fromBlocks = LayerListConfigs.COLORS_FROM_BLOCKS.getBooleanValue();
        // The config is polled each tick; a flip recolors all marks once and refreshes.
        if (fromBlocks != this.colorsFromBlocks)
        {
            this.colorsFromBlocks = fromBlocks;
            this.recolor();
        }

        // At 20 ticks per second this rescans every half second. A request forces a rescan on the
        // next tick.
        if (++this.ticks % REFRESH_INTERVAL_TICKS == 0 || this.refreshRequested)
        {
            this.refreshRequested = false;
            this.refresh(mc);
        }
    }

    private void refresh(Minecraft mc)
    {
        // Cleared before the empty check, so removing all marks also removes the markers.
        this.matches.clear();
        if (this.selected.isEmpty()) { return; }

        boolean markFrames = LayerListConfigs.SEARCH_ITEM_FRAMES.getBooleanValue();
        double px = mc.player.getX();
        double pz = mc.player.getZ();
        // The radius is horizontal only, so storage at any height within it counts.
        double radius = LayerListConfigs.SEARCH_RADIUS.getIntegerValue();
        double radiusSq = radius * radius;
        String scope = StorageIndex.scope(mc);
        for (StorageIndex.Rec rec : StorageIndex.getInstance().recordsInScope(scope))
        {
            BlockPos pos = rec.pos();
            // The cheap distance test runs before the chunk and block checks.
            if (!withinRadius(px, pz, pos, radiusSq)) { continue; }
            // Re-checked every refresh: records survive the block being broken.
            if (mc.level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4) && StorageIndex.isRecordable(mc, pos))
            {
                // Markers publish only for the canonical position, so multi-block storage
                // shows exactly one marker.
                BlockPos primary = StorageIndex.canonicalPos(mc, pos);
                if (!primary.equals(pos)) { continue; }
                // Several matching items in one record each add their own color.
                for (Map.Entry<String, Integer> item : rec.counts.entrySet())
                {
                    Integer color = this.selected.get(item.getKey());
                    if (color != null) { addMatch(this.matches, primary, color); }
                }
            }
        }
        if (markFrames)
        {
            // The box spans the full world height and a square of side 2 × radius; the radius
            // check on the support block trims it to a circle.
            AABB area = new AABB(px - radius, mc.level.getMinY(), pz - radius,
                    px + radius, mc.level.getMaxY(), pz + radius);
            for (ItemFrame frame : mc.level.getEntitiesOfClass(ItemFrame.class, area))
            {
                if (frame.getItem().isEmpty()) { continue; }
                String frameItemId = StorageIndex.itemId(frame.getItem());
                Integer color = this.selected.get(frameItemId);
                if (color == null) { continue; }
                // Anchored to the supporting block, not the airspace.
                BlockPos support = frame.getPos().relative(frame.getDirection().getOpposite());
                // The check uses the support block, which sits one block away from the frame.
                if (!withinRadius(px, pz, support, radiusSq)) { continue; }
                if (StorageIndex.isRecordable(mc, support))
                {
                    BlockPos primary = StorageIndex.canonicalPos(mc, support);
                    StorageIndex.Rec rec = StorageIndex.getInstance().get(scope, primary);
                    if (rec == null || rec.counts.containsKey(frameItemId))
                    {   // An unrecorded block keeps the marker; a recorded one only when it holds the item.
                        addMatch(this.matches, primary, color);
                    }
                }
            }
        }
    }

    /** Appends a marker color to a position's list, skipping duplicates. */
    private static void addMatch(Map<BlockPos, List<Integer>> map, BlockPos pos, int color)
    {
        // Color lists keep first-found order, which sets diamond stacking and label order in the
        // renderer: index 0 is at the bottom.
        List<Integer> colors = map.computeIfAbsent(pos, ignored -> new ArrayList<>());
        if (!colors.contains(color)) { colors.add(color); }
    }

    /** Horizontal radius test on block centers. */
    private static boolean withinRadius(double px, double pz, BlockPos pos, double radiusSq)
    {
        // Measured from the block centre, so a block counts when its centre is inside the circle.
        double dx = pos.getX() + 0.5 - px;
        double dz = pos.getZ() + 0.5 - pz;
        return dx * dx + dz * dz <= radiusSq;
    }

    /**
     * The marker color for an item being marked: derived from its own graphics when the config
     * says so, else the next free palette color; distinct from every color in use.
     */
    private static int colorFor(ItemStack stack, Collection<Integer> used)
    {
        // The config is read on every call, so a change affects new marks at once.
        if (!LayerListConfigs.COLORS_FROM_BLOCKS.getBooleanValue()) { return nextColor(used); }
        int fromIcon = ItemColors.forStack(stack);
        // A result of 0 falls back to the palette.
        return fromIcon != 0 ? distinct(fromIcon, used) : nextColor(used);
    }

    /**
     * The color itself if it clears every color in use; otherwise a small hue shift (for
     * colorful colors, up to {@link #MAX_HUE_SHIFT}), then a brightness variant, and finally
     * the next free palette color.
     */
    private static int distinct(int color, Collection<Integer> used)
    {
        if (!tooClose(color, used)) { return color; }
        // Greys get no hue shifts, since below the saturation threshold hue plays no part in
        // tooClose.
        if (ItemColors.saturation(color) >= GREY_SATURATION)
        {   // Try growing shifts in both directions.
            // Magnitudes grow outward, so the smallest shift that clears wins, and +delta is tried
            // before −delta.
            for (float delta = HUE_STEP; delta <= MAX_HUE_SHIFT; delta += HUE_STEP)
            {
                for (int sign = 1; sign >= -1; sign -= 2)
                {
                    int variant = ItemColors.shiftHue(color, delta * sign);
                    if (!tooClose(variant, used)) { return variant; }
                }
            }
        }
        for (float step : BRIGHTNESS_STEPS)
        {
            int variant = ItemColors.withBrightness(color, step);
            if (!tooClose(variant, used)) { return variant; }
        }
        // As a last resort this takes the next unused palette entry or a generated hue.
        return nextColor(used);
    }

    /** Whether the color collides with any marker in use: same family (both grey or both
     *  colorful) and near in brightness - and, for colorful ones, also near in hue. */
    private static boolean tooClose(int color, Collection<Integer> used)
    {
        float hue = ItemColors.hue(color);
        float brightness = ItemColors.brightness(color);
        boolean grey = ItemColors.saturation(color) < GREY_SATURATION;
        for (int other : used)
        {
            boolean otherGrey = ItemColors.saturation(other) < GREY_SATURATION;
            // A grey and a colorful color never collide, whatever their brightness.
            if (grey != otherGrey) { continue; }
            boolean brightnessClose = Math.abs(brightness - ItemColors.brightness(other))
                    < MIN_BRIGHTNESS_DELTA;
            if (grey) { if (brightnessClose) { return true; } continue; }
            float delta = Math.abs(hue - ItemColors.hue(other));
            // Hue wraps around, so 0.98 and 0.01 are 0.03 apart, not 0.97.
            if (Math.min(delta, 1 - delta) < MIN_HUE_DELTA && brightnessClose) { return true; }
        }
        return false;
    }

    /**
     * Palette entries are tried in order, so the first marks get the first palette colors.
     */
    private static int nextColor(Collection<Integer> used)
    {
        for (int color : COLORS)
        {
            if (!used.contains(color)) { return color; }
        }
        // Palette exhausted: golden-ratio hue steps by the number of colors in use.
        float hue = (used.size() * 0.618034F) % 1.0F;

        // Alpha is forced to 0xFF in place of HSBtoRGB's own alpha bits.
        return 0xFF000000 | (Color.HSBtoRGB(hue, 0.7F, 1.0F) & 0xFFFFFF);
    }

}
