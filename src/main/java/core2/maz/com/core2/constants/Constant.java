package core2.maz.com.core2.constants;

/**
 * Shared enums.
 */
public class Constant {
    /** The kind of network the device is on. */
    public enum NetworkConnectionType {
        ConnectedWithWIFI, ConnectedWithCellular
    }
}
