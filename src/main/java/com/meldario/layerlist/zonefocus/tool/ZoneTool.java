package com.meldario.layerlist.zonefocus.tool;

import com.meldario.layerlist.shaded.ui.Strings;
import com.meldario.layerlist.zonefocus.ZoneFocusModule;
import com.meldario.layerlist.zonefocus.ZoneFocusOptions;
import com.meldario.layerlist.zonefocus.compat.AxiomCompat;
import com.meldario.layerlist.zonefocus.zone.ZoneBox;
import com.meldario.layerlist.zonefocus.zone.ZoneManager;
import com.meldario.layerlist.zonefocus.zone.ZoneState;

import fi.dy.masa.litematica.util.RayTraceUtils;
import fi.dy.masa.malilib.hotkeys.IMouseInputHandler;
import fi.dy.masa.malilib.util.GuiUtils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Zone selection tool: hold the attack button and drag across blocks to set the range, release to
 * lock it in as a manual zone (replacing split mode). Scrolling moves the hovered face of the
 * edited manual zone by one block.
 */
@Environment(EnvType.CLIENT)
public class ZoneTool implements IMouseInputHandler {
    private static final ZoneTool INSTANCE = new ZoneTool();

    /** Whether the tool is capturing input. Starts disabled — it has to be opted into. */
    private boolean active;

    /** The attack-button state at the previous render tick, for press/hold/release edges. */
    private boolean attackHeldLast;

    /** Anchor block of the drag in progress, or {@code null} when not dragging. */
    @Nullable
    private BlockPos anchor;

    /** Current free drag end of the drag in progress, or {@code null} when not dragging. */
    @Nullable
    private BlockPos dragEnd;

    /** The face of the edited zone box the player is looking at right now. */
    @Nullable
    private Direction hoveredFace;

    public static ZoneTool getInstance() {
        return INSTANCE;
    }

    // -- enabling -------------------------

    public boolean isActive() {
        // The stored flag alone is not enough. Turning off the option or the module hides the tool
        // without clearing the flag, and the tool works again once both are back on.
        return this.active && ZoneFocusOptions.TOOL_ENABLED.getBooleanValue() && ZoneFocusModule.isActive();
    }

    public void setActive(boolean active) {
        // An unchanged value returns early, so repeated calls neither clear a drag in progress nor
        // repeat the chat message.
        if (active == this.active) {
            return;
        }
        /*
         * Both tools use the same left click, so this one does not turn on while Axiom's tool is
         * active; the player is told why.
         */
        if (active && AxiomCompat.isAxiomToolActive()) {
            final Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                mc.player.sendSystemMessage(Component.literal(
                        "\u00a77" + Strings.plain("layerlist.zf.message.axiom_tool_active")));
            }
            // The flag is left as it was, so a later toggle after Axiom's tool is put away tries
            // to turn on again.
            return;
        }

        this.active = active;
        // Any half-finished drag and hovered face are dropped both when turning on and when
        // turning off, so a new session never resumes an old anchor.
        this.anchor = null;
        this.dragEnd = null;
        this.hoveredFace = null;

