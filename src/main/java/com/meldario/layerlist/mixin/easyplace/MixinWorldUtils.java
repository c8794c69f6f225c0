package com.meldario.layerlist.mixin.easyplace;

import com.meldario.layerlist.easyplace.AutoPlaceState;
import com.meldario.layerlist.easyplace.EasyPlaceModule;
import com.meldario.layerlist.easyplace.SoilDig;
import com.meldario.layerlist.easyplace.StateRepair;

import fi.dy.masa.litematica.util.WorldUtils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.world.InteractionResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks Litematica's {@code WorldUtils.doEasyPlaceAction}.
 *
 * <p>At HEAD, while {@link EasyPlaceModule} is active, state repair and then soil digging
 * get the first chance to handle the click; if either does, the easy-place action is
 * cancelled with {@link InteractionResult#SUCCESS}. {@link AutoPlaceState} is entered
 * for the duration of the action and exited again on return.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = WorldUtils.class, remap = false)
public abstract class MixinWorldUtils {

    /**
     * require = 0 lets the mixin apply even when this target method is absent, leaving the hook
     * inert.
     */
    @Inject(method = "doEasyPlaceAction", at = @At("HEAD"), cancellable = true, require = 0)
    private static void layerlist$enter(CallbackInfoReturnable<InteractionResult> cir) {
        if (!EasyPlaceModule.isActive()) {
            return;
        }
        // Entered before the handlers run, so state repair and soil digging execute inside the
        // auto-place state.
        AutoPlaceState.enter();
        boolean handled;
        try {
            // Short-circuit: soil digging runs only when state repair did not handle the click.
            handled = StateRepair.run() || SoilDig.run();
        } catch (final RuntimeException | LinkageError e) {
            /* a runtime fault falls through to Litematica's own action */
            return;
        }
        if (handled) {
            // Cancelling at HEAD skips the RETURN injector, so the state must be exited here.
            AutoPlaceState.exit();
            cir.setReturnValue(InteractionResult.SUCCESS);
        }
    }

    @Inject(method = "doEasyPlaceAction", at = @At("RETURN"), require = 0)
    private static void layerlist$exit(CallbackInfoReturnable<InteractionResult> cir) {
        // Pairs with the HEAD entry whenever Litematica's own action runs to a normal return.
        AutoPlaceState.exit();
    }
}
