// Stand-in for Minecraft's MinecraftClient: one instance whose queued tasks the host runs on its client thread.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_1060 textureManager = new class_1060();
    public class_746 field_1724;
    public class_638 field_1687;
    public class_320 session;
    public class_437 screen;

    public static class_310 method_1551() {return INSTANCE;}
    public void execute(Runnable task) {tasks.add(task);}
    public void runTasks() {for (Runnable task; (task = tasks.poll()) != null;) task.run();}
    /**
     * This stub always sizes screens 427 by 240, while Minecraft uses the window's scaled size.
     */
    public void method_1507(class_437 next) {screen = next; if (next != null) next.method_25423(this, 427, 240);}
    public class_320 method_1548() {return session;}
    public class_1060 method_1531() {return textureManager;}
}
