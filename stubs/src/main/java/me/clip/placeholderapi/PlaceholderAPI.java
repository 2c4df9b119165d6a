// Stand-in for the PlaceholderAPI plug-in: the registered expansions and the replacement of
// %identifier_params% placeholders in a text. Not the real plug-in.
package me.clip.placeholderapi;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPI extends JavaPlugin {

    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");
    private static PlaceholderAPI plugin;
    // By lower-case identifier
    private final Map<String, PlaceholderExpansion> expansions = new HashMap<>();

    @Override
    public void onEnable() {
        plugin = this;
    }

    public static boolean register(PlaceholderExpansion expansion) {
        return plugin.expansions.putIfAbsent(expansion.getIdentifier().toLowerCase(), expansion) == null;
    }

    /** An unknown identifier, or an expansion that answers null, leaves the placeholder as written. */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = plugin.expansions.get(matcher.group(1).toLowerCase());
            String value = expansion == null ? null : expansion.onRequest(player, matcher.group(2));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        return matcher.appendTail(result).toString();
    }
}
