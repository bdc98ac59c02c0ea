// Stand-in for Forge 47 (Minecraft 1.20.1): own small working code, written from the mod's calls.
package net.minecraftforge.eventbus;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * A bus: listeners run in priority order (HIGHEST first, then in the order they were added); a listener
 * of a class gets its subclasses' events too. A listener added by a bare Consumer has no known event type:
 * it is offered each posted event, and an event its cast rejects (a ClassCastException thrown by the
 * consumer's own cast, before its body runs) is remembered as not wanted for that event class.
 */
public class EventBus implements IEventBus {
    private static final class Listener {
        final EventPriority priority;
        final boolean receiveCanceled;
        /** null when only the consumer knows its type */
        final Class<?> type;
        final Consumer<Event> consumer;
        final String name;
        final Map<Class<?>, Boolean> accepts = new HashMap<>();

        Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> consumer, String name) {
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.type = type;
            this.consumer = consumer;
            this.name = name;
        }
    }

    private final String busName;
    private final List<Listener> listeners = new ArrayList<>();

    public EventBus() { this("bus"); }

    public EventBus(String busName) { this.busName = busName; }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) { addListener(EventPriority.NORMAL, consumer); }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        add(new Listener(priority, false, null, cast(consumer), consumer.toString()));
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(priority, receiveCanceled, eventType, cast(consumer), consumer.toString()));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> Consumer<Event> cast(Consumer<T> consumer) { return (Consumer<Event>) consumer; }

    private synchronized void add(Listener l) {
        listeners.add(l);
        // stable sort: same priority keeps the order of adding
        listeners.sort(Comparator.comparing(x -> x.priority));
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        List<String> seen = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = isClass ? null : c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                if (sub == null) continue;
                String sig = m.getName() + java.util.Arrays.toString(m.getParameterTypes());
                if (seen.contains(sig)) continue;
                seen.add(sig);
                boolean isStatic = Modifier.isStatic(m.getModifiers());
                if (isStatic != isClass)
                    throw new IllegalArgumentException("@SubscribeEvent method " + m + (isClass
                            ? " must be static: register() was given a class" : " must not be static: register() was given an object"));
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                    throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take exactly one Event parameter");
                m.setAccessible(true);
                Object receiver = isClass ? null : target;
                Consumer<Event> call = event -> invoke(m, receiver, event);
                add(new Listener(sub.priority(), sub.receiveCanceled(), m.getParameterTypes()[0], call,
                        c.getName() + "." + m.getName()));
            }
        }
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        }
    }

    @Override
    public boolean post(Event event) {
        Listener[] snapshot;
        synchronized (this) { snapshot = listeners.toArray(new Listener[0]); }
        for (Listener l : snapshot) {
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (l.type != null) {
                if (l.type.isInstance(event)) l.consumer.accept(event);
            } else {
                probe(l, event);
            }
        }
        return event.isCanceled();
    }

    private void probe(Listener l, Event event) {
        Boolean known = l.accepts.get(event.getClass());
        if (known == Boolean.FALSE) return;
        if (known == Boolean.TRUE) {
            l.consumer.accept(event);
            return;
        }
        try {
            l.consumer.accept(event);
            l.accepts.put(event.getClass(), Boolean.TRUE);
        } catch (ClassCastException e) {
            if (!thrownByConsumerCast(e, l)) throw e;
            l.accepts.put(event.getClass(), Boolean.FALSE);
        }
    }

    /** True when the exception comes from the consumer's own cast (its frames, if shown at all, then this class's probe). */
    private static boolean thrownByConsumerCast(ClassCastException e, Listener l) {
        String consumerClass = l.consumer.getClass().getName();
        for (StackTraceElement frame : e.getStackTrace()) {
            if (frame.getClassName().equals(consumerClass)) continue;
            return frame.getClassName().equals(EventBus.class.getName()) && frame.getMethodName().equals("probe");
        }
        return false;
    }

    /** The listeners in the order they run, by name (for inspection). */
    public synchronized List<String> listenerNames() {
        List<String> names = new ArrayList<>();
        for (Listener l : listeners) names.add(l.priority + " " + l.name);
        return names;
    }

    @Override public String toString() { return "EventBus[" + busName + ", " + listeners.size() + " listeners]"; }
}
