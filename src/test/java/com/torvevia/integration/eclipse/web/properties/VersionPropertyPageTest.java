/*
 * Drives the property page end to end against a mocked web project: each Update press goes through
 * the button's listener, then the event loop runs until idle. A logging filter and a display Show
 * filter append to one list, so each step yields the logged levels and dialog titles in order. The
 * steps share one test because each depends on the project state the one before left.
 */
package com.torvevia.integration.eclipse.web.properties;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.verify;

import host.EclipseHost;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Tests each update path of the Library Version page. */
public class VersionPropertyPageTest {

    /** The project's folder. */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The plug-in's logger, held so that it keeps its filter. */
    private Logger logger = Logger.getLogger("com.torvevia.integration.eclipse.web.properties");

    /** The page under test. */
    private VersionPropertyPage page = new VersionPropertyPage();

    /** The levels logged and the titles of the dialogs that opened, which the test closes. */
    private List<String> titles = new ArrayList<>();

    /** Presses Update with that version; returns the levels logged and the dialogs' titles. */
    private List<String> update(String version) {
        // Clearing makes each call report only what that update produced.
        titles.clear();
        page.versionCombo.setText(version);
        page.updateButton.notifyListeners(SWT.Selection, new Event());
        // Drains pending events, including the closes queued for any dialog shown.
        while (Display.getDefault().readAndDispatch()) {
        }
        return titles;
    }

    @Test
    public void updatesLibraryThroughEachPath() throws Exception {
        // Records each level name; add returns true, so the filter still lets the record be
        // logged.
        logger.setFilter(record -> titles.add(record.getLevel().getName()));
        // A dialog shell that shows has its title recorded and a close queued, so its modal loop
        // ends without a click.
        Display.getDefault().addFilter(SWT.Show, event -> {
            // A JFace window stores itself as its shell's data, which tells dialog shells from
            // others.
            if (event.widget.getData() instanceof MessageDialog || event.widget.getData() instanceof ErrorDialog) {
                titles.add(((Shell)event.widget).getText());
                event.display.asyncExec(((Shell)event.widget)::close);
            }
        });
        page.setElement(EclipseHost.createProject(folder.getRoot(), "1.0"));
        page.createControl(new Shell());
        IFacetedProject facetedProject = page.getElement().getAdapter(IFacetedProject.class);
        // 9.9 is not among the facet's versions, so only the no-version error shows and nothing is
        // logged.
        assertEquals(List.of(NLSResourceManager.library_update_no_version_title), update("9.9"));
        update("1.0");
        // Even the version already installed goes through an uninstall and an install.
        verify(facetedProject).uninstallProjectFacet(any(), any(), any());
        verify(facetedProject).installProjectFacet(any(), any(), any());
        assertEquals("Installed: Web Library 1.0", page.installedLabel.getText());
        // Once uninstall throws, the update logs SEVERE and then shows Eclipse's Problem Occurred
        // error dialog.
        doThrow(new CoreException(Status.error("failed"))).when(facetedProject).uninstallProjectFacet(any(), any(), any());
        assertEquals(List.of("SEVERE", "Problem Occurred"), update("1.0"));
        assertEquals(List.of(), update("2.0"));
        assertEquals("Installed: Web Library 2.0", page.installedLabel.getText());
        // With src now on disk, the update copies the bundled 1.0 file into it.
        folder.newFolder("src");
        assertEquals(List.of(), update("1.0"));
        assertEquals(List.of("Web library 1.0"), Files.readAllLines(folder.getRoot().toPath().resolve("src/web-library.txt")));
        // Deleting the project folder makes every write fail, so the files show in the Library
        // Files Not Installed dialog.
        folder.delete();
        assertEquals(List.of("Library Files Not Installed"), update("1.0"));
    }
}
