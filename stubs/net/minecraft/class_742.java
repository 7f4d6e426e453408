// Stand-in for Minecraft's AbstractClientPlayerEntity: a player of the world with the game's default skin and no cape.
package net.minecraft;

import java.util.UUID;

public class class_742 {
    private final UUID uuid;

    public class_742(UUID uuid) {this.uuid = uuid;}
    public UUID method_5667() {return uuid;}
    public class_8685 method_52814() {return new class_8685(class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png"), null, null, null, class_8685.class_7920.WIDE, false);}
}
