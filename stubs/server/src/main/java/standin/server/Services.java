// Stand-in for the application server (can't be had): plays it on this machine only.
package standin.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import palio.services.ServiceCenter;
import palio.services.modules.PalioFunctionEntry;
import palio.services.modules.PalioModuleEntry;
import palio.services.users.DesignerUser;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaRow;
import torn.omea.framework.core.std.ObjectProtocol;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.net.CallCases;
import torn.omea.net.CallParts;

/** The services of the stand-in: each Call is a Conversation answering one reply per request. */
final class Services {
    /** The object references in source text: $*KEY. */
    private static final Pattern INCLUDE = Pattern.compile("\\$\\*(\\d+)");
    private static final String FILES = "palio.versioner.files";

    interface Conversation {
        Object answer(Object request) throws OmeaException, IOException;
    }

    private final StandInServer server;

    Services(StandInServer server) {
        this.server = server;
    }

    /** A conversation with service for who; refused when who may not use it. */
    Conversation open(String service, StandInServer.Peer who) throws OmeaException {
        if (who == null)
            throw new OmeaException("Not authorized");
        if (who.user == null && !service.equals("palio.commons"))
            throw new OmeaException("Anonymous clients may only ask the server version and instances");
        if (service.startsWith("palio.admin.") && !who.isAdmin())
            throw new OmeaException("Service " + service + " is for admin users only");
        Instance in = who.instance;
        Store store = in == null ? null : in.store(service);
        if (store != null) {
            Transaction t = new Transaction(store);
            boolean readonly = service.equals("palio.versioner.source.sql") || store == in.versioner && !versioner(who);
            return r -> object(who, t, r, readonly ? service + " is read-only for " + who.user.getLogin() : null);
        }
        switch (service) {
        case "palio.commons":
            return r -> commons(who, r);
        case CallCases.SESSION_SERVICE:
            return r -> in.current(who.user);
        case "palio.modules":
            return r -> r == null ? modules() : functions((String) r);
        case "palio.compiler":
            return r -> r == null ? compileAll(in.designer) : compile((String) r, in.designer, "");
        case "palio.executor":
            return r -> executor(who, r);
        case FILES:
            return r -> versionFiles(who, (Object[]) r);
        case "palio.admin.users":
            return r -> createUser(in, (Object[]) r);
        case "palio.admin.export":
            return r -> export(in, r);
        default:
            throw new OmeaException("No service " + service);
        }
    }

    /** True when who holds the versioner role: the versions and their files are theirs to change. */
    private static boolean versioner(StandInServer.Peer who) {
        return who.user instanceof DesignerUser && ((DesignerUser) who.user).getRoles().contains("versioner");
    }

    /** Answers one request of the object protocol; a write is refused with readonly when that is set. */
    private Object object(StandInServer.Peer who, Transaction t, Object r, String readonly) throws OmeaException {
        if (r instanceof ObjectProtocol.Get)
            return t.getObject(((ObjectProtocol.Get) r).id);
        if (r instanceof ObjectProtocol.Select)
            return t.select(((ObjectProtocol.Select) r).query, ((ObjectProtocol.Select) r).max);
        if (r instanceof ObjectProtocol.NewKey)
            return t.store.newKey(((ObjectProtocol.NewKey) r).pool);
        if (readonly != null)
            throw new OmeaException(readonly);
        ObjectProtocol.Write w = (ObjectProtocol.Write) r;
        for (ObjectProtocol.Change c : w.changes)
            t.apply(c);
        if (!w.commit)
            return CallParts.CONFIRMATION;
        TransactionNotice notice = t.commit();
        server.publish(t.store, notice, who.session);
        return notice;
    }

