/*
 * Swaps the cape in the skin textures a player returns, after the original lookup has finished,
 * for one chosen by the mod's managers. When neither manager supplies a texture, the original
 * result stands.
 */
package com.velsatec.mixin;

import com.velsatec.CapeTextureManager;
import com.velsatec.RemoteCapeClientManager;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_742.class)
public abstract class AbstractClientPlayerEntityMixin {
    /**
     * Injecting at RETURN means the original value already exists. Cancellable is needed for
     * setReturnValue to replace it.
     */
    @Inject(method = "getSkinTextures", at = @At("RETURN"), cancellable = true)
    private void velsatec$useLocalCape(CallbackInfoReturnable<class_8685> cir) {
        class_310 client = class_310.method_1551();
        class_742 self = (class_742) (Object) this;
        // The local player uses the selected cape; other players use the one received remotely
        class_2960 cape = client.field_1724 == self
                ? CapeTextureManager.getInstance().currentTexture()
                : RemoteCapeClientManager.getInstance().texture(self.method_5667());
        // Null means no override, so the player's own cape handling is kept.
        if (cape == null) return;

        class_8685 original = cir.getReturnValue();
        // The other five components are copied from the original, and the chosen cape goes in the
        // third slot.
        cir.setReturnValue(new class_8685(
                original.comp_1626(),
                original.comp_1911(),
                cape,
                        original.comp_1628(),
                        original.comp_1629(),
                        original.comp_1630()));
    }
}
