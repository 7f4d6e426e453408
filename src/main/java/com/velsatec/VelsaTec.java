/*
 * Client entrypoint: registers the client commands, hooks RemoteCapeClientManager's tick to the
 * end of each client tick, and starts the first asynchronous cape texture load.
 */
package com.velsatec;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VelsaTec implements ClientModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("velsatec");

    @Override
    public void onInitializeClient() {
        VelsaTecClientCommands.register();
        ClientTickEvents.END_CLIENT_TICK.register(RemoteCapeClientManager.getInstance()::tick);
        CapeTextureManager.getInstance().refreshAsync();
    }
}
