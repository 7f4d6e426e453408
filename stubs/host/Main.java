// Stand-in for Minecraft's main on the console: boots the mods on the classpath, runs 20 ticks a second and plays a player's typed input.
package host;

import com.google.gson.JsonElement;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;

public final class Main {
    public static final CommandDispatcher<FabricClientCommandSource> DISPATCHER = new CommandDispatcher<>();

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {options.put(args[i], args[i + 1]);}
        List<UUID> others = new ArrayList<>();
        for (String other : options.getOrDefault("--others", "").split(",")) {if (!other.isBlank()) {others.add(uuid(other));}}
        boot(Path.of(options.getOrDefault("--gameDir", ".")), options.getOrDefault("--username", "Player"), options.containsKey("--uuid") ? uuid(options.get("--uuid")) : null, options.getOrDefault("--accessToken", ""), others);
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {for (String line; (line = in.readLine()) != null;) {lines.add(line);}} catch (Exception ignored) {}
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        // One typed line a tick, as the game reads input between ticks
        for (long nextTick = System.nanoTime(), printAt = 0;; nextTick += 50_000_000) {
            Thread.sleep(Math.max(0, (nextTick - System.nanoTime()) / 1_000_000));
            tick();
            String line = lines.poll();
            if (line != null && line.trim().equals("quit")) {break;}
            if (line != null) {handle(line); printAt = System.nanoTime() + 300_000_000;}
            // The screen is printed a few ticks after the last line, once quick background work has come back
            else if (printAt != 0 && System.nanoTime() > printAt) {System.out.println(screenText()); printAt = 0;}
        }
        System.exit(0);
    }

    public static void boot(Path gameDir, String username, UUID uuid, String accessToken, List<UUID> others) throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        class_310 client = class_310.method_1551();
        client.session = new class_320(username, uuid, accessToken);
        client.field_1724 = new class_746(uuid == null ? UUID.randomUUID() : uuid);
        List<class_742> players = new ArrayList<>(List.of(client.field_1724));
        others.forEach(other -> players.add(new class_742(other)));
        client.field_1687 = new class_638(players);
        for (FabricLoader.Mod mod : FabricLoader.getInstance().getMods()) {
            if (!mod.json().has("entrypoints")) {continue;}
            // Each client entrypoint is taken as a plain class name in this stub, while Fabric
            // Loader also accepts object entries that name a language adapter.
            for (JsonElement entry : mod.json().getAsJsonObject("entrypoints").getAsJsonArray("client")) {((ClientModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();}
        }
        ClientCommandRegistrationCallback.EVENT.invoker().register(DISPATCHER, new class_7157());
    }

    public static void tick() {
        class_310.method_1551().runTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(class_310.method_1551());
    }

    public static void handle(String line) {
        class_437 screen = class_310.method_1551().screen;
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        try {
            // Commands run with a null source in this stub, whereas Fabric passes a client command
            // source.
            if (line.startsWith("/")) {DISPATCHER.execute(line.substring(1), null);}
            else if (line.isBlank()) {return;}
            else if (screen == null) {System.out.println("[host] no screen is open");}
            else if (words[0].equals("click")) {
                List<class_4185> buttons = screen.children.stream().filter(c -> c instanceof class_4185).map(c -> (class_4185) c).toList();
                class_4185 button = buttons.stream().filter(b -> b.message.getString().equals(rest)).findFirst().orElse(buttons.stream().filter(b -> b.message.getString().contains(rest)).findFirst().orElse(null));
                if (button == null) {System.out.println("[host] no button " + rest);} else {screen.method_25402(button.x + button.width / 2.0, button.y + button.height / 2.0, 0);}
            } else if (words[0].equals("type")) {screen.children.stream().filter(c -> c instanceof class_342).findFirst().ifPresent(f -> ((class_342) f).method_1852(rest));}
            else if (words[0].equals("mouse")) {
                String[] at = rest.split(" ");
                screen.method_25402(Double.parseDouble(at[0]), Double.parseDouble(at[1]), at.length > 2 ? Integer.parseInt(at[2]) : 0);
            } else if (words[0].equals("key")) {
                class_437.controlDown = rest.contains("ctrl"); class_437.shiftDown = rest.contains("shift");
                // The scan code is fixed at 0 here, where the game passes the one GLFW reports.
                // The modifier bits follow GLFW: shift is 1 and control is 2.
                screen.method_25404(Integer.parseInt(rest.split(" ")[0]), 0, (class_437.controlDown ? 2 : 0) | (class_437.shiftDown ? 1 : 0));
                class_437.controlDown = false; class_437.shiftDown = false;
            } else {System.out.println("[host] unknown input: " + line);}
        } catch (CommandSyntaxException e) {System.out.println("[error] " + e.getMessage());}
    }

    public static String screenText() {
        class_437 screen = class_310.method_1551().screen;
        if (screen == null) {return "[screen] none";}
        class_332 context = new class_332();
        screen.method_25394(context, 0, 0, 0);
        StringBuilder out = new StringBuilder("[screen] " + screen.field_22785.getString());
        context.texts.stream().filter(t -> !t.equals(screen.field_22785.getString())).forEach(t -> out.append("\n  ").append(t));
        for (Object child : screen.children) {
            if (child instanceof class_4185 b) {out.append("\n  [").append(b.message.getString()).append(b.field_22763 ? "]" : "] (inactive)");}
            if (child instanceof class_342 f) {out.append("\n  text field: ").append(f.method_1882());}
        }
        return out.toString();
    }

    // The launcher passes uuids without dashes
    private static UUID uuid(String value) {return UUID.fromString(value.length() == 32 ? value.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5") : value);}
}
