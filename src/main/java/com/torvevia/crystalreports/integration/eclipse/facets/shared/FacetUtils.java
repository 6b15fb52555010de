/*
 * Copies each file of a version folder bundled with the plug-in into a project folder, replacing
 * files already there, and gathers one FacetErrorRecord per failure for the caller to show in
 * FacetErrorDialog. An empty set means no copy failed.
 */
package com.torvevia.crystalreports.integration.eclipse.facets.shared;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/** Installs the libraries that the plug-in ships. */
public class FacetUtils {

    /** Copies the facet's library at that version into the source path; returns the files that failed. */
    public static Set<FacetErrorRecord> installLibrary(IProject project, String facetId, String version, IProgressMonitor monitor,
        IPath sourcePath) {
        Set<FacetErrorRecord> failedFiles = new HashSet<>();
        try {
            // FileLocator.toFileURL turns the bundle resource URL into a file: URL, extracting the
            // folder if needed, so java.io.File can list it.
            File library = new File(FileLocator.toFileURL(FacetUtils.class.getResource("/lib/" + facetId + "/" + version)).getPath());
            for (File file : library.listFiles()) {
                try {
                    IFile target = project.getFile(sourcePath.append(file.getName()));
                    // The existence check picks setContents, with force on and no local history,
                    // for a file already there, or create for a new one.
                    if (target.exists()) {
                        target.setContents(new FileInputStream(file), true, false, monitor);
                    } else {
                        target.create(new FileInputStream(file), true, monitor);
                    }
                } catch (CoreException | IOException e) {
                    // A failure is recorded under the file's name and the loop goes on, so one bad
                    // file does not stop the rest.
                    failedFiles.add(new FacetErrorRecord(file.getName(), e.getMessage()));
                }
            }
        } catch (IOException e) {
            // When the bundled folder cannot be resolved, one record named by facet id and
            // version, such as "x 1.0" for facet x at 1.0, stands for the whole library.
            failedFiles.add(new FacetErrorRecord(facetId + " " + version, e.getMessage()));
        }
        return failedFiles;
    }
}
