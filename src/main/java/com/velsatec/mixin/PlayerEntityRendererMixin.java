/*
 * Reshapes the cape motion values for the local player after the renderer has computed them, using
 * the physics mode held by the texture manager. The three values are wrapped into a state, passed
 * through a new solver with a factor of 1.0, and written back into the render state in place.
 */
package com.velsatec.mixin;

import com.velsatec.CapeTextureManager;
import com.velsatec.common.CapePhysicsMode;
import com.velsatec.common.CapePhysicsSolver;
import com.velsatec.common.CapePhysicsState;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_310;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class PlayerEntityRendererMixin {
    @Inject(method = "updateCape", at = @At("RETURN"))
    private static void velsatec$applyPhysicsMode(class_742 player, class_10055 state, float tickDelta, CallbackInfo ci) {
        // Other players keep their unmodified motion.
        if (class_310.method_1551().field_1724 != player) return;
        CapePhysicsMode mode = CapeTextureManager.getInstance().physicsMode();
        // FULL leaves the computed values untouched, so the solver is skipped.
        if (mode == CapePhysicsMode.FULL) return;
        CapePhysicsState shaped = new CapePhysicsSolver().applyMode(
                new CapePhysicsState(state.field_53536, state.field_53537, state.field_53538),
                mode,
                1.0f
        );
        state.field_53536 = shaped.lift();
        state.field_53537 = shaped.swing();
        state.field_53538 = shaped.sideways();
    }
}
