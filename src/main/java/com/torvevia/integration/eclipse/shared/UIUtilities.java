package com.torvevia.integration.eclipse.shared;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Finds the display and shell that the plug-in's dialogs open on. */
public class UIUtilities {

    /** Returns the default display. */
    public static Display getDisplay() {
        return Display.getDefault();
    }

    /** Returns the active shell of the default display. */
    public static Shell getShell() {
        // Null when none of the default display's shells is active.
        return getDisplay().getActiveShell();
    }
}
