package com.torvevia.crystalreports.integration.eclipse.facets.shared;

import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/** Lists the library files that failed to install. */
public class FacetErrorDialog extends MessageDialog {

    /** Creates the dialog for the failed files. */
    public FacetErrorDialog(Shell parentShell, Set<FacetErrorRecord> failedFiles) {
        // Each record shows through its toString as "name: reason", one per line; OK is the only
        // button and the default.
        super(parentShell, "Library Files Not Installed", null, "These library files were not installed:\n"
            + String.join("\n", failedFiles.stream().map(String::valueOf).toArray(String[]::new)), ERROR, 0, "OK");
    }
}
