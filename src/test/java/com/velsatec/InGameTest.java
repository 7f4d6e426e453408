/*
 * Drives the mod end to end through host.Main, booted once into target/test-game. Each test types
 * commands or clicks with Main.handle, then waits with until for the asynchronous work to show up
 * in chat, screen text, files under ROOT or the client's texture map. CLIENT and CAPES are shared
 * by all tests, so clean closes the screen, deletes ROOT, replaces the world and chat and
 * refreshes the textures before each one.
 */
package com.velsatec;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.sun.net.httpserver.HttpsServer;
import com.velsatec.common.*;
import host.Main;
import host.OnlineServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import net.minecraft.*;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Each feature as a player uses it: typed commands and clicks through the host stand-in, read back from chat, screens, files and textures
class InGameTest {
    static final UUID PLAYER = UUID.fromString("069a79f4-44e9-4726-a5be-fca90e38aaf5");
    /**
     * Must be config/velsatec under the game directory given to Main.boot, since the mod writes
     * there and the tests read it back.
     */
    static final Path ROOT = Path.of("target/test-game/config/velsatec");
    static final class_310 CLIENT = class_310.method_1551();
    static final CapeTextureManager CAPES = CapeTextureManager.getInstance();

    @BeforeAll static void boot() throws Exception {Main.boot(Path.of("target/test-game"), "Steve", PLAYER, "token", List.of());}

