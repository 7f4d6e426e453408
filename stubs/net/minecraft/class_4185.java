// Stand-in for Minecraft's ButtonWidget and its builder.
package net.minecraft;

public class class_4185 {
    public boolean field_22763 = true;
    public class_2561 message;
    /**
     * onPress is only stored and nothing here calls it, while Minecraft's button runs it when
     * clicked or activated by keyboard.
     */
    public final class_4241 onPress;
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    private class_4185(class_7840 builder) {message = builder.message; onPress = builder.onPress; x = builder.x; y = builder.y; width = builder.width; height = builder.height;}
    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {return new class_7840(message, onPress);}
    public void method_25355(class_2561 text) {message = text;}

    public interface class_4241 { void onPress(class_4185 button); }

    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, width = 150, height = 20;

        private class_7840(class_2561 message, class_4241 onPress) {this.message = message; this.onPress = onPress;}
        public class_7840 method_46434(int x, int y, int width, int height) {this.x = x; this.y = y; this.width = width; this.height = height; return this;}
        public class_4185 method_46431() {return new class_4185(this);}
    }
}
