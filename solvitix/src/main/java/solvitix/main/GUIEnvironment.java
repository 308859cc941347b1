package solvitix.main;

import palio.application.gui.CommonFrame;

/**
 * Where modules are shown: inside the main frame (MDI) or in frames of their own.
 */
abstract class GUIEnvironment {
    /**
     * addGlobally also records the module in the list shared by the environments of all sessions.
     */
    public abstract void openModule(Module module, boolean addGlobally);

    public abstract void closeModule(Module module);

    public abstract CommonFrame getFrameForModule(Module module);
}
