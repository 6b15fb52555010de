/*
 * Updates a project's web facets to a chosen version, running the work in a modal progress dialog.
 * init must be called before run, because run reads the project, target version and page that init
 * stores. run looks at each facet the page lists as an installed web facet. It either reinstalls
 * the facet, changes its version through the facet framework, or installs the library directly
 * when the facet cannot change version. CoreException failures are logged and shown in dialogs
 * instead of being thrown to the caller.
 */
package com.torvevia.integration.eclipse.web.properties.operations.update;

import com.torvevia.crystalreports.integration.eclipse.facets.shared.FacetErrorDialog;
import com.torvevia.crystalreports.integration.eclipse.facets.shared.FacetErrorRecord;
import com.torvevia.crystalreports.integration.eclipse.facets.shared.FacetUtils;
import com.torvevia.integration.capabilities.logging.LogManager;
import com.torvevia.integration.eclipse.shared.UIUtilities;
import com.torvevia.integration.eclipse.web.properties.IUpdateOperationRunnable;
import com.torvevia.integration.eclipse.web.properties.IVersionPropertyPage;
import com.torvevia.integration.eclipse.web.properties.NLSResourceManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * This class is used to update the library version within project.<br>
 * This operation include several steps:
 * <ul>
 * <li>Uninstall the older version and install a new version if the both of them
 * have the same version number
 * <li>Change the version if the both have different version number
 * </ul>
 *
 */
@SuppressWarnings("restriction")
public class UpdateOperationRunnable implements IUpdateOperationRunnable {
    
    /**
     * The project.
     */
    private IProject activeProject;
    
    /**
     * The version which user want to update the library to.
     */
    private String targetVersion;
    
    /**
     * The property page which contains all logic.
     */
    private IVersionPropertyPage page;
    
    /**
     * Initializes the operation with the project, the target version and the property page.
     */
    public void init(IProject activeProj, String targetVer, IVersionPropertyPage propertyPage) {
        // Only stores the inputs; nothing is checked here, so a null value shows up later when run
        // uses it.
        this.activeProject = activeProj;
        this.targetVersion = targetVer;
        this.page = propertyPage;
    }
    
