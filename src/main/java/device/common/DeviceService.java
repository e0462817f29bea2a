/*
 * Holds a service's name, URL and port, which the only constructor sets together.
 */
package device.common;

public class DeviceService {
    public String service_name;
    public String url;
    public int service_port;

    public DeviceService(String name, String _url, int port){
        service_name = name;
        url = _url;
        service_port = port;
    }
}
