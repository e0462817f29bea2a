package device.common;

import java.util.ArrayList;

public class DeviceData {
    public String HOSTNAME;
    public String IPV4;
    public String MAC;
    public String FIRMWARE;
    public String PWD;      // crypt string of the admin password, null when the device has none
    public String IFCIPV4;  // this PC's address on the interface that heard the device
    public boolean Linked = false;
    public ArrayList<DeviceService> SERVICES = new ArrayList<DeviceService>();

    // "sys": the web management page to the browser, "smb": the file share to the file manager
    public void OpenService(String name){
        for (DeviceService ds : SERVICES){
            if (ds.service_name.equals(name)){
                if (name.equals("smb"))
                    TinyFunction.explore(ds.url);
                else
                    TinyFunction.openurl(ds.url);
                return;
            }
        }
    }

    @Override
    public String toString(){
        return HOSTNAME;
    }
}
