// A stand-in for the Estimote SDK (beacon scanner), because it is not served by any registry
// reachable here. Written for this project's callers, with only the members they use.
package com.estimote.sdk;

import java.util.UUID;

/**
 * The beacons a scan is limited to; a null UUID, major or minor matches every beacon.
 */
public class Region {

    private final String identifier;
    private final UUID proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }
}
