package com.torvevia.integration.eclipse.web.properties;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/** The page that shows and updates the web library version. */
public interface IVersionPropertyPage {

    /** Returns the ids of the installed web facets. */
    List getInstalledWebFacets();

    /** Fills the page from the project's facets. */
    void populateUI();

    /** Returns the project-relative path of the first source folder. */
    IPath getFirstSourcePath(IProject project);
}
