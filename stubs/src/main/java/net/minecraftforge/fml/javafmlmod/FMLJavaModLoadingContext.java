// Stand-in for Forge 47 (Minecraft 1.20.1): own small working code, written from the mod's calls.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();

    public static FMLJavaModLoadingContext get() { return INSTANCE; }

    /** The bus of the mod being (or last) loaded. */
    public IEventBus getModEventBus() { return ModLoadingContext.get().getActiveModEventBus(); }

    /**
     * Loader: gives the @Mod class a new mod bus, makes it current and constructs the class. The mod
     * stays current afterwards, so getModEventBus() answers its bus.
     */
    public static Object constructMod(Class<?> modClass) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(modClass + " has no @Mod annotation");
        ModLoadingContext.get().setActiveMod(mod.value(), new EventBus(mod.value() + " mod"));
        try {
            return modClass.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod class " + modClass.getName(), e);
        }
    }

    /**
     * Loader: registers a class found by scanning, if it carries @Mod.EventBusSubscriber for the current
     * mod and side (FMLEnvironment.dist), on its bus. Returns whether it was registered.
     */
    public static boolean subscribe(Class<?> cls) {
        Mod.EventBusSubscriber sub = cls.getAnnotation(Mod.EventBusSubscriber.class);
        if (sub == null) return false;
        String modId = ModLoadingContext.get().getActiveNamespace();
        if (!sub.modid().isEmpty() && !sub.modid().equals(modId)) return false;
        Dist side = FMLEnvironment.dist;
        if (Arrays.stream(sub.value()).noneMatch(d -> d == side)) return false;
        sub.bus().bus().register(cls);
        return true;
    }
}
