package com.torvevia.integration.eclipse.web.properties;

import org.eclipse.osgi.util.NLS;

/** The plug-in's messages, loaded from messages.properties. */
public class NLSResourceManager extends NLS {

    /** Title of the error when the version is not offered. */
    public static String library_update_no_version_title;

    /** Its message: {0} the version, {1} the facet. */
    public static String library_update_no_version_message;

    /** The installed library: {0} the facet, {1} its version. */
    public static String library_installed;

    /** The update button. */
    public static String library_update_button;

    static {
        // Fills each public static String field from the key of the same name in
        // messages.properties, so renaming a field needs its key renamed.
        NLS.initializeMessages("com.torvevia.integration.eclipse.web.properties.messages", NLSResourceManager.class);
    }
}
