/*
 * Plain public fields for one network interface's name, MAC, IPv4 address and mask.
 */
package device.common;

public class DeviceNetwork {
    public String Name;
    public String MAC;
    public String IPv4;
    public String Mask;
}
