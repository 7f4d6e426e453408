/*
 * Screen for renaming one cape, with a text field prefilled with the current name and limited to
 * 80 characters, plus Done and Cancel buttons. Done and Enter both call save, which passes the
 * cape id and the typed text to CapeLibraryService.rename and returns to the parent screen on
 * success. On failure the screen stays open and shows the exception message in red below the
 * buttons.
 */
package com.velsatec;

import com.velsatec.common.CapeDefinition;
import com.velsatec.common.CapeLibraryService;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class RenameCapeScreen extends class_437 {
    private final class_437 parent;
    private final CapeLibraryService service;
    private final CapeDefinition cape;
    private class_342 nameField;
    private class_2561 error = class_2561.method_43473();

    public RenameCapeScreen(class_437 parent, CapeLibraryService service, CapeDefinition cape) {
        super(class_2561.method_43471("screen.velsatec.rename"));
        this.parent = parent; this.service = service; this.cape = cape;
    }

    @Override
    protected void method_25426() {
        // The field and button row are both 200 wide and centred: each button is 98 wide with a 4
        // pixel gap between them.
        int x = field_22789 / 2 - 100; int y = field_22790 / 2 - 20;
        nameField = new class_342(field_22793, x, y, 200, 20, class_2561.method_43471("screen.velsatec.name"));
        nameField.method_1852(cape.name()); nameField.method_1880(80);
        method_37063(nameField); method_48265(nameField);
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), b -> save())
                .method_46434(x, y + 30, 98, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), b -> method_25419())
                .method_46434(x + 102, y + 30, 98, 20).method_46431());
    }

    private void save() {
        // method_25419 is only reached if rename does not throw, so a failed rename keeps the
        // typed text for correction.
        try { service.rename(cape.id().value(), nameField.method_1882()); method_25419(); }
        catch (Exception e) { error = class_2561.method_43469("screen.velsatec.error", e.getMessage()); }
    }

    // Enter and keypad Enter confirm the rename
    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 257 || keyCode == 335) { save(); return true; }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
    @Override public void method_25394(class_332 ctx, int mx, int my, float delta) {
        super.method_25394(ctx, mx, my, delta);
        // The title sits 48 above centre. The buttons span centre+10 to centre+30, so the error
        // text at +38 lands just below them.
        ctx.method_27534(field_22793, field_22785, field_22789 / 2, field_22790 / 2 - 48, 0xFFFFFF);
        ctx.method_27534(field_22793, error, field_22789 / 2, field_22790 / 2 + 38, 0xFF5555);
    }
    /**
     * Both Cancel and a successful save go through this, returning to the screen that opened this
     * one.
     */
    @Override public void method_25419() { field_22787.method_1507(parent); }
}
