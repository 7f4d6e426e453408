// Stand-in for Minecraft's Session: the username, uuid and access token that the launcher passes.
package net.minecraft;

import java.util.UUID;

public record class_320(String method_1676, UUID method_44717, String method_1674) {}
