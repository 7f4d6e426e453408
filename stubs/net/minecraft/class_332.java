// Stand-in for Minecraft's DrawContext: the renderer is not rebuilt; it records the texts drawn for the host to print.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final List<String> texts = new ArrayList<>();

    public void method_25294(int x1, int y1, int x2, int y2, int argb) {}
    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int rgb) {if (!text.getString().isEmpty()) {texts.add(text.getString());}}
}
