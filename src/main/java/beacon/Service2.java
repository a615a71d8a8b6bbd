package beacon;

/**
 * Wraps one service type code and maps it to a display name and a supported flag.
 */
public class Service2 {
    private int type = BeaconUtils.typeNone;

    public Service2() { }

    public Service2(int type) {
        this.type = type;
    }

    private String nameOf(int type) {
        String name = "";
        // Indexed by type code in the same order as the BeaconUtils type constants; codes of 16
        // and up fall back to "Empty".
        String types[] = {
                "Empty",
                "Lift", "Gate", "Lock", "Vct", "Vcl", "BleGateway", "Info", "Welcome",
                "iBeacon", "slave", "master",
                "NoService", "Site", "SiteBackground",
                "???"
        };
        if (type < types.length) {
            name = types[type];
        } else {
            name = types[0];
        }
        return name;
    }

    public String getName() {
        return nameOf(this.type);
    }

    public int getType() {
        return this.type;
    }

    public boolean isSupported() {
        // Supported means a code from 1 (lift) to 14 (site background).
        return (BeaconUtils.minServiceType <= this.type && BeaconUtils.maxServiceType >= this.type);
    }
}
