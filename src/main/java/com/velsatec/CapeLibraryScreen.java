/*
 * Shows the cape library as pages of buttons to select, equip, unequip or rename a cape. Each
 * change goes through run, which marks the screen busy, performs the action and rereads the
 * library and config on a worker thread, then applies the result inside field_22787.execute and
 * rebuilds. rebuild recreates every button from capes, selected, equipped, page and busy, so each
 * change to those fields is followed by a call to it.
 */
package com.velsatec;

import com.velsatec.common.CapeDefinition;
import com.velsatec.common.CapeLibraryService;
import com.velsatec.common.ConfigManager;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class CapeLibraryScreen extends class_437 {
    private interface Action {void run() throws Exception;}
    private record Snapshot(List<CapeDefinition> capes, String equipped) {}
    private final class_437 parent;
    private final Path root = FabricLoader.getInstance().getConfigDir().resolve("velsatec");
    private final CapeLibraryService service = new CapeLibraryService(root);
    private List<CapeDefinition> capes = List.of();
    private String equipped;
    /**
     * Held by instance and compared with == in rebuild, so after each reload it must be swapped
     * for the new instance with the same id.
     */
    private CapeDefinition selected;
    private class_2561 status = class_2561.method_43473();
    private boolean busy;
    private int page;

    public CapeLibraryScreen(class_437 parent) {super(class_2561.method_43471("screen.velsatec.library")); this.parent = parent;}

    @Override
    protected void method_25426() {run(() -> {});}

    private void run(Action action) {
        // Rebuilding before the task starts shows the working status and puts busy into the button
        // flags at once.
        busy = true;
        status = class_2561.method_43471("screen.velsatec.working");
        rebuild();
        CompletableFuture.supplyAsync(() -> {
            try {
                action.run();
                // Rereads both files after the action, so the screen shows what the action wrote;
                // a checked exception is rethrown unchecked because the supplier cannot throw it,
                // and it reaches whenComplete as error.
                return new Snapshot(service.load().capes(), new ConfigManager(root).load().selectedCapeId());
            } catch (Exception e) {throw new RuntimeException(e);}
        }).whenComplete((result, error) -> field_22787.execute(() -> {
            busy = false;
            CapeTextureManager.getInstance().refreshAsync();
            // On failure, capes, equipped and selected keep their earlier values and only the
            // status changes.
            if (error != null) {status = class_2561.method_43469("screen.velsatec.error", CapeImportScreen.message(error));} else {
                capes = result.capes(); equipped = result.equipped();
                // Swaps selected for the reloaded cape with the same id, or null if it is gone,
                // which sets the Equip and Rename flags false.
                if (selected != null) {selected = capes.stream().filter(c -> c.id().equals(selected.id())).findFirst().orElse(null);}
                status = capes.isEmpty() ? class_2561.method_43471("screen.velsatec.empty_library") : class_2561.method_43473();
            }
            rebuild();
        }));
    }

    private void rebuild() {
        method_37067();
        // Content is at most 440 wide with 12 on each side; for a window 427 wide, w = 403, x = 12
        // and half = 199, giving two columns 5 apart.
        int w = Math.min(440, field_22789 - 24); int x = (field_22789 - w) / 2; int half = (w - 5) / 2;
        int rows = Math.max(1, Math.min(5, (field_22790 - 140) / 24));
        // Keeps page in range after a reload or resize; Java's division truncates toward zero, so
        // an empty list gives (0 - 1) / rows = 0, and 9 capes in 4 rows allow pages 0 to 2.
        page = Math.max(0, Math.min(page, (capes.size() - 1) / rows));
        int start = page * rows;
        for (int i = start; i < Math.min(capes.size(), start + rows); i++) {
            CapeDefinition cape = capes.get(i);
            String marker = (cape == selected ? "▶ " : "") + (cape.id().value().equals(equipped) ? "✔ " : "");
            button(class_2561.method_43470(marker + cape.name()), x, 42 + (i - start) * 24, w, b -> {selected = cape; rebuild();});
        }
        int y = 42 + rows * 24;
        button(class_2561.method_43470("‹"), x, y, 30, b -> {page--; rebuild();}).field_22763 = page > 0;
        button(class_2561.method_43470("›"), x + w - 30, y, 30, b -> {page++; rebuild();}).field_22763 = start + rows < capes.size();
        int bottomY = field_22790 - 52;
        // The id is read at click time, so the action uses that string even if selected is
        // replaced while it runs.
        button(class_2561.method_43471("screen.velsatec.equip"), x, bottomY, half, b -> {String id = selected.id().value(); run(() -> service.equip(id));}).field_22763 = selected != null && !busy;
        button(class_2561.method_43471("screen.velsatec.rename"), x + w - half, bottomY, half, b -> field_22787.method_1507(new RenameCapeScreen(this, service, selected))).field_22763 = selected != null && !busy;
        button(class_2561.method_43471("screen.velsatec.unequip"), x, bottomY + 25, half, b -> run(service::unequip)).field_22763 = !busy;
        button(class_2561.method_43471("gui.back"), x + w - half, bottomY + 25, half, b -> method_25419());
    }

    private class_4185 button(class_2561 text, int x, int y, int width, class_4185.class_4241 action) {
        return method_37063(class_4185.method_46430(text, action).method_46434(x, y, width, 20).method_46431());
    }


    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        super.method_25394(ctx, mx, my, delta);
        ctx.method_27534(field_22793, field_22785, field_22789 / 2, 16, 0xFFFFFF);
        ctx.method_27534(field_22793, status, field_22789 / 2, field_22790 - 66, 0xDDDDDD);
    }

    @Override
    public void method_25419() {field_22787.method_1507(parent);}

    @Override
    public boolean method_25421() {return false;}
}
