// Stand-in for Forge 47 (Minecraft 1.20.1): own small working code, written from the mod's calls.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/** A mod's entries for one registry, created into it (as modId:name) when the mod bus posts its RegisterEvent. */
public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modId;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean onBus;
    private boolean filled;

    private DeferredRegister(IForgeRegistry<T> registry, String modId) {
        this.registry = registry;
        this.modId = modId;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modId) {
        return new DeferredRegister<>(registry, modId);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (filled) throw new IllegalStateException("Cannot register " + name + " after the registry event has been posted");
        ResourceLocation id = new ResourceLocation(modId, name);
        if (entries.keySet().stream().anyMatch(o -> o.getId().equals(id)))
            throw new IllegalArgumentException("Duplicate registration " + id);
        RegistryObject<I> obj = new RegistryObject<>(id);
        entries.put((RegistryObject<T>) obj, supplier);
        return obj;
    }

    /** Listens on the mod bus for this registry's RegisterEvent. */
    public void register(IEventBus bus) {
        if (onBus) throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        onBus = true;
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::fill);
    }

    private void fill(RegisterEvent event) {
        if (event.getForgeRegistry() != registry || filled) return;
        filled = true;
        for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> e : entries.entrySet()) {
            T value = e.getValue().get();
            if (value == null) throw new NullPointerException("Registry entry " + e.getKey().getId() + " was supplied as null");
            registry.register(e.getKey().getId(), value);
            e.getKey().bind(value);
        }
    }

    /**
     * Returns a copy made at the call, so entries registered afterwards do not show in it, unlike
     * Forge, which returns an unmodifiable live view of the entries.
     */
    public Collection<RegistryObject<T>> getEntries() { return Collections.unmodifiableCollection(new ArrayList<>(entries.keySet())); }
}
