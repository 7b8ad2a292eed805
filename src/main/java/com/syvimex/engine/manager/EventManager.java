/*
 * Routes events to handler objects by reflection. registerHandler scans every method of a
 * handler's class and its superclasses for a Handle annotation, and files the handler under the
 * class name of each annotated event type. dispatchEvent then looks up handlers by the event's
 * runtime class name and reflectively calls each matching annotated method with the event. The
 * name-to-handlers map is the shared state, and each per-event queue also serves as the lock for
 * adding, removing and dispatching on that event name.
 */
package com.syvimex.engine.manager;

import com.syvimex.engine.SyvimexRunConfig;
import com.syvimex.event.Event;
import com.syvimex.event.Handle;
import com.syvimex.event.handler.EventHandler;
import com.syvimex.event.handler.OnceEventHandler;
import com.syvimex.utils.DebugLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The messaging module.
 * 
 */
public class EventManager implements EngineModule {
	/**
	 * Keys are event class names from Class.getName; values are the ConcurrentLinkedQueue
	 * instances that addHandler creates on first use.
	 */
	public Map<String, Collection<EventHandler>> handlersByEvent = new HashMap<String, Collection<EventHandler>>();

	public void registerHandler(EventHandler h) {
		Class<?> clazz = h.getClass();
		// A handler with two annotated methods for the same event reaches addHandler twice, but
		// its contains check keeps one entry.
		for (Method m : getAllDeclaredMethods(clazz)) {
			Handle handleAnnotation = m.getAnnotation(Handle.class);
			if (handleAnnotation != null) {
				addHandler(handleAnnotation.value().getName(), h);
			}
		}
	}

	public void unregisterHandler(EventHandler h) {
		Class<?> clazz = h.getClass();
		for (Method m : getAllDeclaredMethods(clazz)) {
			Handle handleAnnotation = m.getAnnotation(Handle.class);
			if (handleAnnotation != null) {
				removeHandler(handleAnnotation.value().getName(), h);
			}
		}
	}

	/**
	 * dispatchEvent
	 * 
	 * @param <T>
	 *            event type
	 * @param e
	 *            Event
	 */
	public <T extends Event> void dispatchEvent(T e) {
		// Matching uses the exact runtime class name, so an event subclass does not reach handlers
		// annotated for its parent class.
		String eventName = e.getClass().getName();
		Collection<EventHandler> handlers = handlersByEvent.get(eventName);
		if (handlers != null) {
			synchronized (handlers) {
				for (EventHandler h : handlers) {
					Class<?> clazz = h.getClass();
					// Methods are rescanned on each dispatch, and every annotated method for this
					// event runs, including inherited and private ones.
					for (Method m : getAllDeclaredMethods(clazz)) {
						Handle handleAnnotation = m.getAnnotation(Handle.class);
						if (handleAnnotation != null
								&& eventName.equals(handleAnnotation.value()
										.getName())) {
							try {
								// Without setAccessible, invoking a private or otherwise
								// inaccessible handler method would throw.
								m.setAccessible(true);
								m.invoke(h, e);
							} catch (Exception ex) {
								DebugLog.d("EventManager",
										"Cannot invoke this method : "
												+ m.getName());
								DebugLog.printException(ex);
							}
							// A once-handler is removed even if its method threw. Removing it
							// inside the loop works because synchronized is reentrant and the
							// queue's iterator is weakly consistent.
							if (h instanceof OnceEventHandler) {
								removeHandler(handleAnnotation.value()
										.getName(), h);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void init(SyvimexRunConfig config) {

	}

	@Override
	public void release() {
		if (handlersByEvent != null) {
			handlersByEvent.clear();
			handlersByEvent = null;
		}
	}

	public void addHandler(String eventName, EventHandler h) {
		Collection<EventHandler> handlers = handlersByEvent.get(eventName);
		// Queues are created lazily, so an event name with no registrations has no entry and
		// dispatch skips it.
		if (handlers == null) {
			handlers = new ConcurrentLinkedQueue<EventHandler>();
			handlersByEvent.put(eventName, handlers);
		}

		synchronized (handlers) {
			if (!handlers.contains(h)) {
				handlers.add(h);
			}
		}
	}

	public void removeHandler(String eventName, EventHandler h) {
		Collection<EventHandler> handlers = handlersByEvent.get(eventName);
		if (handlers == null) {
			return;
		}
		synchronized (handlers) {
			if (handlers != null && handlers.contains(h)) {
				handlers.remove(h);
			}
		}
	}

	/**
	 * getAllDeclaredMethods
	 * 
	 * @param leafClass
	 *            leafClass
	 * @return Method[]
	 */
	public static Method[] getAllDeclaredMethods(Class<?> leafClass) {
		final List<Method> methods = new ArrayList<Method>();
		Class<?> clazz = leafClass;
		// Walks from the leaf class up to Object, collecting declared methods of each class with
		// the leaf class first.
		while (clazz != null) {
			final Method[] declaredMethods = clazz.getDeclaredMethods();
			for (Method method : declaredMethods) {
				methods.add(method);
			}
			clazz = clazz.getSuperclass();
		}
		return methods.toArray(new Method[methods.size()]);
	}
}
