package src.com.VncGateway.Parser.VNCParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The capabilities the client knows, and those of them the server enabled, in the server's order.
 */
public class CapsContainer {

    private HashMap<Integer, CapabilityInfo> known = new HashMap<>();
    private List<Integer> enabledOrder = new ArrayList<>();

    public void add(int code, String vendor, String name, String description) {
        known.put(code, new CapabilityInfo(code, vendor, name, description));
    }

    /**
     * Enables a capability the server listed, if the client knows it under the same signatures.
     */
    public boolean enable(CapabilityInfo other) {
        CapabilityInfo capability = known.get(other.getCode());
        if (capability == null || !capability.matches(other)) {
            return false;
        }
        enabledOrder.add(other.getCode());
        return true;
    }

    public int numEnabled() {
        return enabledOrder.size();
    }

    public int getByOrder(int index) {
        return enabledOrder.get(index);
    }
}
