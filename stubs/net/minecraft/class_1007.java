// Stand-in for Minecraft's PlayerEntityRenderer, the target of the mod's cape-motion mixin; the renderer itself is not rebuilt.
package net.minecraft;

public class class_1007 {}
