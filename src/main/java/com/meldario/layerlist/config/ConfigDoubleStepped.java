/*
 * A double config option whose values snap to the nearest multiple of a step before the usual
 * min/max clamping.
 */
package com.meldario.layerlist.config;

import fi.dy.masa.malilib.config.options.ConfigDouble;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ConfigDoubleStepped extends ConfigDouble
{
    private final double step;

    public ConfigDoubleStepped(String name, double defaultValue, double minValue, double maxValue, double step)
    {
        super(name, defaultValue, minValue, maxValue, true, "");
        this.step = step;
    }

    @Override
    protected double getClampedValue(double value)
    {
        // With step 0.25, the value 0.6 gives 0.6 / 0.25 = 2.4, which rounds to 2 and yields 0.5;
        // super then clamps that to the range.
        return super.getClampedValue(Math.round(value / this.step) * this.step);
    }
}
