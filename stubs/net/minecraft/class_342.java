// Stand-in for Minecraft's TextFieldWidget: its text, cut to its maximum length.
package net.minecraft;

public class class_342 {
    private String text = "";
    private int maxLength = 32;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {}
    public void method_1852(String value) {text = value.length() > maxLength ? value.substring(0, maxLength) : value;}
    public void method_1880(int length) {maxLength = length; method_1852(text);}
    public String method_1882() {return text;}
}
