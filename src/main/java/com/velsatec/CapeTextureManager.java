/*
 * Keeps the equipped cape as a list of registered texture ids and picks the frame to draw from the
 * clock. refreshAsync runs load on a worker thread. load reads config.json and library.json,
 * validates the PNG and cuts its strip into frame images. apply is then queued on the client
 * thread to register the frames, swap the volatile fields and release ids no longer used. A
 * failure in load gives an empty frame list, so currentTexture returns null. CapeManagerScreen
 * reads onlineFeatures from here.
 */
package com.velsatec;

import com.velsatec.common.CapeAnimation;
import com.velsatec.common.CapeDefinition;
import com.velsatec.common.CapeFileInspector;
import com.velsatec.common.CapeLibraryRepository;
import com.velsatec.common.CapePhysicsMode;
import com.velsatec.common.ConfigManager;
import com.velsatec.common.SafePathResolver;
import com.velsatec.common.VelsaTecConfig;
import com.velsatec.common.VelsaTecException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_2960;
import net.minecraft.class_310;

public final class CapeTextureManager {
    private static final CapeTextureManager INSTANCE = new CapeTextureManager();
    private volatile List<class_2960> frames = List.of();
    private volatile int frameDurationMs = 100;
    private volatile long shownSince;
    private volatile CapePhysicsMode physicsMode = CapePhysicsMode.FULL;
    private volatile boolean onlineFeatures;
    private volatile boolean showRemoteCapes = true;

    /**
     * Result of load: config is null when config.json could not be read, and images is empty
     * whenever no cape can be shown.
     */
    private record Loaded(VelsaTecConfig config, String capeId, List<class_1011> images, int frameDurationMs) {}

    public static CapeTextureManager getInstance() {return INSTANCE;}
    public CapePhysicsMode physicsMode() {return physicsMode;}
    public boolean onlineFeatures() {return onlineFeatures;}
    public boolean showRemoteCapes() {return showRemoteCapes;}

    // The frame for the current time; null leaves the game's own cape
    public class_2960 currentTexture() {
        List<class_2960> current = frames;
        // Example: with 100 ms frames, 4 frames and 1250 ms since apply, 1250 / 100 = 12 and 12 %
        // 4 = 0, so frame 0 shows again.
        return current.isEmpty() ? null : current.get((int) ((System.currentTimeMillis() - shownSince) / frameDurationMs % current.size()));
    }

    public void refreshAsync() {
        // Textures are registered in apply, which is queued onto the client thread with execute
        // rather than run on the worker.
        CompletableFuture.supplyAsync(this::load).thenAccept(loaded -> class_310.method_1551().execute(() -> apply(loaded)));
    }

    private Loaded load() {
        Path root = FabricLoader.getInstance().getConfigDir().resolve("velsatec");
        VelsaTecConfig config;
        try {config = new ConfigManager(root).load();} catch (Exception e) {VelsaTec.LOGGER.error("Could not read the Mc Cape config", e); return new Loaded(null, null, List.of(), 100);}
        if (config.selectedCapeId() == null) {return new Loaded(config, null, List.of(), 100);}
        try {
            CapeDefinition cape = new CapeLibraryRepository(root).load().findById(config.selectedCapeId());
            if (cape == null) {throw new VelsaTecException("Selected cape is missing");}
            Path file = new SafePathResolver().resolve(root, cape.relativePath());
            CapeAnimation animation = new CapeFileInspector().inspect(file).animation();
            BufferedImage strip = ImageIO.read(file.toFile());
            // A frame is half as tall as it is wide, so a 64x96 strip holds three 64x32 frames.
            int width = strip.getWidth(), height = width / 2;
            List<class_1011> images = new ArrayList<>();
            // An animated cape is a vertical strip of frames, each registered as a texture of its own
            for (int i = 0; i < (animation == null ? 1 : animation.frameCount()); i++) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(strip.getSubimage(0, i * height, width, height), "png", png);
                // Each frame is re-encoded to PNG bytes because method_4309 is given a stream.
                images.add(class_1011.method_4309(new ByteArrayInputStream(png.toByteArray())));
            }
            return new Loaded(config, cape.id().value(), images, animation == null ? 100 : animation.frameDurationMs());
        } catch (Exception e) {
            VelsaTec.LOGGER.error("Could not load cape {}", config.selectedCapeId(), e);
            return new Loaded(config, null, List.of(), 100);
        }
    }

    private void apply(Loaded loaded) {
        // The flags change only when config.json was read; otherwise the previous values stay.
        if (loaded.config() != null) {physicsMode = loaded.config().physicsMode(); onlineFeatures = loaded.config().onlineFeatures(); showRemoteCapes = loaded.config().showRemoteCapes();}
        class_1060 textures = class_310.method_1551().method_1531();
        List<class_2960> next = new ArrayList<>();
        for (int i = 0; i < loaded.images().size(); i++) {
            class_2960 id = class_2960.method_60655("velsatec", "cape/" + loaded.capeId() + "/" + i);
            textures.method_4616(id, new class_1043(loaded.images().get(i)));
            next.add(id);
        }
        List<class_2960> old = frames;
        frameDurationMs = loaded.frameDurationMs(); shownSince = System.currentTimeMillis(); frames = next;
        // Ids present in both lists are not released, since reloading the same cape reuses ids
        // such as cape/<id>/0. By this point frames already points at next.
        old.stream().filter(id -> !next.contains(id)).forEach(textures::method_4615);
    }
}
