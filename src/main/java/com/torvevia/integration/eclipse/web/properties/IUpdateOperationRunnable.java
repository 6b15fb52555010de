package com.torvevia.integration.eclipse.web.properties;

import org.eclipse.core.resources.IProject;

/** Updates the web library version of a project. */
public interface IUpdateOperationRunnable {

    /** Initializes the operation with the project, the target version and the page. */
    void init(IProject activeProj, String targetVer, IVersionPropertyPage propertyPage);

    /** Runs the update. */
    void run();
}
