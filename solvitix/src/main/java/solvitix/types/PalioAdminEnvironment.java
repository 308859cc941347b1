/*
 * Session environment based on the PalioAdminMetaData singleton that lazily creates one
 * DesignerUserRoles bound to itself, so every roles() call returns that same instance.
 */
package solvitix.types;

import solvitix.project.Session;

import palio.application.session.OmeaEnvironment;
import palio.services.designer.PalioAdminMetaData;

public class PalioAdminEnvironment extends OmeaEnvironment {
    private DesignerUserRoles roles = null;
    
    public PalioAdminEnvironment(String name, Session session) {
        super(PalioAdminMetaData.getInstance(), name, session);
    }
    
    public DesignerUserRoles roles() {
        if(roles == null) {
            roles = new DesignerUserRoles(this);
        }
        return roles;
    }
}
