package com.meldario.layerlist.storage;

import com.meldario.layerlist.config.LayerListConfigs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.gizmos.TextGizmo;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the world-space highlight diamonds, optional boxes and page labels for
 * {@link StorageSearch} results using vanilla Gizmos.
 */
@Environment(EnvType.CLIENT)
public class StorageHighlightRenderer
{
    /** Squared distance within which page labels are shown. */
    private static final double LABEL_DISTANCE_SQ = 32 * 32;
    /** Vertical gap between diamonds stacked above one block when viewed from above. */
    private static final double DOT_SPACING = 0.24;
    /** Total vertical spread given to one block's diamond stack before {@link #DOT_SPACING}
     *  is compressed to fit. */
    private static final double CENTER_SPAN = 0.5;
    /** Vertical spacing between label lines. */
    private static final double LABEL_SPACING = 0.27;
    /** Clear air between a label stack and the diamond stack below it. */
    private static final double LABEL_GAP = 0.4;
    /** Maximum horizontal distance at which two label stacks collide. Collided stacks stack
     *  up instead of overlapping. */
    private static final double LABEL_CLEARANCE = 2.2;

    /**
     * An upper bound on label lines per block. The overflow shows as a trailing "+N" line.
     */
    private static final int LABEL_MAX_LINES = 5;

    /**
     * Draws all highlights for the current search matches.
     */
    public static void render()
    {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) { return; }

        Map<BlockPos, List<Integer>> matches = StorageSearch.getInstance().getMatches();
        if (matches.isEmpty()) { return; }

        // The config value is an integer that only scales the distance-based size in diamond: 10
        // at 20 blocks gives a half-height of 0.36.
        float dotSize = LayerListConfigs.HIGHLIGHT_DOT_SIZE.getIntegerValue();
        boolean drawBoxes = LayerListConfigs.HIGHLIGHT_BOXES.getBooleanValue();
        boolean labels = LayerListConfigs.HIGHLIGHT_LABELS.getBooleanValue();
        Vec3 playerPos = mc.player.position();

        // Sorted so when two stacks collide, resolution is deterministic - labels would
        // otherwise jump around as the match map reorders.
        List<Map.Entry<BlockPos, List<Integer>>> sorted = new ArrayList<>(matches.entrySet());
        // Sorting by Y first means lower blocks claim their label space first, so a collision
        // pushes the higher block's labels up, never the lower one's.
        sorted.sort(Comparator.comparingInt((Map.Entry<BlockPos, List<Integer>> e) -> e.getKey().getY())
                .thenComparingInt(e -> e.getKey().getX())
                .thenComparingInt(e -> e.getKey().getZ()));
        // This list is rebuilt every frame and holds the label stacks already drawn, so later
        // blocks can move clear of them.
        List<LabelStack> placed = new ArrayList<>();

