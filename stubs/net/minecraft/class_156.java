// Stand-in for Minecraft's Util: opening a folder prints the folder it would open in the system's file browser.
package net.minecraft;

import java.io.File;

public class class_156 {
    private static final class_158 OS = new class_158();

    public static class_158 method_668() {return OS;}

    public static class class_158 {
        public void method_672(File file) {System.out.println("[open] " + file.getAbsolutePath());}
    }
}
