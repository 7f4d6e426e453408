// Stand-in for Minecraft's ClientPlayerEntity: the local player, whose chat lines are printed and kept.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_746 extends class_742 {
    public final List<String> chat = new ArrayList<>();

    public class_746(UUID uuid) {super(uuid);}
    public void method_7353(class_2561 text, boolean overlay) {chat.add(text.getString()); System.out.println("[chat] " + text.getString());}
}
