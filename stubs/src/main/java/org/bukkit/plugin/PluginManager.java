// Stand-in for Bukkit's PluginManager: the enabled plug-ins and their event handlers.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private record Handler(EventHandler annotation, Listener listener, Method method, JavaPlugin plugin) {}

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public void enablePlugin(JavaPlugin plugin) {
        plugins.put(plugin.getDescription().getName(), plugin);
        plugin.onEnable();
    }

    /**
     * Runs onDisable in enabling order here, while Bukkit disables plug-ins in reverse order.
     */
    public void disablePlugins() {
        plugins.values().forEach(JavaPlugin::onDisable);
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only methods declared on the listener's own class are scanned here, while Bukkit also
        // takes inherited public ones.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new Handler(annotation, listener, method, plugin));
            }
        }
        // A stable sort: within one priority, handlers keep the order they were registered in
        handlers.sort(Comparator.comparing(handler -> handler.annotation().priority()));
    }

    /** A handler that throws is logged, and the next handler still runs. */
    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (ReflectiveOperationException e) {
                    handler.plugin().getLogger().log(Level.SEVERE, "Could not pass "
                            + event.getClass().getSimpleName() + " to " + handler.plugin().getDescription().getName(), e.getCause());
                }
            }
        }
    }
}