    @BeforeEach void clean() throws Exception {
        CLIENT.method_1507(null); settle();
        // Walks in reverse order so files go before their folders, letting each directory be empty
        // when it is deleted.
        if (Files.exists(ROOT)) {try (var paths = Files.walk(ROOT)) {paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);}}
        // A world holding only the local player drops any remote player a test added.
        CLIENT.field_1687 = new class_638(List.of(CLIENT.field_1724)); CLIENT.field_1724.chat.clear();
        CAPES.refreshAsync(); settle();
    }

    /**
     * A fixed wait of 15 ticks about 20 ms apart, for work with nothing to poll on.
     */
    static void settle() throws Exception {for (int i = 0; i < 15; i++) {Main.tick(); Thread.sleep(20);}}
    /**
     * Polls every 10 ms for up to 10 seconds, ticking the host each time; on timeout the failure
     * message is the current screen text.
     */
    static void until(BooleanSupplier done) throws Exception {for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(10)) {assertTrue(System.currentTimeMillis() < end, Main.screenText()); Main.tick();}}
    /**
     * A missing file reads as an empty string, so contains checks fail instead of throwing.
     */
    static String read(String file) {try {return Files.exists(ROOT.resolve(file)) ? Files.readString(ROOT.resolve(file)) : "";} catch (Exception e) {throw new IllegalStateException(e);}}
    static String lastChat() {return CLIENT.field_1724.chat.get(CLIENT.field_1724.chat.size() - 1);}
    static class_1043 texture(class_2960 id) {return (class_1043) CLIENT.method_1531().textures.get(id);}

    // A cape PNG in imports/ whose frames of width / 2 rows are each one colour
    static Path png(String name, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // Each band of width / 2 rows is one colour: with width 64, rows 0 to 31 are 0xFF112233,
        // rows 32 to 63 are 0xFF516273 and rows 64 to 95 are 0xFF91A2B3.
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) {image.setRGB(x, y, 0xFF112233 + y / (width / 2) * 0x404040);}
        Files.createDirectories(ROOT.resolve("imports"));
        ImageIO.write(image, "png", ROOT.resolve("imports/" + name).toFile());
        return ROOT.resolve("imports/" + name);
    }
    /**
     * A 64-wide PNG that is 32 high is one frame, and one that is 96 high is three frames.
     */
    static String imported(String name, int height) throws Exception {return new CapeImporter(ROOT).importPng(png(name + ".png", 64, height), name).cape().id().value();}

    @Test void commandsDriveTheLibraryAndTheEquippedCape() throws Exception {
        String id = imported("Blue Cape", 32);
        // Name matching ignores case: BLUE CAPE finds Blue Cape, and the upper-cased id below
        // works the same way.
        Main.handle("/velsatec equip BLUE CAPE");
        until(() -> CAPES.currentTexture() != null);
        class_2960 shown = CAPES.currentTexture();
        // Pixel (5, 5) lies in the first band, so it has the first frame's colour.
        assertEquals(0xFF112233, texture(shown).image.image.getRGB(5, 5));
        assertEquals("Equipped cape Blue Cape", lastChat());
        assertTrue(read("config.json").contains(id));
        Main.handle("/velsatec equip " + id.toUpperCase()); assertEquals("Equipped cape Blue Cape", lastChat());
        Main.handle("/velsatec equip red"); assertEquals("No such cape", lastChat());
        Files.createDirectories(ROOT.resolve("cache/skins")); Files.writeString(ROOT.resolve("cache/skins/a"), "abc");
        Main.handle("/velsatec debug");
        assertTrue(read("diagnostics.txt").contains("minecraftVersion=1.21.4\nfabricLoaderVersion=0.16.0\nselectedCapeId=" + id + "\ncapeCount=1\ncacheBytes=3\n"));
        Main.handle("/velsatec clearcache");
        try (var left = Files.list(ROOT.resolve("cache"))) {assertEquals(0, left.count());}
        Main.handle("/velsatec folder"); assertEquals("Opened the cape folder", lastChat());
        Main.handle("/velsatec unequip");
        until(() -> CAPES.currentTexture() == null);
        assertNull(texture(shown));
        assertFalse(read("config.json").contains(id));
        // A hand-written config that takes effect only through reload.
        Files.writeString(ROOT.resolve("config.json"), "{\"physicsMode\": \"REDUCED\", \"onlineFeatures\": true, \"showRemoteCapes\": true}");
        Main.handle("/velsatec reload");
        until(() -> CAPES.physicsMode() == CapePhysicsMode.REDUCED && CAPES.onlineFeatures());
        // A misspelled subcommand makes the dispatcher throw instead of running anything.
        assertThrows(CommandSyntaxException.class, () -> Main.DISPATCHER.execute("velsatec equp x", null));
    }

    @Test void animatedCapeShowsItsFramesInTurn() throws Exception {
        // A height of 96 gives three frames; equipping through the service skips the command, so
        // the textures are refreshed by hand.
        new CapeLibraryService(ROOT).equip(imported("Flag", 96));
        CAPES.refreshAsync();
        until(() -> CAPES.currentTexture() != null);
        class_2960 first = CAPES.currentTexture();
        until(() -> !first.equals(CAPES.currentTexture()));
        assertNotEquals(texture(first).image.image.getRGB(0, 0), texture(CAPES.currentTexture()).image.image.getRGB(0, 0));
    }

    @Test void importScreenInspectsAndImports() throws Exception {
        png("good.png", 64, 32); png("wrong.png", 50, 50);
        CLIENT.method_1507(new CapeImportScreen(null));
        until(() -> Main.screenText().contains("[wrong.png]"));
        Main.handle("click good.png"); until(() -> Main.screenText().contains("64x32 RGBA"));
        Main.handle("click wrong.png"); until(() -> Main.screenText().contains("Invalid: "));
        // Selecting a valid file again, after the invalid one, brings the Import button back.
        Main.handle("click good.png"); until(() -> Main.screenText().contains("[Import]\n"));
        Main.handle("click Import"); until(() -> CLIENT.screen instanceof CapeLibraryScreen);
        CapeDefinition cape = new CapeLibraryService(ROOT).load().capes().get(0);
        assertEquals("good", cape.name());
        assertTrue(read("config.json").contains(cape.id().value()));
    }

    @Test void editorPaintsAndSavesACape() throws Exception {
        CLIENT.method_1507(new CapeEditorScreen(null));
        Main.handle("type"); Main.handle("click Save");
        // A blank name is refused and nothing is written.
        assertTrue(Main.screenText().contains("Enter a name")); assertEquals("", read("library.json"));
        // The grid's pixels are 7 wide from (178, 48) on the 427x240 window
        Main.handle("mouse 181 51"); Main.handle("mouse 188 51");
        // A y of 100 is grid row (100 - 48) / 7 = 7 in column 0; the Fill there is then undone,
        // leaving only the two painted pixels.
        Main.handle("click Fill"); Main.handle("mouse 181 100"); Main.handle("click Undo");
        Main.handle("type Painted"); Main.handle("click Save");
        until(() -> CLIENT.screen instanceof CapeLibraryScreen);
        CapeDefinition cape = new CapeLibraryService(ROOT).load().capes().get(0);
        assertEquals("Painted", cape.name());
        assertTrue(read("config.json").contains(cape.id().value()));
        BufferedImage saved = ImageIO.read(ROOT.resolve(cape.relativePath()).toFile());
        // The two painted pixels come back at x 1 and 2 of row 1 of the saved PNG, in the paint
        // colour, with their neighbours transparent.
        assertArrayEquals(new int[] {0, 0xFF00C8FF, 0xFF00C8FF, 0}, saved.getRGB(0, 1, 4, 1, null, 0, 4));
    }

    @Test void menuLibraryEquipsAndRenames() throws Exception {
        String id = imported("Old Name", 32);
        Main.handle("/velsatec"); settle();
        Main.handle("click Cape Library"); until(() -> Main.screenText().contains("[Old Name]"));
        Main.handle("click Old Name"); Main.handle("click Equip");
        until(() -> read("config.json").contains(id) && CAPES.currentTexture() != null);
        Main.handle("click Rename"); Main.handle("type"); Main.handle("click Done");
        // An empty name keeps the rename screen open with an error.
        assertTrue(CLIENT.screen instanceof RenameCapeScreen && Main.screenText().contains("Name is required"));
        Main.handle("type New Name"); Main.handle("click Done");
        until(() -> Main.screenText().contains("✔ New Name]"));
    }

    @Test void publishesTheCapeAndShowsOtherPlayersCapes() throws Exception {
        HttpsServer server = OnlineServer.start();
        try {
            String id = imported("Shared", 32);
            // With the third flag on, the online features start; turning it off below removes the
            // remote texture.
            new ConfigManager(ROOT).save(new VelsaTecConfig(id, CapePhysicsMode.FULL, true, true));
            CAPES.refreshAsync(); until(CAPES::onlineFeatures);
            assertEquals("Shared", new OnlineCapePublisher().authenticateAndPublish().get());
            // A second player entity with the local player's UUID, so the remote lookup finds the
            // cape just published.
            CLIENT.field_1687 = new class_638(List.of(CLIENT.field_1724, new class_742(PLAYER)));
            until(() -> RemoteCapeClientManager.getInstance().texture(PLAYER) != null);
            // The remote texture id is remote/ plus the UUID without dashes.
            class_2960 remote = class_2960.method_60655("velsatec", "remote/" + PLAYER.toString().replace("-", ""));
            assertEquals(remote, RemoteCapeClientManager.getInstance().texture(PLAYER));
            assertEquals(0xFF112233, texture(remote).image.image.getRGB(5, 5));
            // With an empty access token, publishing fails with the cause checked below.
            CLIENT.session = new class_320("Steve", PLAYER, "");
            ExecutionException failed = assertThrows(ExecutionException.class, () -> new OnlineCapePublisher().authenticateAndPublish().get());
            assertEquals("Minecraft launcher session unavailable", failed.getCause().getMessage());
            new ConfigManager(ROOT).save(new VelsaTecConfig(id, CapePhysicsMode.FULL, false, true));
            CAPES.refreshAsync(); until(() -> RemoteCapeClientManager.getInstance().texture(PLAYER) == null);
            assertNull(texture(remote));
        } finally {server.stop(0); CLIENT.session = new class_320("Steve", PLAYER, "token");}
    }
}
