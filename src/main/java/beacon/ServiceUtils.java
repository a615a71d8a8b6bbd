package beacon;

import java.util.Set;

/**
 * Helpers over whole sets of Service2, used by Beacon for its label and its usability check.
 */
public class ServiceUtils {
    public static String joinServices(Set<Service2> services) {
        StringBuilder sb = new StringBuilder();
        // Names follow the set's iteration order, which HashSet does not define.
        for (Service2 service : services) {
            if (0 < sb.length()) {
                sb.append(",");
            }
            sb.append(service.getName());
        }
        return sb.toString();
    }

    public static boolean allSupported(Set<Service2> services) {
        boolean ret = false;
        // An empty set counts as not supported; otherwise one unsupported service makes the result
        // false.
        if (!services.isEmpty()) {
            ret = true;
            for (Service2 service : services) {
                if (!service.isSupported()) {
                    ret = false;
                }
            }
        }
        return ret;
    }
}
