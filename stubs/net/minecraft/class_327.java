// Stand-in for Minecraft's TextRenderer; the renderer is not rebuilt.
package net.minecraft;

public class class_327 {}
