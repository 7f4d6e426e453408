// Stand-in for Minecraft's PlayerEntityRenderState: the three cape-motion values.
package net.minecraft;

public class class_10055 {
    public float field_53536;
    public float field_53537;
    public float field_53538;
}
