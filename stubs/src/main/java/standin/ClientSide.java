// Stand-in game (host for Minecraft 1.20.1 with Forge 47): the client of the first player joined,
// and the console lines that use it.
package standin;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.simple.SimpleChannel;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public final class ClientSide {
    private final Game game;
    public final Minecraft mc;
    private ServerPlayer player;

    ClientSide(Game game) {
        this.game = game;
        this.mc = Minecraft.create(game.dir.toFile());
    }

    /** After the mods are constructed: the client's registrations on the mod buses, then the resources. */
    void start() {
        mc.start(e -> game.modBuses.values().forEach(b -> b.post(e)));
        for (KeyMapping k : KeyMapping.all()) System.out.println("client: key mapping " + k);
        mc.getOverlays().keySet().forEach(id -> System.out.println("client: overlay " + id));
        mc.getReloadListeners().forEach(l -> System.out.println("client: reload listener " + l.getClass().getSimpleName()));
        mc.getEntityRenderDispatcher().rendererTypes().forEach(t -> System.out.println("client: renderer for " + t));
    }

    boolean hasPlayer() { return player != null; }
    boolean isPlayer(ServerPlayer p) { return player == p; }

    void attach(ServerPlayer p) {
        player = p;
        // The client level here is made from the server level itself, whereas the game's client
        // fills its own level from network packets.
        mc.f_91073_ = new ClientLevel(p.serverLevel());
        mc.f_91074_ = new LocalPlayer(mc.f_91073_, p.m_36316_());
        mc.f_91074_.setId(p.m_19879_());
        // The inventory is copied straight from the server player, here and before each client
        // tick and console line, where the game sends it to the client over the network.
        mc.f_91074_.copyInventoryFrom(p);
        SimpleChannel.clientPlayer = p;
    }

    void detach() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.f_91074_));
        mc.m_91152_(null);
        mc.f_91074_ = null;
        mc.f_91073_ = null;
        player = null;
        SimpleChannel.clientPlayer = null;
    }

    /** A client tick: ClientTickEvent around the client's own tick. */
    void tick() {
        if (mc.f_91074_ != null) mc.f_91074_.copyInventoryFrom(player);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        mc.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        game.server.runAllTasks();
    }

    void reload() { mc.reloadResourcePacks(); }

    /** A client console line; false when the line is not one. */
    boolean play(String[] a, String line) {
        if (mc.f_91074_ != null) mc.f_91074_.copyInventoryFrom(player);
        switch (a[0]) {
            case "screen" -> {
                System.out.println("screen: " + (mc.f_91080_ == null ? "none" : mc.f_91080_.getClass().getSimpleName()
                        + " \"" + mc.f_91080_.getTitle().getString() + "\""));
                if (mc.f_91080_ != null) mc.f_91080_.children().forEach(c -> System.out.println("  " + c));
            }
            case "click" -> {
                mc.moveMouse(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
                mc.renderFrame(); // the frame the player clicks on: screens lay out their hit areas while drawing
                mc.click(Double.parseDouble(a[1]), Double.parseDouble(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 0);
            }
            case "scroll" -> {
                mc.moveMouse(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
                mc.renderFrame();
                mc.scroll(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            }
            case "type" -> mc.type(line.substring(line.indexOf(' ') + 1));
            case "key" -> {
                mc.pressKey(a[1]);
                tick();
            }
            case "esc" -> mc.escape();
            case "shot" -> {
                try {
                    File f = game.dir.resolve(a[1]).toFile();
                    mc.screenshot(f);
                    System.out.println("shot " + f);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            case "render" -> {
                Entity e = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(Integer.parseInt(a[1]));
                if (e == null) throw new IllegalArgumentException("the client sees no entity " + a[1]);
                mc.getEntityRenderDispatcher().renderToLog(e).forEach(l -> System.out.println("render: " + l));
            }
            case "tooltip" -> {
                ItemStack s = mc.f_91074_.m_21120_(InteractionHand.MAIN_HAND);
                List<Component> lines = new ArrayList<>();
                lines.add(s.m_41786_());
                s.m_41720_().m_7373_(s, mc.f_91073_, lines, TooltipFlag.NORMAL);
                lines.forEach(l -> System.out.println("tooltip: " + l.getString()));
                System.out.println("tooltip: glint " + (s.isFoil() ? "on" : "off"));
            }
            default -> { return false; }
        }
        game.server.runAllTasks();
        return true;
    }
}
