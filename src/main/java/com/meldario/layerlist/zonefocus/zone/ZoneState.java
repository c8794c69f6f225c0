/*
 * Holds the persisted definition of the zones: their kind, the grid counts on each axis, the
 * active zone index, the hidden zone indices and the manual corner points. toJson writes it as a
 * flat JSON object with positions and the hidden list encoded as comma-separated strings. fromJson
 * resets first, reads each key with a default, clamps counts and indices, and drops malformed
 * values, so a partial or damaged object still yields a usable state.
 */
package com.meldario.layerlist.zonefocus.zone;

import com.google.gson.JsonObject;

import fi.dy.masa.malilib.util.data.json.JsonUtils;

import java.util.LinkedHashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class ZoneState {
    public enum Kind {
        NONE,
        GRID,
        SUB_REGIONS,
        MANUAL
    }

    public Kind kind = Kind.NONE;

    public String placementName = "";

    /**
     * Grid divisions per axis; fromJson raises any value below 1 to 1.
     */
    public int nx = 1;
    public int ny = 1;
    public int nz = 1;

    /**
     * fromJson keeps this at 0 or above but does not check it against the number of zones.
     */
    public int activeIndex;

    /**
     * Insertion order makes the saved list stable, and the set rules out duplicate indices.
     */
    public final Set<Integer> hidden = new LinkedHashSet<>();

    public boolean showHidden;

    @Nullable
    public BlockPos manualMin;

    @Nullable
    public BlockPos manualMax;

    @Nullable
    public BlockPos manualOrigin;

    public void reset() {
        this.kind = Kind.NONE;
        this.placementName = "";
        this.nx = 1;
        this.ny = 1;
        this.nz = 1;
        this.activeIndex = 0;
        this.hidden.clear();
        this.showHidden = false;
        this.manualMin = null;
        this.manualMax = null;
        this.manualOrigin = null;
    }

    public JsonObject toJson() {
        JsonObject obj = new JsonObject();

        obj.addProperty("kind", this.kind.name());
        obj.addProperty("placement", this.placementName);
        obj.addProperty("nx", this.nx);
        obj.addProperty("ny", this.ny);
        obj.addProperty("nz", this.nz);
        obj.addProperty("active", this.activeIndex);
        obj.addProperty("show_hidden", this.showHidden);

        // Written only when not empty, for example indices 2 and 5 become "2,5"; a missing key
        // reads back as an empty set.
        if (this.hidden.isEmpty() == false) {
            StringBuilder hiddenList = new StringBuilder();
            for (int idx : this.hidden) {
                if (hiddenList.length() > 0) {
                    hiddenList.append(',');
                }
                hiddenList.append(idx);
            }
            obj.addProperty("hidden", hiddenList.toString());
        }

        putPos(obj, "manual_min", this.manualMin);
        putPos(obj, "manual_max", this.manualMax);
        putPos(obj, "manual_origin", this.manualOrigin);

        return obj;
    }

    public void fromJson(JsonObject obj) {
        reset();

        try {
            // An unknown or wrongly cased name makes valueOf throw IllegalArgumentException, which
            // falls back to NONE.
            this.kind = Kind.valueOf(JsonUtils.getStringOrDefault(obj, "kind", "NONE"));
        } catch (IllegalArgumentException e) {
            this.kind = Kind.NONE;
        }

        this.placementName = JsonUtils.getStringOrDefault(obj, "placement", "");
        this.nx = Math.max(1, JsonUtils.getIntegerOrDefault(obj, "nx", 1));
        this.ny = Math.max(1, JsonUtils.getIntegerOrDefault(obj, "ny", 1));
        this.nz = Math.max(1, JsonUtils.getIntegerOrDefault(obj, "nz", 1));
        this.activeIndex = Math.max(0, JsonUtils.getIntegerOrDefault(obj, "active", 0));
        this.showHidden = JsonUtils.getBooleanOrDefault(obj, "show_hidden", false);

        readHidden(JsonUtils.getStringOrDefault(obj, "hidden", ""), this.hidden);

        this.manualMin = readPos(obj, "manual_min");
        this.manualMax = readPos(obj, "manual_max");
        this.manualOrigin = readPos(obj, "manual_origin");

        // A manual zone needs both corners, so without either it is demoted to NONE; the origin
        // remains optional.
        if (this.kind == Kind.MANUAL && (this.manualMin == null || this.manualMax == null)) {
            this.kind = Kind.NONE;
        }
    }

    private static void readHidden(String csv, Set<Integer> out) {
        out.clear();

        // Blank, non-numeric and negative tokens are skipped, so " 3, x,-1,,7" yields 3 and 7, and
        // an empty string yields nothing.
        for (String raw : csv.split(",")) {
            String token = raw.trim();
            if (token.isEmpty()) {
                continue;
            }

            try {
                int idx = Integer.parseInt(token);
                if (idx >= 0) {
                    out.add(idx);
                }
            } catch (NumberFormatException ignored) {
            }
        }
    }

    private static void putPos(JsonObject obj, String key, @Nullable BlockPos pos) {
        if (pos != null) {
            // Stored as "x,y,z"; a null position writes no key at all.
            obj.addProperty(key, pos.getX() + "," + pos.getY() + "," + pos.getZ());
        }
    }

    @Nullable
    private static BlockPos readPos(JsonObject obj, String key) {
        String value = JsonUtils.getStringOrDefault(obj, key, "");
        String[] parts = value.split(",");

        // A missing key reads as an empty string, which splits into one part and so returns null,
        // as does any count other than three.
        if (parts.length != 3) {
            return null;
        }

        try {
            return new BlockPos(
                    Integer.parseInt(parts[0].trim()),
                    Integer.parseInt(parts[1].trim()),
                    Integer.parseInt(parts[2].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
