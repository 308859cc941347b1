// Stand-in for the application server (can't be had): plays it on this machine only.
package standin.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The seed file: one entry a line, words split by blanks, '#' starts a comment line.
 * <pre>
 * version TEXT                     the server version
 * module NAME CLASS                a module: a Java class whose public methods are its functions
 * instance NAME [SOURCE]           an instance; SOURCE names the instance whose versions its
 *                                  palio.versioner.source.sql shows
 * user LOGIN PASSWORD ROLE...      a designer user of the last instance
 * admin LOGIN PASSWORD             an admin user of the last instance
 * </pre>
 */
public final class Seed {
    String version = "stand-in";
    final Map<String, String> modules = new LinkedHashMap<>();
    final List<InstanceSeed> instances = new ArrayList<>();

    static final class InstanceSeed {
        String name;
        String source;
        final Map<String, String> admins = new LinkedHashMap<>();
        final List<String[]> users = new ArrayList<>(); // {login, password, role...}
    }

    /** The seed shipped beside the server (resource standin/server/seed.txt). */
    public static Reader defaultSeed() {
        return new InputStreamReader(Seed.class.getResourceAsStream("seed.txt"), StandardCharsets.UTF_8);
    }

    public static Seed read(Reader in) throws IOException {
        Seed seed = new Seed();
        InstanceSeed last = null;
        BufferedReader r = new BufferedReader(in);
        for (String line; (line = r.readLine()) != null;) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] w = line.split("\\s+");
            switch (w[0]) {
            case "version":
                seed.version = line.substring(7).trim();
                break;
            case "module":
                seed.modules.put(w[1], w[2]);
                break;
            case "instance":
                last = new InstanceSeed();
                last.name = w[1];
                last.source = w.length > 2 ? w[2] : null;
                seed.instances.add(last);
                break;
            case "user":
                last.users.add(Arrays.copyOfRange(w, 1, w.length));
                break;
            case "admin":
                last.admins.put(w[1], w[2]);
                break;
            default:
                throw new IOException("Unknown seed line: " + line);
            }
        }
        return seed;
    }
}