    private Object commons(StandInServer.Peer who, Object r) throws OmeaException {
        if (ServiceCenter.COMMONS_VERSION.equals(r))
            return server.seed.version;
        if (ServiceCenter.COMMONS_INSTANCES.equals(r))
            return server.instances.keySet().toArray(new String[0]);
        Object[] a = (Object[]) r;
        if (who.user == null || !ServiceCenter.COMMONS_PASSWD.equals(a[0]))
            throw new OmeaException("Not allowed: " + a[0]);
        who.instance.changePassword(who.user, ((DesignerUser) a[1]).getLogin(), (String) a[2], (String) a[3]);
        return CallParts.CONFIRMATION;
    }

    private PalioModuleEntry[] modules() throws OmeaException {
        List<PalioModuleEntry> all = new ArrayList<>();
        for (Map.Entry<String, String> m : server.seed.modules.entrySet()) {
            Package p = moduleClass(m.getKey()).getPackage();
            String version = p == null ? null : p.getImplementationVersion();
            all.add(new PalioModuleEntry(m.getKey(), m.getValue(), version != null ? version : server.seed.version));
        }
        return all.toArray(new PalioModuleEntry[0]);
    }

    /** The public methods of the module's class, but those of Object. */
    private PalioFunctionEntry[] functions(String module) throws OmeaException {
        List<PalioFunctionEntry> all = new ArrayList<>();
        Method[] methods = moduleClass(module).getMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName).thenComparing(m -> m.getParameterCount()));
        for (Method m : methods)
            if (m.getDeclaringClass() != Object.class)
                all.add(new PalioFunctionEntry(m.getName(), m.getReturnType(), m.getParameterTypes()));
        return all.toArray(new PalioFunctionEntry[0]);
    }

    private Class<?> moduleClass(String module) throws OmeaException {
        String name = server.seed.modules.get(module);
        try {
            if (name != null)
                return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // reported below
        }
        throw new OmeaException("No module " + module);
    }

    /**
     * "line L column C : no object $*KEY" for each $*KEY of text that names no object, each line
     * after prefix.
     */
    private static String[] compile(String text, Store designer, String prefix) {
        SimplePool objects = pool(designer, "objects");
        List<String> messages = new ArrayList<>();
        String[] lines = text.split("\n", -1);
        for (int l = 0; l < lines.length; l++) {
            Matcher m = INCLUDE.matcher(lines[l]);
            while (m.find())
                if (designer.get(objects.getObjectId(Long.valueOf(m.group(1)))) == null)
                    messages.add(prefix + "line " + (l + 1) + " column " + (m.start() + 1) + " : no object " + m.group());
        }
        return messages.toArray(new String[0]);
    }

    /** The messages of every object's stored text, each beginning "object KEY ". */
    private static String[] compileAll(Store designer) {
        List<String> messages = new ArrayList<>();
        for (OmeaRow o : designer.list("objects")) {
            Object key = ((SimplePool.Id) o.getId()).getKey();
            messages.addAll(Arrays.asList(compile(text(designer, key), designer, "object " + key + " ")));
        }
        return messages.toArray(new String[0]);
    }

    /** Long key: the output of the object; {Long key}: starts a background run, pushing {key, report}. */
    private Object executor(StandInServer.Peer who, Object r) throws OmeaException {
        if (r instanceof Long)
            return execute(who.instance.designer, r, new ArrayDeque<>());
        Long key = (Long) ((Object[]) r)[0];
        background("Execution of " + key, () -> {
            String report;
            try {
                report = execute(who.instance.designer, key, new ArrayDeque<>());
            } catch (OmeaException e) {
                report = "Error: " + e.getMessage();
            }
            who.push("palio.executor", new Object[] { key, report });
        });
        return CallParts.CONFIRMATION;
    }

    /** The object's stored text with each $*KEY replaced by the output of that object. */
    private static String execute(Store designer, Object key, Deque<Object> running) throws OmeaException {
        if (designer.get(pool(designer, "objects").getObjectId(key)) == null)
            throw new OmeaException("No object $*" + key);
        if (running.contains(key))
            throw new OmeaException("Object $*" + key + " includes itself");
        running.push(key);
        Matcher m = INCLUDE.matcher(text(designer, key));
        StringBuffer out = new StringBuffer();
        while (m.find())
            m.appendReplacement(out, Matcher.quoteReplacement(execute(designer, Long.valueOf(m.group(1)), running)));
        m.appendTail(out);
        running.pop();
        return out.toString();
    }

    private static String text(Store designer, Object key) {
        OmeaRow tag = designer.get(pool(designer, "object tags").getObjectId(key));
        Object content = tag == null ? null : tag.getAttribute("content");
        return content == null ? "" : (String) content;
    }

    private Object versionFiles(StandInServer.Peer who, Object[] r) throws OmeaException {
        Instance in = who.instance;
        if (!versioner(who))
            throw new OmeaException("Version files are read-only for " + who.user.getLogin());
        switch ((String) r[0]) {
        case FILES + ".create":
            background("Version file", () -> {
                try {
                    who.push(FILES, createFile(in, (Long) r[1], (Long) r[2]));
                } catch (OmeaException e) {
                    who.push(FILES, e);
                }
            });
            break;
        case FILES + ".drop":
            OmeaObjectId id = pool(in.versioner, "files").getObjectId(r[1]);
            Transaction t = new Transaction(in.versioner);
            if (t.getObject(id) == null)
                throw new OmeaException("No version file " + r[1]);
            t.delete(id);
            synchronized (in.versioner) {
                in.versioner.files.remove(r[1]);
            }
            server.publish(in.versioner, t.commit(), null);
            break;
        case FILES + ".execute":
            executeFile(in, in.versioner, (Long) r[1], (String[]) r[2]);
            break;
        case FILES + ".source-execute":
            executeFile(in, in.versionerSource, (Long) r[1], (String[]) r[2]);
            break;
        default:
            throw new OmeaException("Unknown request " + r[0]);
        }
        return CallParts.CONFIRMATION;
    }

    /**
     * Stores the designer rows as a new file of the version: in full, or as an update from the
     * state of the latest file of diff. Returns the file's key.
     */
    private Long createFile(Instance in, Long version, Long diff) throws OmeaException {
        SimplePool versions = pool(in.versioner, "versions"), files = pool(in.versioner, "files");
        if (in.versioner.get(versions.getObjectId(version)) == null)
            throw new OmeaException("No version " + version);
        Map<OmeaObjectId, OmeaRow> base = null;
        if (diff != null) {
            for (OmeaRow f : in.versioner.list("files"))
                synchronized (in.versioner) {
                    Map<OmeaObjectId, OmeaRow>[] content = in.versioner.files.get(((SimplePool.Id) f.getId()).getKey());
                    if (content != null && versions.getObjectId(diff).equals(f.getReference("version")))
                        base = content[0];
                }
            if (base == null)
                throw new OmeaException("Version " + diff + " has no file to update from");
        }
        Long key = in.versioner.newKey("files");
        Map<String, Object> values = new HashMap<>();
        values.put("create-date", new Date());
        values.put("version", versions.getObjectId(version));
        values.put("diff-version", diff == null ? null : versions.getObjectId(diff));
        Transaction t = new Transaction(in.versioner);
        t.insert(files.getObjectId(key), values);
        synchronized (in.versioner) {
            in.versioner.files.put(key, new Map[] { in.designer.snapshot(), base });
        }
        server.publish(in.versioner, t.commit(), null);
        return key;
    }

    /**
     * Applies a file of from to the designer rows. Options: delete-all (empties the pools applied
     * first), ignore-media, ignore-privs, ignore-roles, ignore-tasks (leave those pools as they
     * are), ignore-deleted (an update file deletes no rows).
     */
    private void executeFile(Instance in, Store from, Long key, String[] options) throws OmeaException {
        Map<OmeaObjectId, OmeaRow>[] file;
        synchronized (from) {
            file = from.files.get(key);
        }
        if (file == null)
            throw new OmeaException("No version file " + key);
        Set<String> o = new HashSet<>(Arrays.asList(options));
        Set<String> skipped = new HashSet<>();
        if (o.contains("ignore-media"))
            skipped.addAll(Arrays.asList("media", "media contents"));
        if (o.contains("ignore-privs"))
            skipped.addAll(Arrays.asList("privs", "pages privs", "privs roles"));
        if (o.contains("ignore-roles"))
            skipped.addAll(Arrays.asList("roles", "privs roles"));
        if (o.contains("ignore-tasks"))
            skipped.addAll(Arrays.asList("tasks", "tasks-groups"));
        Transaction t = new Transaction(in.designer);
        if (o.contains("delete-all"))
            for (OmeaObjectId id : in.designer.snapshot().keySet())
                if (!skipped.contains(id.getPool().getId()))
                    t.delete(id);
        Map<OmeaObjectId, OmeaRow> state = file[0], base = file[1];
        for (OmeaRow row : state.values())
            if (!skipped.contains(row.getPool().getId()) && (base == null || base.get(row.getId()) != row))
                t.insert(row.getId(), row.getValues());
        if (base != null && !o.contains("ignore-deleted"))
            for (OmeaObjectId id : base.keySet())
                if (!state.containsKey(id) && !skipped.contains(id.getPool().getId()))
                    t.delete(id);
        server.publish(in.designer, t.commit(), null);
    }

    /** {"palio.admin.users.create", login, password, firstName, lastName, description}: the new key. */
    private Object createUser(Instance in, Object[] r) throws OmeaException {
        if (!"palio.admin.users.create".equals(r[0]))
            throw new OmeaException("Unknown request " + r[0]);
        Long key = in.createUser((String) r[1], (String) r[3], (String) r[4], (String) r[2], (String) r[5]);
        server.publish(in.admin, new TransactionNotice(List.of(pool(in.admin, "users").getObjectId(key)), List.of()), null);
        return key;
    }

    /**
     * Dump writes the designer rows to the file INSTANCE.dump in the server's working folder;
     * upload adds (replaces) the rows of the file named; truncate deletes every designer row. The
     * file is a Java object stream of one ArrayList of OmeaRow.
     */
    private Object export(Instance in, Object r) throws OmeaException, IOException {
        String command = (String) (r instanceof Object[] ? ((Object[]) r)[0] : r);
        if (command.equals("palio.admin.export.dump")) {
            try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(in.name + ".dump")))) {
                out.writeObject(new ArrayList<>(in.designer.snapshot().values()));
            }
            return CallParts.CONFIRMATION;
        }
        Transaction t = new Transaction(in.designer);
        if (command.equals("palio.admin.export.truncate") || command.equals("palio.admin.export.truncate-upload"))
            for (OmeaObjectId id : in.designer.snapshot().keySet())
                t.delete(id);
        if (command.equals("palio.admin.export.upload") || command.equals("palio.admin.export.truncate-upload")) {
            List<OmeaRow> rows;
            try (ObjectInputStream read = new ObjectInputStream(new BufferedInputStream(new FileInputStream((String) ((Object[]) r)[1])))) {
                rows = (List<OmeaRow>) read.readObject();
            } catch (ClassNotFoundException e) {
                throw new OmeaException("Not a dump file: " + ((Object[]) r)[1]);
            }
            for (OmeaRow row : rows)
                t.insert(row.getId(), row.getValues());
        } else if (!command.equals("palio.admin.export.truncate")) {
            throw new OmeaException("Unknown request " + command);
        }
        server.publish(in.designer, t.commit(), null);
        return CallParts.CONFIRMATION;
    }

    private static SimplePool pool(Store store, String id) {
        return (SimplePool) store.metaData.getPool(id);
    }

    private static void background(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }
}