        final Minecraft mc = Minecraft.getInstance();
        /* With key hints enabled the tool state is shown on screen, so no chat line is needed when turning on. */
        final boolean hintOnScreen = active && ZoneFocusOptions.TOOL_KEY_HINTS.getBooleanValue();
        if (mc.player != null && !hintOnScreen) {
            mc.player.sendSystemMessage(Component.literal(active
                    ? "\u00a7b" + Strings.plain("layerlist.zf.message.tool_on")
                    : "\u00a77" + Strings.plain("layerlist.zf.message.tool_off")));
        }
    }

    public void toggle() {
        this.setActive(!this.active);
    }

    // -- drag selection -------------------------

    /** The box currently being dragged out, in absolute world coordinates. */
    @Nullable
    public ZoneBox getPreviewBox() {
        if (this.anchor == null || this.dragEnd == null) {
            return null;
        }
        return new ZoneBox(this.anchor, this.dragEnd);
    }

    /** The manual zone box edited by scrolling, or {@code null} when there is none. */
    @Nullable
    public ZoneBox getEditedBox() {
        final ZoneManager manager = ZoneManager.getInstance();
        return manager.getKind() == ZoneState.Kind.MANUAL ? manager.getActiveZone() : null;
    }

    /** The face of the edited zone box the player is looking at, for the scroll hint. */
    @Nullable
    public Direction getHoveredFace() {
        return this.hoveredFace;
    }

    // -- tick ------------------------------

    /**
     * Per-frame handling of the dragged selection: polls the attack button and the aimed block.
     *
     * <p>A press binds the anchor and a fresh drag end. While held, each frame re-aims at the
     * block under the cursor and extends the box; on release the finished box replaces the
     * active zone (and stops split mode — a drag only ever defines one manual zone).
     */
    public void onRenderTick(Minecraft mc) {
        if (!this.isActive() || mc.player == null || mc.level == null || GuiUtils.getCurrentScreen() != null) {
            // Reset so that, once input is captured again, an attack button that is still held
            // counts as a fresh press and rebinds the anchor. A drag in progress ends unfinished,
            // since its release can no longer be seen.
            this.attackHeldLast = false;
            this.anchor = null;
            this.dragEnd = null;
            return;
        }

        final boolean attackHeld = mc.options.keyAttack.isDown();
        final BlockPos target = this.traceBlock(mc);

        // Press edge: this compares against the previous frame's state, which is only written at
        // the end of this method.
        if (attackHeld && !this.attackHeldLast) {
            /*
             * A press on thin air (looking at the sky) has no anchor block to hang the drag on,
             * so it does nothing.
             */
            if (target != null) {
                this.anchor = target;
                this.dragEnd = target;
            }
        } else if (attackHeld && this.anchor != null) {
            /*
             * Held: keep extending, even when the cursor runs off every surface — fall back to the
             * ray's plane through the anchor.
             */
            final BlockPos end = target != null ? target : this.traceOnAnchorPlane(mc);
            if (end != null) {
                this.dragEnd = end;
            }
        } else if (!attackHeld && this.attackHeldLast && this.anchor != null && this.dragEnd != null) {
            /* Release: the selection becomes the manual zone. */
            ZoneManager.getInstance().setManualBox(this.anchor, this.dragEnd);
            // The drag ends once the zone is set. A press that started in the air never bound an
            // anchor, so its release does nothing.
            this.anchor = null;
            this.dragEnd = null;
        }

        // Written after the branches so the next frame sees this frame's button state as the
        // previous one.
        this.attackHeldLast = attackHeld;
        /*
         * Track the hovered face to scroll against; while a drag is running the box is in flux, so
         * there is no hovered face.
         */
        this.hoveredFace = this.anchor == null ? this.traceFace(mc) : null;
    }

    /** The block the cursor ray hits within range, or {@code null} for air / out of range. */
    @Nullable
    private BlockPos traceBlock(Minecraft mc) {
        final double reach = ZoneFocusOptions.TOOL_REACH.getIntegerValue();
        final Vec3 eyes = mc.player.getEyePosition(1.0F);

        /* Prefer the nearer of the schematic ghost and the real terrain by ray distance. */
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;

        // Both hits are compared by squared distance from the eyes. The terrain block wins only
        // when strictly nearer, so on a tie the schematic block is kept.
        final BlockHitResult schematic = RayTraceUtils.traceToSchematicWorld(mc.player, reach, false, false);
        if (schematic != null && schematic.getType() == HitResult.Type.BLOCK) {
            best = schematic.getBlockPos();
            bestDist = eyes.distanceToSqr(schematic.getLocation());
        }

        final HitResult world = mc.player.pick(reach, 0.0F, false);
        if (world instanceof BlockHitResult blockHit && world.getType() == HitResult.Type.BLOCK) {
            final double dist = eyes.distanceToSqr(world.getLocation());
            if (dist < bestDist) {
                best = blockHit.getBlockPos();
            }
        }

        return best;
    }

    /**
     * When the drag wanders off any surface, project the cursor ray onto the horizontal plane at
     * the anchor's height and convert that point to a block, so the drag keeps growing along the
     * anchor's level. Returns {@code null} when the ray is parallel to the plane or the
     * intersection is behind the player / out of reach.
     */
    @Nullable
    private BlockPos traceOnAnchorPlane(Minecraft mc) {
        if (this.anchor == null) {
            return null;
        }
        final Vec3 eyes = mc.player.getEyePosition(1.0F);
        final Vec3 look = mc.player.getViewVector(1.0F);
        // The plane runs through the middle of the anchor's layer, so the hit point converts to a
        // block in that layer rather than landing on the boundary between two layers.
        final double planeY = this.anchor.getY() + 0.5;
        // A near-horizontal look would divide by almost zero and put the crossing far away, so it
        // gives no block.
        if (Math.abs(look.y) < 1.0e-4) {
            return null;
        }
        // Example: eyes at y 70 and anchor at y 64 give planeY 64.5. With look.y -0.5, t is 11,
        // which is accepted when the reach is at least 11.
        final double t = (planeY - eyes.y) / look.y;
        final double reach = ZoneFocusOptions.TOOL_REACH.getIntegerValue();
        if (t <= 0 || t > reach) {
            return null;
        }
        final Vec3 hit = eyes.add(look.scale(t));
        return BlockPos.containing(hit.x, planeY, hit.z);
    }

    /**
     * The face of the edited zone box the cursor ray hits, or the direction nearest to the view
     * direction when the player stands inside it.
     */
    @Nullable
    private Direction traceFace(Minecraft mc) {
        final ZoneBox box = this.getEditedBox();
        if (box == null) {
            return null;
        }
        final Vec3 eyes = mc.player.getEyePosition(1.0F);
        final double reach = ZoneFocusOptions.TOOL_REACH.getIntegerValue();
        final Vec3 end = eyes.add(mc.player.getViewVector(1.0F).scale(reach));
        final AABB aabb = box.toAabb();

        if (aabb.contains(eyes)) {
            /* Inside the box the ray-vs-face test degenerates — fall back to the dominant look axis. */
            final Vec3 look = mc.player.getViewVector(1.0F);
            return Direction.getApproximateNearest(look.x, look.y, look.z);
        }

        return aabb.clip(eyes, end)
                .map(hit -> faceOf(aabb, hit))
                .orElse(null);
    }

    @Nullable
    private static Direction faceOf(AABB aabb, Vec3 hit) {
        // Clip hit points lie on a face only up to floating-point error, hence the tolerance.
        // Checks run X, then Y, then Z, so a hit on an edge or corner reports the X face. The
        // result is null when no face is within tolerance.
        final double eps = 1.0e-3;
        if (Math.abs(hit.x - aabb.minX) < eps) return Direction.WEST;
        if (Math.abs(hit.x - aabb.maxX) < eps) return Direction.EAST;
        if (Math.abs(hit.y - aabb.minY) < eps) return Direction.DOWN;
        if (Math.abs(hit.y - aabb.maxY) < eps) return Direction.UP;
        if (Math.abs(hit.z - aabb.minZ) < eps) return Direction.NORTH;
        if (Math.abs(hit.z - aabb.maxZ) < eps) return Direction.SOUTH;
        return null;
    }

    // -- IMouseInputHandler ----------------

    /**
     * Scrolling with the tool active nudges the edited zone box's hovered face by one block in the
     * scroll direction. Returns {@code true} to consume the event, but only when there is a box
     * and a hovered face to act on.
     */
    public boolean onMouseScroll(double mouseX, double mouseY, double amount) {
        if (!this.isActive() || GuiUtils.getCurrentScreen() != null || amount == 0) {
            return false;
        }

        final ZoneBox box = this.getEditedBox();
        final Direction face = this.hoveredFace;
        // With no edited box (any kind but manual) or no hovered face, which includes the whole of
        // a drag, the event is left unconsumed.
        if (box == null || face == null) {
            return false;
        }

        // Each scroll event moves the face by one block whatever the amount; only the sign is
        // used.
        final ZoneBox moved = box.moveFace(face, amount > 0 ? 1 : -1);
        // Going through setManualBox reruns clamping and placement matching, stores the matched
        // placement's current origin, and resets the hidden set and selection.
        ZoneManager.getInstance().setManualBox(moved.min(), moved.max());
        return true;
    }

    /** Whether block interaction should be suppressed: while the tool is active and no screen is open. */
    public boolean shouldSuppressBlockInteraction() {
        return this.isActive() && GuiUtils.getCurrentScreen() == null;
    }
}
