// Stand-in for Minecraft's Screen: holds its widgets and hands a click to the button under the pointer.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    public static boolean controlDown;
    public static boolean shiftDown;
    public final class_2561 field_22785;
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    public class_327 field_22793;
    public final List<Object> children = new ArrayList<>();

    protected class_437(class_2561 title) {field_22785 = title;}
    public final void method_25423(class_310 client, int width, int height) {field_22787 = client; field_22793 = new class_327(); field_22789 = width; field_22790 = height; children.clear(); method_25426();}
    protected void method_25426() {}
    protected <T> T method_37063(T widget) {children.add(widget); return widget;}
    protected void method_37067() {children.clear();}
    protected void method_48265(Object element) {}

    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (Object child : List.copyOf(children)) {
            // The button argument is ignored, so any mouse button presses the widget, while
            // Minecraft's buttons react only to the left button.
            if (child instanceof class_4185 b && mouseX >= b.x && mouseY >= b.y && mouseX < b.x + b.width && mouseY < b.y + b.height) {
                if (!b.field_22763) {return false;}
                b.onPress.onPress(b);
                return true;
            }
        }
        return false;
    }
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {return false;}
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape closes the screen without asking method_25421, which Minecraft's screen checks
        // first.
        if (keyCode == 256) {method_25419(); return true;}
        return false;
    }
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {}
    public void method_25419() {field_22787.method_1507(null);}
    public boolean method_25421() {return true;}
    public static boolean method_25441() {return controlDown;}
    public static boolean method_25442() {return shiftDown;}
}