        for (Map.Entry<BlockPos, List<Integer>> entry : sorted)
        {
            BlockPos pos = entry.getKey();
            List<Integer> colors = entry.getValue();
            List<BlockPos> parts = StorageIndex.physicalBlocks(mc, pos); // all parts - highlight the whole object
            double cx = 0;
            double cz = 0;
            // This is the horizontal centroid of all parts. A two-part object at x 10 and 11 gives
            // cx = (10.5 + 11.5) / 2 = 11.0, the seam between them.
            for (BlockPos part : parts) { cx += part.getX() + 0.5; cz += part.getZ() + 0.5; }
            cx /= parts.size();
            cz /= parts.size();
            // The player counts as above once their feet are level with the block's top face or
            // higher.
            boolean aboveBlock = playerPos.y >= pos.getY() + 1;
            // From the side, 3 diamonds keep 0.24 (0.5 / 2 = 0.25 is larger) while 4 get 0.5 / 3 ≈
            // 0.167, so the stack spans at most 0.5 centred on y + 0.5. One diamond gets spacing 0
            // and sits at the centre.
            int diamonds = colors.size();
            // From above the stack uses the full spacing; from the sides it is compressed to fit the block.
            double spacing = aboveBlock ? DOT_SPACING : (diamonds > 1
                    ? Math.min(DOT_SPACING, CENTER_SPAN / (diamonds - 1)) : 0);
            // From above, float clear of the block; from the sides, stack up the middle.
            double stackBottom = aboveBlock
                    ? pos.getY() + 1.15
                    : pos.getY() + 0.5 - (diamonds - 1) * spacing / 2.0;

            for (int index = 0; index < diamonds; index++)
            {
                int color = colors.get(index);
                Vec3 center = new Vec3(cx, stackBottom + index * spacing, cz);
                // Cap each diamond so two neighbours can never overlap or touch. Only matters with
                // several diamonds; one diamond is unconstrained.
                double maxHalf = diamonds > 1 ? spacing * 0.45 : Double.MAX_VALUE;
                // With spacing 0.167, maxHalf is 0.075, so each diamond is 0.15 tall and leaves a
                // gap to each neighbour.
                diamond(center, playerPos, color, dotSize, maxHalf);
                if (drawBoxes)
                {
                    for (BlockPos part : parts)
                    {   // Boxes grow slightly per color so overlapping boxes stay distinguishable.
                        // Index 0 draws at scale 1.0 and index 3 at 1.15.
                        Gizmos.cuboid(part, 1.0F + index * 0.05F, GizmoStyle.stroke(color, 2.0F))
                                .setAlwaysOnTop();
                    }
                }
            }

            // The distance is taken from the object's centroid at mid-block height, so for a
            // multi-block object the 32 blocks count from its middle.
            if (labels && playerPos.distanceToSqr(cx, pos.getY() + 0.5, cz) <= LABEL_DISTANCE_SQ)
            {
                double stackTop = stackBottom + (diamonds - 1) * spacing;
                // Labels start 0.4 above whichever is higher, the block top or the top diamond.
                // From above with 3 diamonds the stack runs from y + 1.15 to y + 1.63, so labels
                // begin at y + 2.03.
                double naturalBottom = Math.max(stackTop, pos.getY() + 1) + LABEL_GAP;
                drawLabels(colors, cx, cz, naturalBottom, placed);
            }
        }
    }

    /**
     * Draws one diamond (long axis vertical) facing the player horizontally: a stroked and
     * filled rect plus a fill with the reverse winding so it shows from both sides.
     */
    private static void diamond(Vec3 center, Vec3 playerPos, int color, float dotSize, double maxHalf)
    {
        // Size grows with distance from 1 block out. dotSize 10 at 50 blocks gives 0.9, which is
        // capped to 0.6; below about 1.7 blocks it hits the 0.03 floor.
        double distance = Math.max(1, playerPos.distanceTo(center));
        // Size scales with distance so diamonds stay legible at range; clamped so nearby ones
        // are not obnoxious and far ones are not pixel-thin. maxHalf caps a diamond so a
        // crowded stack never overlaps.
        double half = Math.min(Math.max(dotSize * distance * 0.0018, 0.03), Math.min(0.6, maxHalf));
        // The diamond is half as wide as it is tall, so its long axis stays vertical.
        double flat = half * 0.5; // horizontal half-extent
        double dx = center.x - playerPos.x;
        double dz = center.z - playerPos.z;
        double norm = Math.hypot(dx, dz);
        // This is a horizontal unit vector perpendicular to the line of sight. Straight above or
        // below the centre that line has no horizontal length, so the x axis stands in to avoid
        // dividing by zero.
        double sideX = norm < 0.0001 ? 1 : -dz / norm;
        double sideZ = norm < 0.0001 ? 0 : dx / norm;
        Vec3 top = new Vec3(center.x, center.y + half, center.z);
        Vec3 right = new Vec3(center.x + sideX * flat, center.y, center.z + sideZ * flat);
        Vec3 bottom = new Vec3(center.x, center.y - half, center.z);
        Vec3 left = new Vec3(center.x - sideX * flat, center.y, center.z - sideZ * flat);
        Gizmos.rect(top, right, bottom, left, GizmoStyle.strokeAndFill(color, 1.5F, color)).setAlwaysOnTop();
        Gizmos.rect(top, left, bottom, right, GizmoStyle.fill(color)).setAlwaysOnTop();
    }

    /** A label stack already placed this frame, for the horizontal-collision check. */
    private record LabelStack(double x, double z, double bottom, double top)
    {
    }

    /**
     * Draws the page names at one block, bottom-most item first with each name in its own
     * stored color. When the stack would touch another stack's span it is pushed upward - past
     * that whole stack - and a faint leader line anchors it back to its block.
     */
    private static void drawLabels(List<Integer> colors, double x, double z, double naturalBottom,
                                   List<LabelStack> placed)
    {
        StorageSearch search = StorageSearch.getInstance();
        List<String> lines = new ArrayList<>(Math.min(colors.size(), LABEL_MAX_LINES + 1));
        List<Integer> lineColors = new ArrayList<>(lines.size());
        // Only the first five colors are looked at. Those with an empty label get no line, so
        // fewer than five lines can appear.
        for (int i = 0; i < colors.size() && i < LABEL_MAX_LINES; i++)
        {
            String label = search.labelFor(colors.get(i));
            if (!label.isEmpty())
            {
                lines.add(label);
                lineColors.add(colors.get(i));
            }
        }
        // A block with no lines adds nothing to placed, so it never pushes other labels.
        if (lines.isEmpty()) { return; }
        if (colors.size() > LABEL_MAX_LINES)
        {
            // The overflow counts colors, not lines: 7 colors give five candidate lines plus "+2".
            lines.add("+" + (colors.size() - LABEL_MAX_LINES));
            lineColors.add(-1); // white for the overflow count
        }

        double lineHeight = LABEL_SPACING;
        // This equals lines × 0.27, so three lines take 0.81.
        double stackHeight = (lines.size() - 1) * LABEL_SPACING + lineHeight;
        double bottom = naturalBottom;
        // The loop repeats until a whole pass moves nothing, since rising past one stack can land
        // inside one checked earlier. It ends because bottom strictly rises and can only take
        // values just above a placed stack's top.
        for (boolean moved = true; moved; )
        {
            moved = false;
            for (LabelStack other : placed)
            {
                boolean horizontal = Math.abs(other.x() - x) < LABEL_CLEARANCE
                        && Math.abs(other.z() - z) < LABEL_CLEARANCE;
                // Two vertical spans overlap unless one ends at or below where the other starts.
                if (horizontal && bottom < other.top() && bottom + stackHeight > other.bottom())
                {
                    bottom = other.top() + LABEL_SPACING / 2; // half a line of air above it
                    moved = true;
                }
            }
        }
        // The stack is recorded at its final height so blocks drawn later avoid it.
        placed.add(new LabelStack(x, z, bottom, bottom + stackHeight));

        // The 0.01 tolerance means a stack that was never moved draws no leader.
        if (bottom > naturalBottom + 0.01)
        {
            // The leader keeps the first line's RGB at alpha 0x70, giving a translucent tint.
            int lineColor = 0x70000000 | (lineColors.getFirst() & 0xFFFFFF);
            // The leader runs from 0.2 below the natural spot up to just under the first label
            // line.
            Gizmos.line(new Vec3(x, naturalBottom - 0.2, z), new Vec3(x, bottom - lineHeight * 0.4, z), lineColor, 1.0F)
                    .setAlwaysOnTop();
        }
        for (int i = 0; i < lines.size(); i++)
        {   // Bottom-most line is the first marked item.
            Gizmos.billboardText(lines.get(i), new Vec3(x, bottom + i * lineHeight, z),
                    TextGizmo.Style.forColorAndCentered(lineColors.get(i))).setAlwaysOnTop();
        }
    }
}
