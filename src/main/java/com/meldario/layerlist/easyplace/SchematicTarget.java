package com.meldario.layerlist.easyplace;

import com.meldario.layerlist.config.LayerListConfigs;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.materials.MaterialCache;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacementManager;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Whether a schematic position wants a click at all, and whether the item for it exists.
 */
@Environment(EnvType.CLIENT)
public final class SchematicTarget
{
    private SchematicTarget() {}

    /**
     * Does this position want a right click at all?  Positions whose placement is still
     * awaiting confirmation within the configured window do not.
     *
     * @param pos the position
     * @return {@code true} when a click here changes something
     */
    public static boolean needsClick(BlockPos pos)
    {
        Minecraft mc = Minecraft.getInstance();

        // Without a world this answers false, even though actionable alone would answer true.
        if (mc.level == null || !actionable(pos))
        {
            return false;
        }

        // A position whose placement is still waiting to be confirmed within the configured window
        // is not clicked again.
        return !AutoPlaceState.isConfirmationPending(pos, mc.level.getBlockState(pos), LayerListConfigs.EP_CONFIRM_WINDOW.getIntegerValue());
    }

    /**
     * Does the schematic want something at this position that the world does not have yet,
     * and is the item for it available?  Without a world or a schematic world this answers
     * {@code true}.
     *
     * @param pos the position
     * @return {@code true} when the position is worth acting on
     */
    public static boolean actionable(BlockPos pos)
    {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        WorldSchematic schematic = schematicWorld();

        // With no world or no schematic, the answer is true, so callers proceed instead of
        // blocking.
        if (level == null || schematic == null)
        {
            return true;
        }

        BlockState wanted = schematic.getBlockState(pos);
        BlockState world = level.getBlockState(pos);

        // Block states are shared instances, so != means the states differ. Each following check
        // names a difference that still counts as done. With EP_SKIP_WRONG on, a non-replaceable
        // block that differs only in placement is skipped.
        if (!wanted.isAir() && wanted != world && !GrowingPlants.satisfies(wanted, world)
                && !DoubleChest.awaitingPartner(wanted, world) && !Rails.onlyShapeDiffers(wanted, world)
                && !Connections.onlyConnectionsDiffer(wanted, world) && !GrassSwap.satisfies(wanted, world)
                && !Controllable.placementCannotChange(wanted, world)
                && (!LayerListConfigs.EP_SKIP_WRONG.getBooleanValue() || world.canBeReplaced()
                        || !Controllable.placementOnlyDiffers(wanted, world)))
        {
            // Only a position that still wants work is checked for the item.
            return hasItem(schematic, pos, wanted);
        }

        return false;
    }

    /**
     * Does this position lie inside the box of a placed schematic part?
     *
     * @param pos the position
     * @return {@code true} when a placed schematic owns this cell
     */
    public static boolean insideSchematic(BlockPos pos)
    {
        try
        {
            // Only placement parts touching this position's chunk are fetched; each box is then
            // tested for the exact cell.
            for (SchematicPlacementManager.PlacementPart part : DataManager.getSchematicPlacementManager().getAllPlacementsTouchingChunk(pos))
            {
                if (part.getBox().contains(pos))
                {
                    return true;
                }
            }

            return false;
        }
        catch (RuntimeException | LinkageError e)
        {
            // A failing lookup counts as outside every schematic.
            return false;
        }
    }

    /**
     * Is there a build item for this state?  When the lookup fails, this answers {@code true}.
     *
     * @param schematic the schematic world
     * @param pos the position
     * @param wanted the schematic state
     * @return {@code true} when a non-empty stack comes back
     */
    public static boolean hasItem(WorldSchematic schematic, BlockPos pos, BlockState wanted)
    {
        try
        {
            ItemStack stack = MaterialCache.getInstance().getRequiredBuildItemForState(wanted, schematic, pos);
            return stack != null && !stack.isEmpty();
        }
        catch (RuntimeException | LinkageError e)
        {
            // A failing lookup answers true, so an error does not hold placement back.
            return true;
        }
    }

    /** {@code null} while no schematic world is loaded, so {@link #actionable} stays open. */
    @Nullable
    private static WorldSchematic schematicWorld()
    {
        try
        {
            return SchematicWorldHandler.getSchematicWorld();
        }
        catch (RuntimeException | LinkageError e)
        {
            return null;
        }
    }
}
