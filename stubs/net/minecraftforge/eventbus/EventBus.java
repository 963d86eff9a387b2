// Stand-in for Forge: the event bus that dispatches events to listeners by type, priority and generic filter.
package net.minecraftforge.eventbus;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.*;

public class EventBus implements IEventBus {
	private static final class Listener {
		final EventPriority priority;
		final boolean receiveCanceled;
		final Class<?> type;
		final Type filter;
		final Consumer<Event> consumer;
		final Map<Class<?>, Boolean> accepts = new ConcurrentHashMap<>();

		Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Type filter, Consumer<Event> consumer) {
			this.priority = priority;
			this.receiveCanceled = receiveCanceled;
			this.type = type;
			this.filter = filter;
			this.consumer = consumer;
		}
	}

	private final List<Listener> listeners = new CopyOnWriteArrayList<>();
	private final Map<Class<?>, List<Listener>> byType = new ConcurrentHashMap<>();
	private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());

	private synchronized void add(Listener l) {
		int i = 0;
		while (i < listeners.size() && listeners.get(i).priority.ordinal() <= l.priority.ordinal())
			i++;
		listeners.add(i, l);
		byType.clear();
	}

	@SuppressWarnings("unchecked")
	private static Consumer<Event> cast(Consumer<?> c) {
		return (Consumer<Event>) c;
	}

	@Override
	public synchronized void register(Object target) {
		if (!registered.add(target))
			return;
		boolean isClass = target instanceof Class<?>;
		Class<?> cls = isClass ? (Class<?>) target : target.getClass();
		for (Method m : cls.getMethods()) {
			SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
			if (sub == null || Modifier.isStatic(m.getModifiers()) != isClass)
				continue;
			if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
				throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation, but takes an argument that is not an Event subtype");
			Type filter = null;
			if (GenericEvent.class.isAssignableFrom(m.getParameterTypes()[0]) && m.getGenericParameterTypes()[0] instanceof ParameterizedType pt) {
				Type arg = pt.getActualTypeArguments()[0];
				filter = arg instanceof ParameterizedType p ? p.getRawType() : arg instanceof Class<?> ? arg : null;
			}
			try {
				m.setAccessible(true);
				MethodHandle h = MethodHandles.lookup().unreflect(m);
				MethodHandle bound = isClass ? h : h.bindTo(target);
				add(new Listener(sub.priority(), sub.receiveCanceled(), m.getParameterTypes()[0], filter, e -> {
					try {
						bound.invoke(e);
					} catch (Throwable t) {
						throw EventBus.<RuntimeException>sneaky(t);
					}
				}));
			} catch (IllegalAccessException ex) {
				throw new IllegalArgumentException(ex);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <X extends Throwable> X sneaky(Throwable t) throws X {
		throw (X) t;
	}

	@Override
	public <T extends Event> void addListener(Consumer<T> consumer) {
		addListener(EventPriority.NORMAL, false, consumer);
	}

	public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer) {
		// Unlike Forge, which works out a bare lambda's event type when the listener is added and
		// rejects it if it cannot, this stub stores no type, so the listener is offered each
		// posted class until probe rules that class out.
		add(new Listener(priority, receiveCanceled, null, null, cast(consumer)));
	}

	@Override
	public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
		add(new Listener(priority, receiveCanceled, eventType, null, cast(consumer)));
	}

	@Override
	public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter, Consumer<T> consumer) {
		// Forge infers the event type here too; this stub leaves it unset, so only probe and the
		// generic filter decide what reaches the listener.
		add(new Listener(EventPriority.NORMAL, false, null, genericClassFilter, cast(consumer)));
	}

	@Override
	public boolean post(Event event) {
		List<Listener> list = byType.computeIfAbsent(event.getClass(), k -> listeners.stream().filter(l -> l.type == null || l.type.isAssignableFrom(k)).toList());
		for (Listener l : list) {
			if (event.isCanceled() && !l.receiveCanceled)
				continue;
			if (l.filter != null && (!(event instanceof GenericEvent<?> g) || g.getGenericType() != l.filter))
				continue;
			if (l.type != null)
				l.consumer.accept(event);
			else if (l.accepts.getOrDefault(event.getClass(), true))
				probe(l, event);
		}
		return event.isCanceled();
	}

	// A listener added as a bare lambda does not reveal its event type: the first event of each class
	// tells, since the lambda's own cast fails right at this frame when the type does not match.
	private static void probe(Listener l, Event event) {
		try {
			l.consumer.accept(event);
			l.accepts.put(event.getClass(), true);
		} catch (ClassCastException e) {
			StackTraceElement[] st = e.getStackTrace();
			if (st.length == 0 || !st[0].getClassName().equals(EventBus.class.getName()) || !st[0].getMethodName().equals("probe"))
				throw e;
			l.accepts.put(event.getClass(), false);
		}
	}
}
