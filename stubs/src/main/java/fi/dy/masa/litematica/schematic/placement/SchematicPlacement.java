// Stand-in for Litematica's SchematicPlacement: a schematic placed at an origin with rotation,
// mirror, sub-region placements, an enabled flag and a name.
package fi.dy.masa.litematica.schematic.placement;

import fi.dy.masa.litematica.materials.MaterialListBase;
import fi.dy.masa.litematica.materials.MaterialListUtils;
import fi.dy.masa.litematica.schematic.LitematicaSchematic;
import fi.dy.masa.litematica.schematic.container.LitematicaBlockStateContainer;
import fi.dy.masa.litematica.selection.Box;
import fi.dy.masa.litematica.util.PositionUtils;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class SchematicPlacement {
    private final LitematicaSchematic schematic;
    private final Map<String, SubRegionPlacement> relativeSubRegionPlacements = new LinkedHashMap<>();
    private BlockPos origin;
    private String name;
    private Rotation rotation = Rotation.NONE;
    private Mirror mirror = Mirror.NONE;
    private boolean enabled;
    @Nullable private MaterialListBase materialList;

    /**
     * The enableRender argument is ignored in this stub, which keeps no render flag; Litematica's
     * placement stores it to decide whether the placement is rendered.
     */
    private SchematicPlacement(LitematicaSchematic schematic, BlockPos origin, String name, boolean enabled, boolean enableRender) {
        this.schematic = schematic;
        this.origin = origin;
        this.name = name;
        this.enabled = enabled;
        for (Map.Entry<String, BlockPos> e : schematic.getAreaPositions().entrySet()) {
            this.relativeSubRegionPlacements.put(e.getKey(), new SubRegionPlacement(e.getValue(), e.getKey()));
        }
    }

    public static SchematicPlacement createFor(LitematicaSchematic schematic, BlockPos origin, String name,
                                               boolean enabled, boolean enableRender) {
        return new SchematicPlacement(schematic, origin, name, enabled, enableRender);
    }

    /** An enabled, rendering placement of a one-region schematic holding {@code blocks} (relative to {@code origin}). */
    public static SchematicPlacement create(String name, BlockPos origin, Map<BlockPos, BlockState> blocks) {
        return createFor(LitematicaSchematic.fromBlocks(name, blocks), origin, name, true, true);
    }

    public LitematicaSchematic getSchematic() {
        return this.schematic;
    }

    public String getName() {
        return this.name;
    }

    public BlockPos getOrigin() {
        return this.origin;
    }

    public Rotation getRotation() {
        return this.rotation;
    }

    public Mirror getMirror() {
        return this.mirror;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Nullable
    public SubRegionPlacement getRelativeSubRegionPlacement(String areaName) {
        return this.relativeSubRegionPlacements.get(areaName);
    }

    public Collection<SubRegionPlacement> getAllSubRegionsPlacements() {
        return this.relativeSubRegionPlacements.values();
    }

    /** World-space boxes of the sub-regions meeting {@code required}, keyed by region name. */
    public Map<String, Box> getSubRegionBoxes(SubRegionPlacement.RequiredEnabled required) {
        Map<String, Box> boxes = new LinkedHashMap<>();
        for (SubRegionPlacement sub : this.relativeSubRegionPlacements.values()) {
            LitematicaBlockStateContainer container = this.schematic.getSubRegionContainer(sub.getName());
            if (container == null || !sub.matchesRequirement(required)) {
                continue;
            }
            Vec3i size = container.getSize();
            BlockPos end = PositionUtils.getTransformedBlockPos(
                new BlockPos(size.getX() - 1, size.getY() - 1, size.getZ() - 1), sub.getMirror(), sub.getRotation());
            BlockPos rel1 = sub.getPos();
            BlockPos rel2 = new BlockPos(rel1.getX() + end.getX(), rel1.getY() + end.getY(), rel1.getZ() + end.getZ());
            boxes.put(sub.getName(), new Box(this.toWorld(rel1), this.toWorld(rel2), sub.getName()));
        }
        return boxes;
    }

    private BlockPos toWorld(BlockPos relative) {
        BlockPos p = PositionUtils.getTransformedBlockPos(relative, this.mirror, this.rotation);
        return new BlockPos(this.origin.getX() + p.getX(), this.origin.getY() + p.getY(), this.origin.getZ() + p.getZ());
    }

    /** The material list of this placement: every non-air block of its enabled sub-regions, all counted as missing. */
    public MaterialListBase getMaterialList() {
        if (this.materialList == null) {
            Object2IntOpenHashMap<BlockState> total = new Object2IntOpenHashMap<>();
            for (SubRegionPlacement sub : this.relativeSubRegionPlacements.values()) {
                LitematicaBlockStateContainer container = this.schematic.getSubRegionContainer(sub.getName());
                if (container == null || !sub.isEnabled()) {
                    continue;
                }
                Vec3i size = container.getSize();
                for (int y = 0; y < size.getY(); y++) {
                    for (int z = 0; z < size.getZ(); z++) {
                        for (int x = 0; x < size.getX(); x++) {
                            BlockState state = container.get(x, y, z);
                            if (!state.isAir()) {
                                total.addTo(state, 1);
                            }
                        }
                    }
                }
            }
            this.materialList = new MaterialListBase(
                MaterialListUtils.getMaterialList(total, total, new Object2IntOpenHashMap<>(), null));
        }
        return this.materialList;
    }
}
