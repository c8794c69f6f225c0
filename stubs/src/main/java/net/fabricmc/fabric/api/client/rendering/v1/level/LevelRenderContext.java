// Stand-in for Fabric API's level render context: layerlist never reads it.
package net.fabricmc.fabric.api.client.rendering.v1.level;

/**
 * Declares no methods, unlike Fabric API's context, so listeners here get nothing from it.
 */
public interface LevelRenderContext {
}
