// Stand-in helper (no host counterpart): the en_us translations from every assets/*/lang/en_us.json on the classpath.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;

final class Lang {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static volatile Map<String, String> table;

    private Lang() {}

    private static Map<String, String> table() {
        if (table == null) synchronized (Lang.class) {
            if (table == null) {
                Map<String, String> t = new HashMap<>();
                MultiPackResourceManager rm = new MultiPackResourceManager(PackType.CLIENT_RESOURCES);
                for (Resource r : rm.listResources("lang", id -> id.getPath().equals("lang/en_us.json")).values()) {
                    try (Reader in = r.openAsReader()) {
                        JsonObject o = JsonParser.parseReader(in).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (e.getValue().isJsonPrimitive()) t.put(e.getKey(), e.getValue().getAsString());
                    } catch (Exception ignored) {}
                }
                table = t;
            }
        }
        return table;
    }

    /** The translation of key (or the key itself) with %s / %N$s / %% filled from args; Components give their text. */
    static String format(String key, Object[] args) {
        String template = table().getOrDefault(key, key);
        Matcher m = FORMAT.matcher(template);
        StringBuilder b = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String arg;
            if (m.group(2).equals("%")) arg = "%";
            else {
                // Any letter, not only s, takes an argument in this stub, and an out-of-range
                // index leaves just that placeholder as written while the rest is filled;
                // Minecraft rejects both and shows the whole template unfilled.
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (i < 0 || i >= args.length) arg = m.group();
                else arg = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
            }
            m.appendReplacement(b, Matcher.quoteReplacement(arg));
        }
        m.appendTail(b);
        return b.toString();
    }
}