    /**
     * @see {@link IUpdateOperationRunnable#run()}
     */
    public void run() {
        try {
            // Passing false for fork runs the work on the calling UI thread, which is why the code
            // below can open dialogs directly. The second false means the user cannot cancel the
            // dialog.
            new ProgressMonitorDialog(UIUtilities.getShell()).run(false, false, new IRunnableWithProgress() {
                // Builds the configuration for an uninstall or install action on the given facet
                // version, pointing its facet version fields at the target version of the same
                // facet.
                private IDataModel getConfigObject(final IFacetedProject.Action.Type type, final IProjectFacetVersion version,
                    final Set<IProjectFacetVersion> facets) throws CoreException {
                    IProjectFacet projectFacet = version.getProjectFacet();
                    IProjectFacetVersion targetFacetVersion = projectFacet.getVersion(targetVersion);
                    // The action definition is looked up against the project's full current facet
                    // set, not the single facet alone.
                    IDataModel config = (IDataModel)version.getActionDefinition(facets, type).createConfigObject();
                    config.setStringProperty("IFacetDataModelPropeties.FACET_ID", projectFacet.getId());
                    config.setStringProperty("IFacetDataModelPropeties.FACET_VERSION_STR", targetVersion);
                    config.setProperty("IFacetDataModelPropeties.FACET_VERSION", targetFacetVersion);
                    return config;
                }
                
                // Walks the project's facets and acts on those the page lists as installed web
                // facets. A facet that goes through the version-change path lets the loop go on;
                // any other matching facet ends the work once it has been handled.
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    try {
                        IFacetedProject facetedProject = ProjectFacetsManager.create(activeProject);
                        Set<IProjectFacetVersion> facets = facetedProject.getProjectFacets();
                        List installedWebFacets = page.getInstalledWebFacets();
                        // Each installed web facet gets 200 ticks, so two such facets give 400 in
                        // total. A reinstall spends 50 on the uninstall and 150 on the install,
                        // the same 200 that a version change uses.
                        SubMonitor progress = SubMonitor.convert(monitor, installedWebFacets.size() * 200);
                        try {
                            for (IProjectFacetVersion version : facets) {
                                IProjectFacet projectFacet = version.getProjectFacet();
                                String facetId = projectFacet.getId();
                                // The page's list is compared against the facet id string, not
                                // against the facet object.
                                if (installedWebFacets.contains(facetId)) {
                                    if (projectFacet.hasVersion(targetVersion)) {
                                        IProjectFacetVersion targetFacetVersion = projectFacet.getVersion(targetVersion);
                                        if (version.supports(facets, IFacetedProject.Action.Type.VERSION_CHANGE)) {
                                            // When the current version already equals the target,
                                            // the facet is uninstalled and then installed again at
                                            // that same version instead of going through a version
                                            // change.
                                            if (targetVersion.equals(version.getVersionString())) {
                                                IDataModel config = getConfigObject(IFacetedProject.Action.Type.UNINSTALL, version, facets);
                                                // The uninstall must finish before the install of
                                                // the same facet version, and each step gets its own
                                                // freshly built config.
                                                facetedProject.uninstallProjectFacet(version, config, progress.newChild(50, SubMonitor.SUPPRESS_ALL_LABELS));
                                                config = getConfigObject(IFacetedProject.Action.Type.INSTALL, version, facets);
                                                facetedProject.installProjectFacet(version, config, progress.newChild(150, SubMonitor.SUPPRESS_ALL_LABELS));
                                            } else {
                                                // For a different version, the config comes from the
                                                // current version's version-change definition but
                                                // carries the target's id, version string and
                                                // version object.
                                                IDataModel config = (IDataModel)version.getActionDefinition(facets, IFacetedProject.Action.Type.VERSION_CHANGE).createConfigObject();
                                                config.setStringProperty("IFacetDataModelPropeties.FACET_ID", projectFacet.getId());
                                                config.setStringProperty("IFacetDataModelPropeties.FACET_VERSION_STR", targetVersion);
                                                config.setProperty("IFacetDataModelPropeties.FACET_VERSION", targetFacetVersion);
                                                IFacetedProject.Action versionChangeAction = new IFacetedProject.Action(IFacetedProject.Action.Type.VERSION_CHANGE, targetFacetVersion, config);
                                                // modify applies the single version-change action
                                                // and is given all 200 ticks for this facet.
                                                facetedProject.modify(Collections.singleton(versionChangeAction), progress.newChild(200));
                                            }
                                            // The page is refreshed after each version change so
                                            // that it shows the facet's new state.
                                            page.populateUI();
                                            // Unlike the other branches, this path moves on to the
                                            // next facet instead of ending run.
                                            continue;
                                        } else {
                                            // Facets that cannot change version have their library
                                            // installed directly; the returned set holds a record
                                            // for each file that failed.
                                            final Set<FacetErrorRecord> failedFiles = FacetUtils.installLibrary(activeProject, facetId, targetVersion, null, page.getFirstSourcePath(activeProject));
                                            if (failedFiles.size() > 0) {
                                                // asyncExec queues the error dialog on the display
                                                // thread instead of opening it inside the running
                                                // operation.
                                                UIUtilities.getDisplay().asyncExec(new Runnable() {
                                                    public void run() {
                                                        new FacetErrorDialog(UIUtilities.getShell(), failedFiles).open();
                                                    }
                                                });
                                            }
                                        }
                                    } else {
                                        // The facet has no version matching the target, so the
                                        // user is told which version and which facet label were
                                        // missing, and nothing is changed.
                                        String facetName = projectFacet.getLabel();
                                        MessageDialog.openError(UIUtilities.getShell(), NLSResourceManager.library_update_no_version_title, NLS.bind(
                                            NLSResourceManager.library_update_no_version_message, new String[] {targetVersion, facetName}));
                                    }
                                    // Reached after the install fallback or the missing-version
                                    // error, so no later facet in the loop is handled.
                                    return;
                                }
                            }
                        } finally {
                            // done runs on every exit, including the early return and exceptions,
                            // so the monitor is always completed.
                            progress.done();
                        }
                    } catch (CoreException e) {
                        // A CoreException is logged and shown to the user, not rethrown.
                        LogManager.getInstance().message(1000, "com.torvevia.integration.eclipse.web.properties", e);
                        // The details shown in the dialog come from the status carried by the
                        // exception.
                        ErrorDialog.openError(UIUtilities.getShell(), null, null, e.getStatus());
                    }
                }
            });
        } catch (InvocationTargetException e) {
            // Failures from the work other than a caught CoreException arrive here wrapped, and
            // they are only logged, not shown to the user.
            LogManager.getInstance().message(10000, "com.torvevia.integration.eclipse.web.properties", e);
        } catch (InterruptedException e) {
            // An interruption is only logged; the update is not retried.
            LogManager.getInstance().message(100, "com.torvevia.integration.eclipse.web.properties", e);
        }
    }
}
