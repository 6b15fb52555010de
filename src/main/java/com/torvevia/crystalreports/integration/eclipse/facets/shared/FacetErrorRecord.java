package com.torvevia.crystalreports.integration.eclipse.facets.shared;

/** A library file that failed to install, with the reason. */
public class FacetErrorRecord {

    /** The file's name. */
    private final String fileName;

    /** Why it failed. */
    private final String reason;

    /** Creates the record. */
    public FacetErrorRecord(String fileName, String reason) {
        this.fileName = fileName;
        this.reason = reason;
    }

    /** Returns the file's name and the reason. */
    public String toString() {
        // This is the dialog's text; with no equals or hashCode, a set keeps every record, even
        // ones with equal fields.
        return fileName + ": " + reason;
    }
}
