package app.ui;

import java.io.Serializable;

/**
 * An installed AdrenoTools driver as its meta.json describes it; fileName is the driver's folder
 * under the drivers dir, which is what the gpu_driver preference stores.
 */
public final class DriverEntry implements Serializable {
    public final String fileName;
    public final String name;
    public final String description;
    public final String version;
    public final String libraryName;

    public DriverEntry(String fileName, String name, String description, String version, String libraryName) {
        this.fileName = fileName;
        this.name = name;
        this.description = description;
        this.version = version;
        this.libraryName = libraryName;
    }

    /** The name as the lists show it, with the version when meta.json gives one. */
    public String displayName() {
        // version must be "" rather than null, or isEmpty throws. Name "A" with version "2" shows
        // "A 2".
        return version.isEmpty() ? name : name + " " + version;
    }
}
