/*
 * Watches client-side block updates and, only while the built-in ZoneFocus module is active, hands
 * each real change first to the zone scanner and then to the ghost refresh.
 */
package com.meldario.layerlist.mixin.zonefocus;

import com.meldario.layerlist.zonefocus.ZoneFocusModule;
import com.meldario.layerlist.zonefocus.render.GhostRefresh;
import com.meldario.layerlist.zonefocus.zone.ZoneScanner;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientLevel.class)
public abstract class MixinClientLevel
{
    /**
     * Forwards client block changes to the zone scanner and the ghost refresh while ZoneFocus is active.
     */
    @Inject(method = "sendBlockUpdated", at = @At("HEAD"), require = 0)
    private void layerlist_zf_onBlockChanged(BlockPos pos, BlockState old, BlockState state, int flags, CallbackInfo ci)
    {
        // Updates whose old and new state are the same instance are dropped, so neither listener
        // sees them. The check runs at HEAD, before the level handles the update itself.
        if (old != state && ZoneFocusModule.isActive())
        {
            ZoneScanner.getInstance().onBlockChanged(pos, old, state);
            GhostRefresh.onBlockChanged(pos);
        }
    }
}
