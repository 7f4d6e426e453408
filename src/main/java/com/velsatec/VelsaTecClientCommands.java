/*
 * Registers the /velsatec client command tree and implements each subcommand against files under
 * the velsatec config folder. The bare command opens CapeManagerScreen. equip, unequip and reload
 * change or reread the library and then ask CapeTextureManager to refresh asynchronously. folder
 * opens the directory, debug writes a diagnostics report and clearcache empties the cache
 * subfolder. Every handler reports through feedback, which returns the Brigadier result: 1 for
 * success and 0 for not-found or failure, with exceptions logged first by error.
 */
package com.velsatec;

import com.velsatec.common.AtomicFileWriter;
import com.velsatec.common.CapeDefinition;
import com.velsatec.common.CapeLibrary;
import com.velsatec.common.CapeLibraryRepository;
import com.velsatec.common.CapeLibraryService;
import com.velsatec.common.ConfigManager;
import com.velsatec.common.VelsaTecConfig;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Comparator;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class VelsaTecClientCommands {
    /**
     * Computed once when the class loads; every subcommand works under this folder.
     */
    private static final Path ROOT = FabricLoader.getInstance().getConfigDir().resolve("velsatec");

    private VelsaTecClientCommands() {
    }

    public static void register() {
        // greedyString takes the rest of the input, so cape names containing spaces can be
        // equipped.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> dispatcher.register(
                ClientCommandManager.literal("velsatec")
                        .executes(ctx -> openMenu())
                        .then(ClientCommandManager.literal("equip")
                                .then(ClientCommandManager.argument("name-or-id", StringArgumentType.greedyString())
                                        .executes(ctx -> equip(StringArgumentType.getString(ctx, "name-or-id")))))
                        .then(ClientCommandManager.literal("unequip")
                                .executes(ctx -> unequip()))
                        .then(ClientCommandManager.literal("reload")
                                .executes(ctx -> reload()))
                        .then(ClientCommandManager.literal("folder")
                                .executes(ctx -> folder()))
                        .then(ClientCommandManager.literal("debug")
                                .executes(ctx -> debug()))
                        .then(ClientCommandManager.literal("clearcache")
                                .executes(ctx -> clearCache()))
        ));
    }

    private static int openMenu() {
        class_310 client = class_310.method_1551();
        // Opening is queued on the client executor, so the command callback returns before the
        // screen changes.
        client.execute(() -> client.method_1507(new CapeManagerScreen()));
        return 1;
    }

    private static int equip(String query) {
        try {
            CapeLibraryService service = new CapeLibraryService(ROOT);
            // Matches the id or the name, ignoring case. If several capes match, the first in the
            // order returned by load wins.
            CapeDefinition cape = service.load().capes().stream()
                    .filter(c -> c.id().value().equalsIgnoreCase(query) || c.name().equalsIgnoreCase(query))
                    .findFirst().orElse(null);
            if (cape == null) {
                return feedback("command.velsatec.not_found", 0);
            }
            service.equip(cape.id().value());
            // The refresh is only requested after equip succeeds, so a failed equip leaves
            // textures unchanged.
            CapeTextureManager.getInstance().refreshAsync();
            return feedback("command.velsatec.equipped", 1, cape.name());
        } catch (Exception e) {
            return error(e);
        }
    }

    private static int unequip() {
        try {
            new CapeLibraryService(ROOT).unequip();
            CapeTextureManager.getInstance().refreshAsync();
            return feedback("command.velsatec.unequipped", 1);
        } catch (Exception e) {
            return error(e);
        }
    }

    private static int reload() {
        CapeTextureManager.getInstance().refreshAsync();
        return feedback("command.velsatec.reloaded", 1);
    }

    private static int folder() {
        try {
            Files.createDirectories(ROOT);
            // The directory is created first, so the folder command also works before anything has
            // been saved.
            class_156.method_668().method_672(ROOT.toFile());
            return feedback("command.velsatec.folder", 1);
        } catch (Exception e) {
            return error(e);
        }
    }

    private static int debug() {
        try {
            VelsaTecConfig config = new ConfigManager(ROOT).load();
            CapeLibrary library = new CapeLibraryRepository(ROOT).load();
            long cacheSize = directorySize(ROOT.resolve("cache"));
            // The report is plain key=value lines; a version that cannot be found is written as
            // unknown.
            String report = "Mc Cape diagnostics\n"
                    + "generatedAt=" + Instant.now() + "\n"
                    + "modVersion=0.1.0\n"
                    + "minecraftVersion=" + FabricLoader.getInstance().getModContainer("minecraft")
                    .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("unknown") + "\n"
                    + "fabricLoaderVersion=" + FabricLoader.getInstance().getModContainer("fabricloader")
                    .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("unknown") + "\n"
                    + "selectedCapeId=" + config.selectedCapeId() + "\n"
                    + "capeCount=" + library.capes().size() + "\n"
                    + "cacheBytes=" + cacheSize + "\n";
            Path output = ROOT.resolve("diagnostics.txt");
            AtomicFileWriter.writeUtf8(output, report);
            return feedback("command.velsatec.debug", 1, output.toString());
        } catch (Exception e) {
            return error(e);
        }
    }

    private static int clearCache() {
        try {
            Path cache = ROOT.resolve("cache");
            if (Files.exists(cache)) {
                try (var paths = Files.walk(cache)) {
                    // Deepest entries first so directories are empty when deleted
                    paths.sorted(Comparator.reverseOrder())
                            .filter(p -> !p.equals(cache))
                            .forEach(p -> { try { Files.deleteIfExists(p); } catch (Exception ignored) {} });
                }
            }
            // Recreates the folder, so the cache exists afterwards even if it was missing before.
            Files.createDirectories(cache);
            return feedback("command.velsatec.cache_cleared", 1);
        } catch (Exception e) {
            return error(e);
        }
    }

    private static long directorySize(Path directory) throws Exception {
        // A missing directory counts as zero bytes rather than an error.
        if (Files.notExists(directory)) return 0;
        try (var paths = Files.walk(directory)) {
            return paths.filter(Files::isRegularFile).mapToLong(p -> {
                // A file whose size cannot be read counts as 0, so one bad entry does not fail the
                // report.
                try { return Files.size(p); } catch (Exception e) { return 0; }
            }).sum();
        }
    }

    private static int error(Exception e) {
        VelsaTec.LOGGER.error("Mc Cape command failed", e);
        return feedback("command.velsatec.error", 0, e.getMessage());
    }

    private static int feedback(String key, int result, Object... args) {
        class_310 client = class_310.method_1551();
        // With no player present, the message is dropped but the result code is still returned.
        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43469(key, args), false);
        }
        return result;
    }
}
