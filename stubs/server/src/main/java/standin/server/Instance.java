// Stand-in for the application server (can't be had): plays it on this machine only.
package standin.server;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import palio.services.designer.PalioAdminMetaData;
import palio.services.designer.PalioMetaData;
import palio.services.users.AdminUser;
import palio.services.users.DesignerUser;
import palio.services.users.PalioUser;
import palio.services.versioner.VersionerMetaData;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaRow;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.utils.JavaUtils;

/**
 * One instance: its stores and its users. The designer users are the rows of "users" in the
 * palio.admin.sql store, their roles the rows of "designer-roles"; their passwords are kept here by
 * user key (none set means the empty password). Admin users are those of the seed.
 */
final class Instance {
    final String name;
    final Store designer = new Store(PalioMetaData.getInstance());
    final Store admin = new Store(PalioAdminMetaData.getInstance());
    final Store versioner = new Store(VersionerMetaData.getInstance());
    Store versionerSource = new Store(VersionerMetaData.getInstance());
    private final Map<String, String> admins;
    private final Map<OmeaObjectId, String> passwords = new HashMap<>();

    Instance(Seed.InstanceSeed seed) throws OmeaException {
        name = seed.name;
        admins = new HashMap<>(seed.admins);
        for (String[] u : seed.users) {
            Long key = createUser(u[0], null, null, u[1], null);
            SimplePool roles = (SimplePool) admin.metaData.getPool("designer-roles");
            Transaction t = new Transaction(admin);
            for (int i = 2; i < u.length; i++) {
                Map<String, Object> role = new HashMap<>();
                role.put("systemId", u[i]);
                role.put("user", PalioAdminMetaData.users().getObjectId(key));
                t.insert(roles.getObjectId(admin.newKey("designer-roles")), role);
            }
            t.commit();
        }
    }

    /** The store a service name stands for in this instance, or null. */
    Store store(String service) {
        switch (service) {
        case "palio.designer.sql":
            return designer;
        case "palio.admin.sql":
            return admin;
        case "palio.versioner.sql":
            return versioner;
        case "palio.versioner.source.sql":
            return versionerSource;
        default:
            return null;
        }
    }

    /** The user these credentials log on as. */
    synchronized PalioUser logOn(String login, String password) throws OmeaException {
        if (admins.containsKey(login)) {
            if (JavaUtils.comparePasswords(admins.get(login), password))
                return new AdminUser(login, name);
        } else {
            OmeaRow user = user(login);
            if (user != null && JavaUtils.comparePasswords(passwords.get(user.getId()), password))
                return designerUser(user);
        }
        throw new OmeaException("Wrong login or password");
    }

    /** The user as now stored (roles may have changed since the log on). */
    synchronized PalioUser current(PalioUser u) throws OmeaException {
        if (u instanceof AdminUser)
            return u;
        OmeaRow user = user(u.getLogin());
        if (user == null)
            throw new OmeaException("No user " + u.getLogin());
        return designerUser(user);
    }

    /** Sets a password: by an admin when old is null, else only when old is the current one. */
    synchronized void changePassword(PalioUser by, String login, String old, String password) throws OmeaException {
        boolean reset = old == null && by instanceof AdminUser;
        if (admins.containsKey(login)) {
            if (!reset && !JavaUtils.comparePasswords(admins.get(login), old))
                throw new OmeaException("Wrong old password");
            admins.put(login, password);
            return;
        }
        OmeaRow user = user(login);
        if (user == null)
            throw new OmeaException("No user " + login);
        if (!reset && !JavaUtils.comparePasswords(passwords.get(user.getId()), old))
            throw new OmeaException("Wrong old password");
        passwords.put(user.getId(), password);
    }

    /** Stores a new designer user with no roles; returns its key. */
    synchronized Long createUser(String login, String firstName, String lastName, String password, String description)
        throws OmeaException {
        if (login == null || login.isEmpty() || admins.containsKey(login) || user(login) != null)
            throw new OmeaException("The login \"" + login + "\" is empty or taken");
        Long key = admin.newKey("users");
        Map<String, Object> values = new HashMap<>();
        values.put("login", login);
        values.put("firstName", firstName);
        values.put("lastName", lastName);
        values.put("createDate", new Date());
        values.put("description", description);
        Transaction t = new Transaction(admin);
        t.insert(PalioAdminMetaData.users().getObjectId(key), values);
        t.commit();
        passwords.put(PalioAdminMetaData.users().getObjectId(key), password);
        return key;
    }

    private OmeaRow user(String login) {
        for (OmeaRow r : admin.list("users"))
            if (login != null && login.equals(r.getAttribute("login")))
                return r;
        return null;
    }

    private DesignerUser designerUser(OmeaRow user) {
        Set<String> roles = new TreeSet<>();
        for (OmeaRow r : admin.list("designer-roles"))
            if (user.getId().equals(r.getReference("user")) && r.getAttribute("systemId") != null)
                roles.add((String) r.getAttribute("systemId"));
        String first = (String) user.getAttribute("firstName"), last = (String) user.getAttribute("lastName");
        String shown = ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
        return new DesignerUser((String) user.getAttribute("login"), name, shown.isEmpty() ? null : shown, roles);
    }
}
