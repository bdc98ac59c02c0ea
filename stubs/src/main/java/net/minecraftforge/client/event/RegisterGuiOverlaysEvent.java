// Stand-in for Forge 47 (Minecraft 1.20.1, client): own small working code, written from the mod's calls.
package net.minecraftforge.client.event;

import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

import java.util.Map;

/** Mod-bus event: HUD overlays, drawn in order every frame. */
public class RegisterGuiOverlaysEvent extends Event {
    private final Map<String, IGuiOverlay> overlays;

    /** overlays: the ordered map the game draws from. */
    public RegisterGuiOverlaysEvent(Map<String, IGuiOverlay> overlays) { this.overlays = overlays; }

    /** Adds the overlay on top of all the others. */
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        if (overlays.containsKey(id)) throw new IllegalStateException("Overlay already registered: " + id);
        overlays.put(id, overlay);
    }
}
