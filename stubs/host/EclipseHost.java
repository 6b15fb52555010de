/*
 * Builds Mockito mocks of a web project whose facets, classpath and files rest on a folder on
 * disk; main opens the Library Version page on such a project in a preferences dialog.
 */
package host;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.torvevia.integration.eclipse.web.properties.VersionPropertyPage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.project.facet.core.IActionDefinition;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/** Stand-in for Eclipse with WTP: a web project on a folder, and its Properties dialog. */
public class EclipseHost {

    /** Builds a web project on the folder with the web library at 1.0 or 2.0. */
    public static IProject createProject(File folder, String installedVersion) throws CoreException {
        IProjectFacet library = mock(IProjectFacet.class);
        when(library.getId()).thenReturn(VersionPropertyPage.WEB_FACET_ID);
        when(library.getLabel()).thenReturn("Web Library");
        Set<IProjectFacetVersion> versions = new LinkedHashSet<>(Arrays.asList(
            facetVersion(library, "1.0", true), facetVersion(library, "2.0", false)));
        when(library.getVersions()).thenReturn(versions);
        IProjectFacet web = mock(IProjectFacet.class);
        when(web.getId()).thenReturn("jst.web");
        Set<IProjectFacetVersion> facets = new CopyOnWriteArraySet<>(Arrays.asList(
            library.getVersion(installedVersion), facetVersion(web, "3.0", false)));
        IFacetedProject facetedProject = mock(IFacetedProject.class);
        when(facetedProject.getProjectFacets()).thenReturn(facets);
        doAnswer(call -> {
            for (IFacetedProject.Action action : (Set<IFacetedProject.Action>)call.getArgument(0)) {
                facets.removeAll(versions);
                facets.add(action.getProjectFacetVersion());
            }
            return null;
        }).when(facetedProject).modify(any(), any());
        IClasspathEntry source = mock(IClasspathEntry.class);
        when(source.getEntryKind()).thenReturn(IClasspathEntry.CPE_SOURCE);
        when(source.getPath()).thenReturn(new Path(folder.getName() + "/src"));
        IJavaProject javaProject = mock(IJavaProject.class);
        when(javaProject.getRawClasspath()).thenReturn(new IClasspathEntry[] {source});
        IProject project = mock(IProject.class);
        when(project.getAdapter(IProject.class)).thenReturn(project);
        when(project.getAdapter(IFacetedProject.class)).thenReturn(facetedProject);
        when(project.getAdapter(IJavaProject.class)).thenReturn(javaProject);
        when(project.getFile(any(IPath.class))).thenAnswer(call -> file(new File(folder, call.getArgument(0).toString())));
        return project;
    }

    /** Builds a facet version whose action definitions create WTP facet data models. */
    private static IProjectFacetVersion facetVersion(IProjectFacet facet, String name, boolean changesVersion) throws CoreException {
        IProjectFacetVersion version = mock(IProjectFacetVersion.class);
        when(version.getActionDefinition(any(), any())).thenReturn(mock(IActionDefinition.class, call -> DataModelFactory.createDataModel(
            new AbstractDataModelProvider() {
                public Set getPropertyNames() {
                    return Set.of("IFacetDataModelPropeties.FACET_ID", "IFacetDataModelPropeties.FACET_VERSION_STR",
                        "IFacetDataModelPropeties.FACET_VERSION");
                }
            })));
        when(version.getProjectFacet()).thenReturn(facet);
        when(version.getVersionString()).thenReturn(name);
        when(version.supports(any(), any())).thenReturn(changesVersion);
        when(facet.hasVersion(name)).thenReturn(true);
        when(facet.getVersion(name)).thenReturn(version);
        return version;
    }

    /** Builds a project file that is the file on disk: writing into a missing folder fails. */
    private static IFile file(File file) {
        // Unlike Eclipse's IFile, any method but exists writes its first argument to disk, so
        // create also replaces an existing file, and a missing folder shows as a CoreException
        // from the write.
        return mock(IFile.class, call -> {
            if ("exists".equals(call.getMethod().getName())) {
                return file.exists();
            }
            try (InputStream contents = call.getArgument(0)) {
                Files.write(file.toPath(), contents.readAllBytes());
            } catch (IOException e) {
                throw new CoreException(Status.error("Cannot write " + file, e));
            }
            return null;
        });
    }

    /** Opens the Properties dialog on a new project with src and the library at 1.0. */
    public static void main(String[] args) throws Exception {
        File folder = Files.createTempDirectory("web-project").toFile();
        new File(folder, "src").mkdir();
        System.out.println(folder);
        VersionPropertyPage page = new VersionPropertyPage();
        page.setElement(createProject(folder, "1.0"));
        page.setTitle("Library Version");
        PreferenceManager manager = new PreferenceManager();
        manager.addToRoot(new PreferenceNode("library", page));
        new PreferenceDialog(null, manager).open();
    }
}
