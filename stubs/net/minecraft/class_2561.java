// Stand-in for Minecraft's Text: literal or translatable texts, resolved from the mod's en_us.json with %s arguments filled in.
package net.minecraft;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class class_2561 {
    /**
     * Only five game keys and this mod's en_us.json are known in this stub, while Minecraft loads
     * the language files of the game and of all mods.
     */
    private static final Map<String, String> LANG = load();
    private final String key;
    private final Object[] args;
    private final boolean literal;

    private class_2561(String key, Object[] args, boolean literal) {this.key = key; this.args = args; this.literal = literal;}
    public static class_2561 method_43473() {return method_43470("");}
    public static class_2561 method_43470(String text) {return new class_2561(text, new Object[0], true);}
    public static class_2561 method_43471(String key) {return method_43469(key);}
    public static class_2561 method_43469(String key, Object... args) {return new class_2561(key, args, false);}

    public String getString() {
        String format = LANG.get(key);
        if (literal || format == null) {return key;}
        return String.format(format, Arrays.stream(args).map(a -> a instanceof class_2561 text ? text.getString() : String.valueOf(a)).toArray());
    }

    // Minecraft's own texts that the mod's screens use, then the mod's language file
    private static Map<String, String> load() {
        Map<String, String> lang = new HashMap<>(Map.of("gui.done", "Done", "gui.cancel", "Cancel", "gui.back", "Back", "gui.yes", "Yes", "gui.no", "No"));
        try (InputStream in = class_2561.class.getResourceAsStream("/assets/velsatec/lang/en_us.json")) {
            if (in != null) {JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet().forEach(e -> lang.put(e.getKey(), e.getValue().getAsString()));}
        } catch (Exception e) {throw new IllegalStateException("Unreadable language file", e);}
        return lang;
    }
}
