// Stand-in for Minecraft's BlockBehaviour: holds the Properties a block is built with.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return this.properties;
    }

    public static class Properties {
        private MapColor mapColor = MapColor.NONE;
        private boolean hasCollision = true;
        private boolean canOcclude = true;
        private boolean replaceable;
        private boolean air;

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        public Properties mapColor(MapColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties noCollision() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties air() {
            this.air = true;
            return this;
        }

        public MapColor mapColor() {
            return this.mapColor;
        }

        public boolean hasCollision() {
            return this.hasCollision;
        }

        public boolean canOcclude() {
            return this.canOcclude;
        }

        public boolean isReplaceable() {
            return this.replaceable;
        }

        public boolean isAir() {
            return this.air;
        }
    }
}
