package org.eclipse.wst.common.project.facet.core;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for WTP's ProjectFacetsManager, which starts only inside a running Eclipse: the
 * faceted project is the project's adapter.
 */
public class ProjectFacetsManager {

    /** Returns the project's faceted project. */
    public static IFacetedProject create(IProject project) {
        return project.getAdapter(IFacetedProject.class);
    }
}
