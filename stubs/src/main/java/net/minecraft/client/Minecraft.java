// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.ClientResourceManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.locale.Language;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import org.jetbrains.annotations.Nullable;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * The client: its screen, player, level, font, options and managers, a task queue for the game
 * thread, the registered overlays and reload listeners, and the input and drawing hooks the game
 * runner calls. The GUI is a fixed 640 x 360; screenshots are drawn at frameScale times that.
 */
public class Minecraft implements Executor {
    public static final int GUI_WIDTH = 640, GUI_HEIGHT = 360;

    private static Minecraft instance;

    /** font */
    public final Font f_91062_ = new Font();
    /** options */
    public final Options f_91066_ = new Options();
    /** gameDirectory */
    public final File f_91069_;
    /** level */
    @Nullable public ClientLevel f_91073_;
    /** player */
    @Nullable public LocalPlayer f_91074_;
    /** screen */
    @Nullable public Screen f_91080_;

    /** Pixels per GUI pixel in renderFrame. */
    public int frameScale = 2;
    private double mouseX = -1, mouseY = -1;

    private final Thread gameThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private boolean runningTasks;

    private final ClientResourceManager resourceManager;
    private final TextureManager textureManager;
    private final SkinManager skinManager = new SkinManager();
    private final SoundManager soundManager = new SoundManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(itemRenderer);
    private final ForgeGui gui = new ForgeGui(this);
    private final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();

    private Minecraft(File gameDirectory) {
        this.f_91069_ = gameDirectory;
        this.resourceManager = new ClientResourceManager(gameDirectory);
        this.textureManager = new TextureManager(resourceManager);
    }

    /** Makes the client (on the calling thread, which becomes the game thread) and makes it the instance. */
    public static Minecraft create(File gameDirectory) {
        instance = new Minecraft(gameDirectory);
        return instance;
    }

    /** getInstance */
    public static Minecraft m_91087_() { return instance; }

    /**
     * Posts the client's mod-bus registration events (renderers, key mappings, overlays, reload
     * listeners) through the given poster, then loads the resources.
     */
    public void start(Consumer<Event> modBus) {
        modBus.accept(new EntityRenderersEvent.RegisterRenderers(entityRenderDispatcher));
        modBus.accept(new RegisterKeyMappingsEvent(f_91066_));
        modBus.accept(new RegisterGuiOverlaysEvent(overlays));
        modBus.accept(new RegisterClientReloadListenersEvent(reloadListeners));
        reloadResourcePacks();
    }

    /** The client's resource reload: packs looked up again, their texts, textures read anew, every reload listener run. */
    public void reloadResourcePacks() {
        resourceManager.rescan();
        Language.reload(resourceManager.packLanguageTexts());
        textureManager.clearCache();
        for (PreparableReloadListener l : reloadListeners) l.reload(resourceManager, ProfilerFiller.INACTIVE);
    }

    // ---- screens ----

    /** setScreen: the old screen is told it is removed; the new one is sized to the GUI and built. */
    public void m_91152_(@Nullable Screen screen) {
        Screen old = f_91080_;
        if (old != null && old != screen) old.removed();
        f_91080_ = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    // ---- the game thread ----

    /** Runs the task now when called on the game thread outside a task, else queues it for runTasks. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == gameThread && !runningTasks) task.run();
        else tasks.add(task);
    }

    /** Runs the queued tasks (including ones they queue). */
    public void runTasks() {
        runningTasks = true;
        try {
            Runnable r;
            while ((r = tasks.poll()) != null) r.run();
        } finally {
            runningTasks = false;
        }
    }

    /** A client tick: queued tasks, then the screen's tick. */
    public void tick() {
        runTasks();
        if (f_91080_ != null) f_91080_.m_86600_();
    }

    // ---- input (GUI coordinates) ----

    public boolean click(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        return f_91080_ != null && f_91080_.m_6375_(x, y, button);
    }

    public boolean scroll(double x, double y, double delta) {
        mouseX = x;
        mouseY = y;
        return f_91080_ != null && f_91080_.m_6050_(x, y, delta);
    }

    /** Types each character into the screen (its focused box). */
    public boolean type(String text) {
        boolean taken = false;
        if (f_91080_ == null) return false;
        for (char c : text.toCharArray()) taken |= f_91080_.charTyped(c, 0);
        return taken;
    }

    /**
     * A key press, by key mapping name or GLFW code: with a screen open the screen gets it, else
     * every key mapping bound to the key queues a click. False when nothing took it.
     */
    public boolean pressKey(String nameOrCode) {
        int code = KeyMapping.keyCodeOf(nameOrCode);
        if (code < 0) throw new IllegalArgumentException("Unknown key: " + nameOrCode);
        if (f_91080_ != null) return f_91080_.keyPressed(code, 0, 0);
        return !KeyMapping.click(code).isEmpty();
    }

    /** Escape: closes the screen when it lets itself be closed. */
    public boolean escape() { return f_91080_ != null && f_91080_.keyPressed(Screen.KEY_ESCAPE, 0, 0); }

    public void moveMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    // ---- drawing ----

    /**
     * Draws a frame: the world (a plain sky and ground when there is a level), the registered
     * overlays unless the GUI is hidden, then the screen, with the mouse where it last was.
     */
    public BufferedImage renderFrame() {
        BufferedImage image = new BufferedImage(GUI_WIDTH * frameScale, GUI_HEIGHT * frameScale, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics g = new GuiGraphics(this, image, frameScale);
        if (f_91073_ != null) {
            g.m_280509_(0, 0, GUI_WIDTH, GUI_HEIGHT * 3 / 5, 0xFF7BA4DB);
            g.m_280509_(0, GUI_HEIGHT * 3 / 5, GUI_WIDTH, GUI_HEIGHT, 0xFF5B8C3A);
        } else {
            g.m_280509_(0, 0, GUI_WIDTH, GUI_HEIGHT, 0xFF000000);
        }
        if (!f_91066_.f_92062_) {
            for (IGuiOverlay overlay : overlays.values()) overlay.render(gui, g, 0f, GUI_WIDTH, GUI_HEIGHT);
        }
        if (f_91080_ != null) f_91080_.m_88315_(g, (int) mouseX, (int) mouseY, 0f);
        g.flush();
        return image;
    }

    /** Draws a frame into a PNG file. */
    public void screenshot(File png) throws IOException {
        File dir = png.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        ImageIO.write(renderFrame(), "png", png);
    }

    // ---- managers ----

    /** getTextureManager */
    public TextureManager m_91097_() { return textureManager; }
    /** getResourceManager */
    public ResourceManager m_91098_() { return resourceManager; }
    /** getSoundManager */
    public SoundManager m_91106_() { return soundManager; }
    /** getSkinManager */
    public SkinManager m_91109_() { return skinManager; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public Map<String, IGuiOverlay> getOverlays() { return Collections.unmodifiableMap(overlays); }
    public List<PreparableReloadListener> getReloadListeners() { return Collections.unmodifiableList(reloadListeners); }
}
