// Stand-in for Litematica's SchematicVerifier: holds the selected mismatches it hands to the renderer.
package fi.dy.masa.litematica.schematic.verifier;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;

public class SchematicVerifier {
    /**
     * Nothing here ever fills this list, so both getters return empty lists, unlike Litematica's
     * verifier.
     */
    private final List<MismatchRenderPos> selectedMismatches = new ArrayList<>();

    public List<MismatchRenderPos> getSelectedMismatchPositionsForRender() {
        return new ArrayList<>(this.selectedMismatches);
    }

    public List<BlockPos> getSelectedMismatchBlockPositionsForRender() {
        List<BlockPos> list = new ArrayList<>();
        for (MismatchRenderPos mismatch : this.selectedMismatches) {
            list.add(mismatch.pos());
        }
        return list;
    }

    public enum MismatchType {
        MISSING,
        EXTRA,
        WRONG_BLOCK,
        WRONG_STATE
    }

    public record MismatchRenderPos(MismatchType type, BlockPos pos) {
    }
}
