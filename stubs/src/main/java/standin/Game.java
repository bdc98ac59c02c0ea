// Stand-in game (host for Minecraft 1.20.1 with Forge 47): loads the mods found on the class path as
// Forge does, runs an integrated server with the client of the first player, and plays typed lines.
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.FolderResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class Game {
    /**
     * Mod ids are found by a regular expression over the text, not by TOML parsing as Forge does,
     * and only modId lines before the first [[dependencies table count.
     */
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);

    public final Path dir;
    public final boolean withClient;
    /** The constructed @Mod objects by mod id, and each mod's bus. */
    public final Map<String, Object> mods = new LinkedHashMap<>();
    public final Map<String, IEventBus> modBuses = new LinkedHashMap<>();
    public MinecraftServer server;
    public CommandDispatcher<CommandSourceStack> dispatcher;
    /** The online players' permission levels, in the order they joined (kept for restart). */
    private final Map<String, Integer> online = new LinkedHashMap<>();
    public ServerPlayer acting;
    public ClientSide client;

    public Game(Path dir, boolean withClient) {
        this.dir = dir;
        this.withClient = withClient;
    }

    public static void main(String[] args) throws IOException {
        Path dir = Paths.get("run");
        for (int i = 0; i < args.length; i++) if (args[i].equals("--dir") && i + 1 < args.length) dir = Paths.get(args[++i]);
        Game game = new Game(dir.toAbsolutePath(), true);
        game.load();
        game.startServer();
        new Console(game).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        game.stopServer();
    }

    // ---- Loading the mods -------------------------------------------------------------------

    /** Finds the mods through their META-INF/mods.toml and loads each as Forge would. */
    public void load() throws IOException {
        FMLEnvironment.dist = withClient ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        ForgeRegistries.ITEMS.getKeys(); // the vanilla content first
        if (withClient) client = new ClientSide(this);
        Enumeration<URL> tomls = Game.class.getClassLoader().getResources("META-INF/mods.toml");
        while (tomls.hasMoreElements()) {
            URL toml = tomls.nextElement();
            String text;
            try (InputStream in = toml.openStream()) { text = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
            List<Class<?>> classes = scan(toml);
            // the [[mods]] entries come before the [[dependencies.*]] tables
            Matcher m = MOD_ID.matcher(text.split("\\[\\[dependencies", 2)[0]);
            while (m.find()) loadMod(m.group(1), classes);
        }
        for (ModConfig c : ModLoadingContext.get().getConfigs(ModConfig.Type.CLIENT)) {
            if (withClient) c.load(dir.resolve("config"));
        }
        if (withClient) client.start();
    }

    /**
     * Each mod goes through every loading step (construction, registries, attributes, creative
     * tabs) before the next mod is constructed, whereas Forge runs each step for all mods before
     * starting the next step.
     */
    private void loadMod(String modId, List<Class<?>> classes) {
        Class<?> main = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)
                && c.getAnnotation(Mod.class).value().equals(modId)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class"));
        mods.put(modId, FMLJavaModLoadingContext.constructMod(main));
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        modBuses.put(modId, bus);
        System.out.println("mod " + modId + ": constructed " + main.getName());
        for (Class<?> c : classes) {
            if (FMLJavaModLoadingContext.subscribe(c))
                System.out.println("mod " + modId + ": subscriber " + c.getSimpleName() + " on the "
                        + c.getAnnotation(Mod.EventBusSubscriber.class).bus() + " bus");
        }
        // Only blocks, items and entity types get RegisterEvent, while Forge posts it for every
        // registry.
        RegisterEvent.postAll(bus);
        for (ForgeRegistry<?> r : List.of(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS, ForgeRegistries.ENTITY_TYPES)) {
            for (ResourceLocation id : r.getKeys()) {
                if (id.getNamespace().equals(modId)) System.out.println("mod " + modId + ": registered " + r.getRegistryName().m_135815_() + " " + id);
            }
        }
        EntityAttributeCreationEvent attributes = new EntityAttributeCreationEvent();
        bus.post(attributes);
        attributes.getAttributes().forEach((type, a) -> System.out.println("mod " + modId + ": attributes of "
                + ForgeRegistries.ENTITY_TYPES.getKey(type) + " " + a.values().keySet()));
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.all()) {
            BuildCreativeModeTabContentsEvent e = new BuildCreativeModeTabContentsEvent(tab);
            bus.post(e);
            for (ItemStack s : e.getEntries())
                System.out.println("mod " + modId + ": creative tab " + tab.m_135782_().m_135815_() + " gets " + ForgeRegistries.ITEMS.getKey(s.m_41720_()));
        }
        for (SimpleChannel ch : NetworkRegistry.getChannels()) {
            if (ch.getName().getNamespace().equals(modId))
                System.out.println("mod " + modId + ": channel " + ch.getName() + " with " + ch.getMessageClasses().size() + " packets");
        }
    }

    /** The classes beside a mods.toml: in its folder or its jar. */
    private static List<Class<?>> scan(URL toml) throws IOException {
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (var jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(names::add);
            }
        } else {
            Path root;
            try {
                root = Paths.get(toml.toURI()).getParent().getParent();
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(f -> f.toString().endsWith(".class")).forEach(f -> names.add(root.relativize(f).toString().replace('\\', '/')));
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String n : names) {
            try {
                classes.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, Game.class.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError e) {
                // not loadable here (another side's class): skipped, as Forge's scan does
            }
        }
        return classes;
    }

    // ---- The server -------------------------------------------------------------------------

    public Path worldDir() { return dir.resolve("world"); }

    /** Starts the world from disk: server configs, entities, commands, datapacks. */
    public void startServer() {
        server = new MinecraftServer(dir.toFile());
        ServerLifecycleHooks.setCurrentServer(server);
        for (ModConfig c : ModLoadingContext.get().getConfigs(ModConfig.Type.SERVER)) c.load(worldDir().resolve("serverconfig"));
        Path entities = worldDir().resolve("entities.dat");
        if (Files.exists(entities)) {
            ListTag list = read(entities).m_128437_("Entities", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag t = list.m_128728_(i);
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.m_135820_(t.m_128461_("id")));
                Entity e = type == null ? null : type.m_20615_(server.m_129783_());
                if (e == null) continue;
                e.m_20258_(t);
                server.m_129783_().addFreshEntity(e);
            }
        }
        dispatcher = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        reload();
        System.out.println("server started in " + worldDir());
    }

    /** Runs the server's reload listeners over world/datapacks/*, then the work they queued. */
    public void reload() {
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        List<Path> packs = new ArrayList<>();
        Path root = worldDir().resolve("datapacks");
        if (Files.isDirectory(root)) {
            try (Stream<Path> s = Files.list(root)) {
                // Only folder packs directly under datapacks are read, in name order, whereas the
                // game also reads zipped packs, its built-in data and the pack order kept in
                // level.dat.
                s.filter(Files::isDirectory).sorted().forEach(packs::add);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (PreparableReloadListener l : event.getListeners()) l.reload(new FolderResourceManager("data", packs), ProfilerFiller.INACTIVE);
        server.runAllTasks();
    }

    private static CompoundTag read(Path file) {
        try {
            return TagParser.m_129359_(Files.readString(file, StandardCharsets.UTF_8));
        } catch (IOException | CommandSyntaxException e) {
            throw new IllegalStateException("Can't read " + file + ": " + e.getMessage(), e);
        }
    }

    private static void write(Path file, CompoundTag tag) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, tag.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the saved data, the entities and the online players under world/. */
    public void save() {
        server.m_129783_().m_8895_().save();
        ListTag list = new ListTag();
        for (Entity e : server.m_129783_().getAllEntities()) if (!(e instanceof ServerPlayer)) list.add(e.save(new CompoundTag()));
        CompoundTag root = new CompoundTag();
        root.m_128365_("Entities", list);
        // Entities are kept as SNBT text in one entities.dat, unlike the game's binary region
        // files in the world's entities folder.
        write(worldDir().resolve("entities.dat"), root);
        for (ServerPlayer p : server.m_6846_().m_11314_()) savePlayer(p);
    }

    private void savePlayer(ServerPlayer p) {
        // Players are saved as SNBT text under their name, where the game writes compressed binary
        // NBT named by the player's UUID.
        write(worldDir().resolve("playerdata").resolve(p.m_36316_().getName() + ".dat"), p.saveWithoutId(new CompoundTag()));
    }

    /** Logs everyone out, saves and stops the server. */
    public void stopServer() {
        for (String name : List.copyOf(online.keySet())) leave(name);
        save();
        ServerLifecycleHooks.setCurrentServer(null);
        System.out.println("server stopped");
    }

    /** Saves, stops and starts again from disk; the players online join again in the same order. */
    public void restart() {
        Map<String, Integer> again = new LinkedHashMap<>(online);
        String actingName = acting == null ? null : acting.m_36316_().getName();
        stopServer();
        startServer();
        again.forEach(this::join);
        if (actingName != null) acting = server.m_6846_().getPlayerByName(actingName);
    }

    public ServerPlayer join(String name, int opLevel) {
        if (server.m_6846_().getPlayerByName(name) != null) throw new IllegalArgumentException(name + " is already online");
        ServerLevel level = server.m_129783_();
        // The profile has no UUID, unlike a real player's.
        ServerPlayer p = new ServerPlayer(server, level, new GameProfile(null, name));
        Path file = worldDir().resolve("playerdata").resolve(name + ".dat");
        if (Files.exists(file)) p.m_20258_(read(file));
        p.setPermissionLevel(opLevel);
        if (!server.hasSingleplayerOwner()) server.setSingleplayerOwner(name);
        level.addFreshEntity(p);
        server.m_6846_().m_11314_().add(p);
        online.put(name, opLevel);
        acting = p;
        System.out.println(name + " joined (id " + p.m_19879_() + ", op " + opLevel + ")");
        if (client != null && !client.hasPlayer()) client.attach(p);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        server.runAllTasks();
        return p;
    }

    public void leave(String name) {
        ServerPlayer p = server.m_6846_().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        if (client != null && client.isPlayer(p)) client.detach();
        savePlayer(p);
        server.m_6846_().m_11314_().remove(p);
        server.m_129783_().removeEntity(p);
        online.remove(name);
        if (acting == p) acting = server.m_6846_().m_11314_().isEmpty() ? null : server.m_6846_().m_11314_().get(0);
        System.out.println(name + " left");
    }

    /** One tick of the server (START and END events around it) and of the client. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        server.tickServer();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        // The client ticks on the same thread right after each server tick, where the game's
        // client and integrated server run on separate threads.
        if (client != null) client.tick();
        server.runAllTasks();
    }

    /** Runs a command as the source; prints brigadier's error when it does not parse or is refused. */
    public int command(String line, CommandSourceStack source) {
        try {
            return dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            if (source.m_81373_() instanceof ServerPlayer sp) sp.show("error", e.getMessage());
            else System.out.println("[console] error: " + e.getMessage());
            return 0;
        } finally {
            server.runAllTasks();
        }
    }
}
