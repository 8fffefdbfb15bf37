package me.jessyan.autosize;

import me.jessyan.autosize.unit.UnitsManager;

/** Stand-in for AndroidAutoSize's AutoSizeConfig singleton (only the members the app calls). */
public class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private final UnitsManager unitsManager = new UnitsManager();
    private boolean customFragment;

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Only stored in this stub; AndroidAutoSize uses it to adapt fragments that give their own
     * size.
     */
    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        this.customFragment = customFragment;
        return this;
    }

    public UnitsManager getUnitsManager() {
        return unitsManager;
    }
}
