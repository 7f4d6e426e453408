/*
 * Lists PNG files from the velsatec/imports folder under the config directory, lets the user pick
 * one, validates it and imports it into the cape library, equipping it if requested. Each
 * file-system step runs in a CompletableFuture and posts its result back through
 * field_22787.execute, where fields are updated and rebuild recreates every control from them. The
 * busy flag keeps refresh and import unavailable while a task is pending. Validation results are
 * checked against the current selection before they are applied.
 */
package com.velsatec;

import com.velsatec.common.CapeAnimation;
import com.velsatec.common.CapeFileInspector;
import com.velsatec.common.CapeImageInfo;
import com.velsatec.common.CapeImportResult;
import com.velsatec.common.CapeImporter;
import com.velsatec.common.CapeLibraryService;
import com.velsatec.common.VelsaTecException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class CapeImportScreen extends class_437 {
    private final class_437 parent;
    /**
     * Config root handed to the importer and library service; imports is the folder that gets
     * listed.
     */
    private final Path root;
    private final Path imports;
    /**
     * Sorted result of the last successful scan, reset to an empty list when a scan fails.
     */
    private List<Path> files = List.of();
    private Path selected;
    /**
     * Non-null only after the selected file passed inspection; import requires it.
     */
    private CapeImageInfo imageInfo;
    private CapeAnimation animationInfo;
    private class_2561 status = class_2561.method_43473();
    private class_342 nameField;
    private boolean equipNow = true;
    private boolean busy;
    /**
     * Zero-based page of the file list; rebuild steps it back when it points past the end.
     */
    private int page;

    public CapeImportScreen(class_437 parent) {
        super(class_2561.method_43471("screen.velsatec.import"));
        this.parent = parent;
        root = FabricLoader.getInstance().getConfigDir().resolve("velsatec");
        imports = root.resolve("imports");
    }

    @Override
    protected void method_25426() {
        // Created here so rebuild has text to carry over; once the scan finishes, rebuild replaces
        // it.
        nameField = new class_342(field_22793, field_22789 / 2 - 110, field_22790 - 92, 220, 20, class_2561.method_43471("screen.velsatec.name"));
        nameField.method_1880(80);
        method_37063(nameField);
        refreshFiles();
    }

    private void refreshFiles() {
        busy = true;
        status = class_2561.method_43471("screen.velsatec.scanning");
        CompletableFuture.supplyAsync(() -> {
            try {
                Files.createDirectories(imports);
                try (Stream<Path> paths = Files.list(imports)) {
                    // Keeps regular files whose name ends in .png in any letter case, sorted by
                    // lowercased name so ordering ignores case and listing order.
                    return paths.filter(Files::isRegularFile).filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png")).sorted(Comparator.comparing(p -> p.getFileName().toString().toLowerCase(Locale.ROOT))).toList();
                }
            } catch (Exception e) {throw new RuntimeException(e);}
        }).whenComplete((result, error) -> field_22787.execute(() -> {
            busy = false;
            // message unwraps the async and runtime wrappers, so the status shows the root cause's
            // text.
            if (error != null) {status = class_2561.method_43469("screen.velsatec.error", message(error)); files = List.of();} else {files = result; status = files.isEmpty() ? class_2561.method_43471("screen.velsatec.no_imports") : class_2561.method_43473();}
            rebuild();
        }));
    }

    private void rebuild() {
        // Preserves the typed name across rebuilds, since every child is removed and recreated;
        // nameField is null only before the first layout pass.
        String currentName = nameField == null ? "" : nameField.method_1882();
        method_37067();
        nameField = new class_342(field_22793, field_22789 / 2 - 110, field_22790 - 92, 220, 20, class_2561.method_43471("screen.velsatec.name"));
        nameField.method_1880(80);
        nameField.method_1852(currentName);
        method_37063(nameField);
        int listWidth = Math.min(440, field_22789 - 24);
        int x = (field_22789 - listWidth) / 2;
        // Between 1 and 5 rows fit depending on height; at height 310, (310-190)/24 = 5.
        int rows = Math.max(1, Math.min(5, (field_22790 - 190) / 24));
        int start = page * rows;
        // If a rescan shrank the list so this page is empty, moves back one page.
        if (start >= files.size() && page > 0) {page--; start = page * rows;}
        for (int i = start; i < Math.min(files.size(), start + rows); i++) {
            Path file = files.get(i);
            String marker = file.equals(selected) ? "▶ " : "";
            method_37063(class_4185.method_46430(class_2561.method_43470(marker + file.getFileName()), b -> select(file)).method_46434(x, 42 + (i - start) * 24, listWidth, 20).method_46431());
        }
        // The navigation row sits under the full number of row slots, even on a short last page.
        int navY = 42 + rows * 24;
        class_4185 previous = method_37063(class_4185.method_46430(class_2561.method_43470("‹"), b -> {page--; rebuild();}).method_46434(x, navY, 30, 20).method_46431());
        previous.field_22763 = page > 0;
        class_4185 refresh = method_37063(class_4185.method_46430(class_2561.method_43471("screen.velsatec.refresh"), b -> refreshFiles()).method_46434(x + 35, navY, listWidth - 70, 20).method_46431());
        refresh.field_22763 = !busy;
        class_4185 next = method_37063(class_4185.method_46430(class_2561.method_43470("›"), b -> {page++; rebuild();}).method_46434(x + listWidth - 30, navY, 30, 20).method_46431());
        // Next is flagged only while more files follow: with 12 files and 5 rows, page 2 starts at
        // 10 and 10 + 5 < 12 fails.
        next.field_22763 = start + rows < files.size();
        int bottomY = field_22790 - 67;
        // Toggling flips equipNow and relabels the control in place, without a rebuild.
        method_37063(class_4185.method_46430(equipText(), b -> {equipNow = !equipNow; b.method_25355(equipText());}).method_46434(x, bottomY, listWidth, 20).method_46431());
        class_4185 importButton = method_37063(class_4185.method_46430(class_2561.method_43471("screen.velsatec.import_action"), b -> importSelected()).method_46434(x, bottomY + 25, (listWidth - 5) / 2, 20).method_46431());
        // Import needs a validated selection, no pending task and a non-blank name, evaluated when
        // controls are rebuilt.
        importButton.field_22763 = selected != null && imageInfo != null && !busy && !nameField.method_1882().isBlank();
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.back"), b -> method_25419()).method_46434(x + (listWidth + 5) / 2, bottomY + 25, (listWidth - 5) / 2, 20).method_46431());
    }

    private class_2561 equipText() {
        return class_2561.method_43471(equipNow ? "screen.velsatec.equip_now_on" : "screen.velsatec.equip_now_off");
    }

    private void select(Path file) {
        selected = file;
        imageInfo = null;
        animationInfo = null;
        busy = true;
        String filename = file.getFileName().toString();
        int dot = filename.lastIndexOf('.');
        // Prefills the name with the file name minus its last extension, so "my cape.png" gives
        // "my cape"; a name whose only dot is at index 0 is kept whole.
        nameField.method_1852(dot > 0 ? filename.substring(0, dot) : filename);
        status = class_2561.method_43471("screen.velsatec.validating");
        rebuild();
        // Inspection runs off the client thread; the checked VelsaTecException is wrapped so it
        // can leave the supplier.
        CompletableFuture.supplyAsync(() -> {try {return new CapeFileInspector().inspect(file);} catch (VelsaTecException e) {throw new RuntimeException(e);}}).whenComplete((info, error) -> field_22787.execute(() -> {
            busy = false;
            // A result for a file that is no longer selected is dropped, so it cannot overwrite
            // the newer selection's info.
            if (!file.equals(selected)) {return;}
            if (error != null) {imageInfo = null; status = class_2561.method_43469("screen.velsatec.invalid", message(error));} else {
                imageInfo = info.image(); animationInfo = info.animation();
                // Stills report size and RGBA or RGB; animations report size, frame count and
                // frame duration.
                status = animationInfo == null ? class_2561.method_43469("screen.velsatec.image_info", imageInfo.width(), imageInfo.height(), imageInfo.hasAlpha() ? "RGBA" : "RGB") : class_2561.method_43469("screen.velsatec.animation_info", imageInfo.width(), imageInfo.height(), animationInfo.frameCount(), animationInfo.frameDurationMs());
            }
            rebuild();
        }));
    }

    private void importSelected() {
        if (selected == null || imageInfo == null || nameField.method_1882().isBlank()) {return;}
        // Selection, name and equip choice are copied so the task uses the values from the moment
        // of the click.
        Path file = selected;
        String name = nameField.method_1882();
        boolean shouldEquip = equipNow;
        busy = true;
        status = class_2561.method_43471("screen.velsatec.importing");
        rebuild();
        CompletableFuture.supplyAsync(() -> {
            try {
                CapeImportResult result = new CapeImporter(root).importPng(file, name);
                // Equipping runs after the import has finished, and its failure takes the same
                // error path.
                if (shouldEquip) {new CapeLibraryService(root).equip(result.cape().id().value());}
                return result;
            } catch (Exception e) {throw new RuntimeException(e);}
        }).whenComplete((result, error) -> field_22787.execute(() -> {
            busy = false;
            // Success switches to the library screen; failure shows the error and rebuilds so the
            // controls reflect busy being cleared.
            if (error != null) {status = class_2561.method_43469("screen.velsatec.error", message(error)); rebuild();} else {field_22787.method_1507(new CapeLibraryScreen(parent));}
        }));
    }

    /**
     * Follows getCause to the innermost throwable; when that one has no message, its simple class
     * name is used instead.
     */
    static String message(Throwable error) {
        Throwable cause = error;
        while (cause.getCause() != null) {cause = cause.getCause();}
        return cause.getMessage() == null ? cause.getClass().getSimpleName() : cause.getMessage();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 16, 0xFFFFFF);
        context.method_27534(field_22793, class_2561.method_43469("screen.velsatec.import_folder", imports.toString()), field_22789 / 2, 29, 0xAAAAAA);
        // The status turns green once a validated image is held.
        context.method_27534(field_22793, status, field_22789 / 2, field_22790 - 112, imageInfo == null ? 0xDDDDDD : 0x55FF55);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
