// Stand-in for Minecraft's ProfilerFiller: layerlist only passes it along.
package net.minecraft.util.profiling;

/**
 * Declares nothing here, unlike Minecraft's profiler.
 */
public interface ProfilerFiller {
}
