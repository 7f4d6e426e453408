// Stand-in for Minecraft's CommandRegistryAccess, handed to command registration.
package net.minecraft;

/**
 * Empty in this stub, so it gives no registry lookups, unlike Minecraft's CommandRegistryAccess,
 * which supplies them to command registration.
 */
public class class_7157 {}
