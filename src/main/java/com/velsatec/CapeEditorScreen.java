/*
 * Edits a 10 by 16 pixel cape image held in one PixelCapeDocument, with tool, color and undo/redo
 * controls laid out around a scaled grid. Mouse presses and drags are mapped to grid cells in
 * editAt, which applies the active tool to the document and sets the dirty flag. Each frame,
 * rendering reads the document's pixel array back. Saving writes the document to a temporary PNG
 * on a background thread, imports and equips it, then switches to the library screen on the client
 * thread. Closing with unsaved edits asks for confirmation first.
 */
package com.velsatec;

import com.velsatec.common.CapeDefinition;
import com.velsatec.common.CapeImporter;
import com.velsatec.common.CapeLibraryService;
import com.velsatec.common.PixelCapeDocument;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class CapeEditorScreen extends class_437 {
    private enum Tool { PENCIL, ERASER, PICKER, FILL }
    private final class_437 parent;
    /**
     * Holds the pixels and their undo history; the render loop indexes pixels() as y * 10 + x for
     * 16 rows, so the array must hold at least 160 entries.
     */
    private final PixelCapeDocument document = new PixelCapeDocument();
    private Tool tool = Tool.PENCIL;
    /**
     * Current ARGB drawing color; the picker overwrites it with whatever the clicked cell holds,
     * which may lie outside the cycle in cycleColor.
     */
    private int color = 0xFF00C8FF;
    private int gridX;
    private int gridY;
    /**
     * Side length in screen pixels of one grid cell, recomputed on each layout pass; gridX and
     * gridY are the grid's top-left corner.
     */
    private int pixelSize;
    private class_342 nameField;
    private class_2561 status = class_2561.method_43473();
    /**
     * Set by edits and cleared only after a successful save, so closing can warn about unsaved
     * work.
     */
    private boolean dirty;

    public CapeEditorScreen(class_437 parent) {super(class_2561.method_43471("screen.velsatec.editor")); this.parent = parent;}

    @Override
    protected void method_25426() {
        // Fits the grid into the width minus a margin and the height minus room for the controls,
        // never below 4 per cell; for a 320 by 240 window, (320-24)/10 = 29 and (240-125)/16 = 7,
        // so cells are 7 pixels, the grid is 70 by 112, and gridX becomes (320-70)/2 = 125.
        pixelSize = Math.max(4, Math.min((field_22789 - 24) / 10, (field_22790 - 125) / 16));
        gridX = (field_22789 - 10 * pixelSize) / 2;
        gridY = 48;
        // Seven toolbar controls share the row with six 3-pixel gaps, so each is clamped between
        // 48 and 72 wide; at width 640, 610/7 = 87 clamps to 72, the row is 522 wide and starts at
        // x = 59.
        int buttonWidth = Math.max(48, Math.min(72, (field_22789 - 30) / 7));
        int total = buttonWidth * 7 + 18;
        int x = (field_22789 - total) / 2;
        toolButton("screen.velsatec.tool.pencil", Tool.PENCIL, x, 22, buttonWidth); x += buttonWidth + 3;
        toolButton("screen.velsatec.tool.eraser", Tool.ERASER, x, 22, buttonWidth); x += buttonWidth + 3;
        toolButton("screen.velsatec.tool.picker", Tool.PICKER, x, 22, buttonWidth); x += buttonWidth + 3;
        toolButton("screen.velsatec.tool.fill", Tool.FILL, x, 22, buttonWidth); x += buttonWidth + 3;
        // Undo and redo mark the editor dirty only when their boolean result reports that
        // something changed.
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.velsatec.undo"), b -> { if (document.undo()) {dirty = true;}}).method_46434(x, 22, buttonWidth, 20).method_46431()); x += buttonWidth + 3;
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.velsatec.redo"), b -> { if (document.redo()) {dirty = true;}}).method_46434(x, 22, buttonWidth, 20).method_46431()); x += buttonWidth + 3;
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.velsatec.clear"), b -> {document.clear(); dirty = true;}).method_46434(x, 22, buttonWidth, 20).method_46431());
        // The lower controls start 5 pixels below the grid's 16 rows.
        int bottom = gridY + 16 * pixelSize + 5;
        int half = Math.min(150, (field_22789 - 30) / 3);
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.velsatec.color"), b -> cycleColor()).method_46434(field_22789 / 2 - half - 5, bottom, half, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.velsatec.mirror"), b -> {document.mirrorHorizontal(); dirty = true;}).method_46434(field_22789 / 2 + 5, bottom, half, 20).method_46431());
        nameField = new class_342(field_22793, field_22789 / 2 - 105, bottom + 25, 210, 20, class_2561.method_43471("screen.velsatec.name"));
        nameField.method_1852("New Cape");
        nameField.method_1880(80);
        method_37063(nameField);
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.velsatec.save"), b -> save()).method_46434(field_22789 / 2 - 105, bottom + 50, 102, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), b -> method_25419()).method_46434(field_22789 / 2 + 3, bottom + 50, 102, 20).method_46431());
    }

    /**
     * The lambda captures selected, so each control switches to its own tool when pressed.
     */
    private void toolButton(String key, Tool selected, int x, int y, int width) {
        method_37063(class_4185.method_46430(class_2561.method_43471(key), b -> tool = selected).method_46434(x, y, width, 20).method_46431());
    }

    /**
     * Steps through a fixed cycle of four colors; any value outside the cycle, such as one taken
     * with the picker, restarts it at the first entry.
     */
    private void cycleColor() {
        color = switch (color) { case 0xFF00C8FF -> 0xFF07152F; case 0xFF07152F -> 0xFFFFFFFF; case 0xFFFFFFFF -> 0x80FF3366; default -> 0xFF00C8FF; };
    }

    /**
     * Bounds are half-open, so a point on the right or bottom edge counts as outside and the cell
     * indices in editAt stay within 0..9 and 0..15.
     */
    private boolean inGrid(double mouseX, double mouseY) {
        return mouseX >= gridX && mouseY >= gridY && mouseX < gridX + 10 * pixelSize && mouseY < gridY + 16 * pixelSize;
    }

    private void editAt(double mouseX, double mouseY, int button) {
        if (!inGrid(mouseX, mouseY)) {return;}
        // Integer division of the offset gives the cell; with gridX 125 and pixelSize 7, mouse x
        // 140 lands in column (140-125)/7 = 2.
        int x = ((int) mouseX - gridX) / pixelSize;
        int y = ((int) mouseY - gridY) / pixelSize;
        // Button 1 always erases; any other button uses the selected tool.
        Tool active = button == 1 ? Tool.ERASER : tool;
        switch (active) {
            case PENCIL -> document.set(x, y, color);
            case ERASER -> document.set(x, y, 0);
            // The tool falls back to pencil so the next click paints with the sampled color.
            case PICKER -> {color = document.get(x, y); tool = Tool.PENCIL;}
            case FILL -> document.fill(x, y, color);
        }
        // Picking a color does not change the document, so it must not clear earlier unsaved edits
        if (active != Tool.PICKER) {dirty = true;}
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Child controls get the press first, so a click on a button or the name field never also
        // paints the grid.
        if (super.method_25402(mouseX, mouseY, button)) {return true;}
        if (button != 0 && button != 1) {return false;}
        editAt(mouseX, mouseY, button);
        // Reports the press as handled only when it fell on the grid; editAt already ignored it
        // otherwise.
        return inGrid(mouseX, mouseY);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Continuous painting happens only for button 0 with pencil or eraser, or for button 1,
        // which always erases; fill and picker act on press alone, so their drags fall through to
        // the default handling.
        if (button == 0 && tool == Tool.PENCIL || button == 1 || button == 0 && tool == Tool.ERASER) {editAt(mouseX, mouseY, button); return true;}
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Each shortcut needs method_25441 to return true; keycode 90 undoes, or redoes when
        // method_25442 also returns true, 89 redoes and 83 saves.
        if (method_25441() && keyCode == 90) {if (method_25442()) document.redo(); else document.undo(); dirty = true; return true;}
        if (method_25441() && keyCode == 89) {document.redo(); dirty = true; return true;}
        if (method_25441() && keyCode == 83) {save(); return true;}
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    private void save() {
        // A blank name only sets a status message and starts no work.
        if (nameField.method_1882().isBlank()) {status = class_2561.method_43471("screen.velsatec.name_required"); return;}
        // The name is read once here, so the background task works with a fixed string instead of
        // reading the field.
        String capeName = nameField.method_1882();
        status = class_2561.method_43471("screen.velsatec.working");
        CompletableFuture.runAsync(() -> {
            Path temp = null;
            try {
                Path root = FabricLoader.getInstance().getConfigDir().resolve("velsatec");
                Files.createDirectories(root.resolve("imports"));
                // System.nanoTime in the file name keeps separate saves from sharing one temporary
                // path.
                temp = root.resolve("imports/editor-" + System.nanoTime() + ".png");
                document.save(temp);
                CapeDefinition cape = new CapeImporter(root).importPng(temp, capeName).cape();
                new CapeLibraryService(root).equip(cape.id().value());
                Files.deleteIfExists(temp);
                // Screen switching and the dirty reset are posted through field_22787.execute;
                // dirty is cleared only after import and equip both succeeded.
                field_22787.execute(() -> {dirty = false; field_22787.method_1507(new CapeLibraryScreen(parent));});
            } catch (Exception e) {
                if (temp != null) {try {Files.deleteIfExists(temp);} catch (Exception ignoredCleanupFailure) {}}
                // Any failure becomes a status message with the exception text and leaves dirty
                // set, so the editor stays open with its edits.
                field_22787.execute(() -> status = class_2561.method_43469("screen.velsatec.error", e.getMessage()));
            }
        });
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        // Each cell gets a two-shade checkerboard first, then the stored color on top when its top
        // byte is nonzero, so empty cells show the checkerboard.
        int[] pixels = document.pixels();
        for (int y = 0; y < 16; y++) for (int x = 0; x < 10; x++) {
            int value = pixels[y * 10 + x];
            // Addition binds tighter than &, so this tests the parity of x + y and alternates the
            // shade.
            int background = ((x + y & 1) == 0) ? 0xFF555555 : 0xFF777777;
            context.method_25294(gridX + x * pixelSize, gridY + y * pixelSize, gridX + (x + 1) * pixelSize, gridY + (y + 1) * pixelSize, background);
            if (value >>> 24 != 0) {context.method_25294(gridX + x * pixelSize, gridY + y * pixelSize, gridX + (x + 1) * pixelSize, gridY + (y + 1) * pixelSize, value);}
        }
        context.method_27534(field_22793, field_22785, field_22789 / 2, 7, 0xFFFFFF);
        context.method_25294(field_22789 / 2 - 8, gridY + 16 * pixelSize + 9, field_22789 / 2 + 8, gridY + 16 * pixelSize + 21, color);
        context.method_27534(field_22793, status, field_22789 / 2, field_22790 - 10, 0xDDDDDD);
    }

    @Override
    public void method_25419() {
        // Without unsaved edits the parent returns at once; otherwise the confirmation callback
        // returns to the parent on true or back to this editor, document intact, on false.
        if (!dirty) {field_22787.method_1507(parent); return;}
        field_22787.method_1507(new class_410(discard -> field_22787.method_1507(discard ? parent : this), class_2561.method_43471("screen.velsatec.unsaved_title"), class_2561.method_43471("screen.velsatec.unsaved_hint")));
    }

    @Override
    public boolean method_25421() {return false;}
}
