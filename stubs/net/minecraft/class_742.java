// Stand-in for Minecraft's AbstractClientPlayerEntity: a player of the world.
package net.minecraft;

import java.util.UUID;

public class class_742 {
    private final UUID uuid;

    public class_742(UUID uuid) {this.uuid = uuid;}
    public UUID method_5667() {return uuid;}
}
