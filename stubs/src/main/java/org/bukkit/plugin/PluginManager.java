/*
 * Stand-in for Bukkit's plugin manager (org.bukkit.plugin.PluginManager): the enabled plug-ins by
 * name, and the listeners whose @EventHandler methods each event is passed to, in priority order.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
    private final List<Handler> handlers = new ArrayList<Handler>();

    private record Handler(Listener listener, Method method, EventPriority priority) {
    }

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public Collection<Plugin> getPlugins() {
        return plugins.values();
    }

    /**
     * The plugin is ignored; Bukkit ties each handler to it and refuses a plugin that is not
     * enabled.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are seen, so a non-public handler is skipped, which Bukkit would
        // register.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(listener, method, handler.priority()));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /** Calls each handler that takes this event; one that throws is logged and the rest go on. */
    public void callEvent(Object event) {
        for (Handler handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    Throwable cause = e.getCause() == null ? e : e.getCause();
                    Bukkit.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName()
                            + " to " + handler.listener().getClass().getName() + ": " + cause, cause);
                }
            }
        }
    }
}
