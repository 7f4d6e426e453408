/*
 * Menu screen whose buttons open the library, import and editor screens, start publishing, or pass
 * null to method_1507. rebuild calls method_37067 and adds the five buttons again, so the publish
 * button's active state follows busy and the online-features setting. publish sets busy, rebuilds,
 * and rebuilds again once the upload future completes. status is drawn under the buttons.
 */
package com.velsatec;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class CapeManagerScreen extends class_437 {
    private class_2561 status = class_2561.method_43473();
    private boolean busy;

    public CapeManagerScreen() {super(class_2561.method_43471("screen.velsatec.title"));}

    @Override
    protected void method_25426() {rebuild();}

    private void rebuild() {
        method_37067();
        int x = field_22789 / 2 - 100; int y = field_22790 / 2 - 60;
        button("screen.velsatec.library", x, y, b -> field_22787.method_1507(new CapeLibraryScreen(this)));
        button("screen.velsatec.import", x, y + 24, b -> field_22787.method_1507(new CapeImportScreen(this)));
        button("screen.velsatec.editor", x, y + 48, b -> field_22787.method_1507(new CapeEditorScreen(this)));
        button("screen.velsatec.publish", x, y + 72, b -> publish()).field_22763 = !busy && CapeTextureManager.getInstance().onlineFeatures();
        button("gui.done", x, y + 96, b -> field_22787.method_1507(null));
    }

    private class_4185 button(String key, int x, int y, class_4185.class_4241 action) {
        return method_37063(class_4185.method_46430(class_2561.method_43471(key), action).method_46434(x, y, 200, 20).method_46431());
    }

    private void publish() {
        busy = true;
        status = class_2561.method_43471("screen.velsatec.working");
        rebuild();
        // whenComplete may run off the client thread, so the result is handed to
        // field_22787.execute before any field or widget changes.
        new OnlineCapePublisher().authenticateAndPublish().whenComplete((name, error) -> field_22787.execute(() -> {
            busy = false;
            // On failure the status shows the text from CapeImportScreen.message; otherwise it
            // shows the name the publisher returned.
            status = error != null ? class_2561.method_43469("screen.velsatec.error", CapeImportScreen.message(error)) : class_2561.method_43469("screen.velsatec.published", name);
            rebuild();
        }));
    }


    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 16, 0xFFFFFF);
        context.method_27534(field_22793, status, field_22789 / 2, field_22790 / 2 + 62, 0xDDDDDD);
    }

    @Override
    public boolean method_25421() {return false;}
}
