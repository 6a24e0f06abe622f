// Stand-in for Fabric Loader's client entrypoint, which no registry here serves.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
