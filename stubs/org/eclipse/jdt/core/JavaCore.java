package org.eclipse.jdt.core;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for JDT's JavaCore, which needs a running Eclipse workspace: the Java project is
 * the project's adapter.
 */
public class JavaCore {

    /** Returns the project's Java project. */
    public static IJavaProject create(IProject project) {
        // Null when there is no adapter; JDT returns a handle regardless.
        return project.getAdapter(IJavaProject.class);
    }
}
