/*
 * Property page that shows the project's web library facet version, lists that facet's versions in
 * an editable combo, and on Update hands the project, the typed version and the page itself to an
 * UpdateOperationRunnable. The facet is looked up afresh on each call, so populateUI can run again
 * after an update to refresh the label and list. The page implements IVersionPropertyPage so the
 * operation can reach these methods and getFirstSourcePath.
 */
package com.torvevia.integration.eclipse.web.properties;

import com.torvevia.integration.capabilities.logging.LogManager;
import com.torvevia.integration.eclipse.web.properties.operations.update.UpdateOperationRunnable;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/** The Library Version property page. */
public class VersionPropertyPage extends PropertyPage implements IVersionPropertyPage {

    /** The web library facet's id. */
    public static final String WEB_FACET_ID = "com.torvevia.integration.web.library";

    /** Shows the installed library. */
    Label installedLabel;

    /** The library's versions; one may also be typed. */
    Combo versionCombo;

    /** Starts the update. */
    Button updateButton;

    /** Creates the page's controls. */
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Three columns put label, combo and button in one row.
        composite.setLayout(new GridLayout(3, false));
        installedLabel = new Label(composite, SWT.NONE);
        versionCombo = new Combo(composite, SWT.DROP_DOWN);
        updateButton = new Button(composite, SWT.PUSH);
        updateButton.setText(NLSResourceManager.library_update_button);
        // Each press builds a new operation, so nothing carries over between updates; run is
        // called directly in the listener.
        updateButton.addListener(SWT.Selection, event -> {
            IUpdateOperationRunnable operation = new UpdateOperationRunnable();
            // The combo text goes as typed, so a version the facet does not offer can reach the
            // operation.
            operation.init(getElement().getAdapter(IProject.class), versionCombo.getText(), this);
            operation.run();
        });
        // populateUI writes into the controls built above, so it must come last.
        populateUI();
        return composite;
    }

    /** Returns the installed web library version, or null. */
    private IProjectFacetVersion getWebFacetVersion() {
        try {
            for (IProjectFacetVersion version : ProjectFacetsManager.create(getElement().getAdapter(IProject.class)).getProjectFacets()) {
                if (WEB_FACET_ID.equals(version.getProjectFacet().getId())) {
                    return version;
                }
            }
        } catch (CoreException e) {
            // A lookup failure is logged and treated as not installed; Level.parse("1000") gives
            // SEVERE, whose value is 1000.
            LogManager.getInstance().message(1000, "com.torvevia.integration.eclipse.web.properties", e);
        }
        return null;
    }

    /** {@inheritDoc} */
    public List getInstalledWebFacets() {
        // Holds only the facet id, not the version: empty when the facet is absent, else one
        // entry.
        return getWebFacetVersion() == null ? Collections.emptyList() : Collections.singletonList(WEB_FACET_ID);
    }

    /** {@inheritDoc} */
    public void populateUI() {
        IProjectFacetVersion installed = getWebFacetVersion();
        // Without the facet the controls keep whatever text they had.
        if (installed != null) {
            installedLabel.setText(NLS.bind(NLSResourceManager.library_installed, installed.getProjectFacet().getLabel(),
                installed.getVersionString()));
            // Clearing first keeps repeated calls from duplicating entries; the combo gets every
            // version of the facet, such as 1.0 and 2.0, and shows the installed one.
            versionCombo.removeAll();
            for (IProjectFacetVersion version : installed.getProjectFacet().getVersions()) {
                versionCombo.add(version.getVersionString());
            }
            versionCombo.setText(installed.getVersionString());
        }
    }

    /** {@inheritDoc} */
    public IPath getFirstSourcePath(IProject project) {
        try {
            for (IClasspathEntry entry : JavaCore.create(project).getRawClasspath()) {
                // Only the first source entry counts. Raw source paths begin with the project
                // name, so dropping the first segment turns /proj/src into src, relative to the
                // project as getFile expects.
                if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
                    return entry.getPath().removeFirstSegments(1);
                }
            }
        } catch (CoreException e) {
            // A failure logs at SEVERE and returns null, as does a classpath with no source entry.
            LogManager.getInstance().message(1000, "com.torvevia.integration.eclipse.web.properties", e);
        }
        return null;
    }
}
