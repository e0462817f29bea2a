/*
 * Finds devices on the local networks by UDP broadcast and can ask one of them to change its
 * address. The constructor records every up, non-loopback interface address that has a broadcast
 * address. It then opens one broadcasting socket and starts a daemon thread that parses answers
 * into DeviceData until Destroy closes the socket. Every message sent is stamped with the sending
 * interface's address under "pc", and answers are matched back to an interface by that value.
 * Callers wait after PostSearchMessage before reading GetDeviceData, since answers arrive
 * asynchronously.
 */
package device.discover;

import device.common.DeviceData;
import device.common.DeviceService;
import device.common.TinyFunction;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

// Searches the devices by broadcast on every IPv4 interface; the answers are gathered in the background, one per MAC
public class ICCSearching {
    /**
     * Devices listen on this port, and their answers come back to the socket's own port.
     */
    static final int discover_port = 8600;

    DatagramSocket socket = null;
    /**
     * Keyed by the interface's own address as text, which is the same value Send stamps as "pc"
     * and Receive stores in DeviceData.IFCIPV4.
     */
    HashMap<String, InterfaceAddress> networks = new HashMap<String, InterfaceAddress>();
    /**
     * Written by the receive thread and read by callers, so every access locks the map.
     * LinkedHashMap keeps first-seen order, and a repeat MAC replaces its value in place.
     */
    LinkedHashMap<String, DeviceData> devices = new LinkedHashMap<String, DeviceData>();

    public ICCSearching(){
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
                if (ni.isUp() && !ni.isLoopback())
                    for (InterfaceAddress ia : ni.getInterfaceAddresses())
                        if (ia.getBroadcast() != null)
                            networks.put(ia.getAddress().getHostAddress(), ia);

            socket = new DatagramSocket();
            socket.setBroadcast(true);
        } catch (SocketException e) {
            e.printStackTrace();
            // When the socket can't be opened, no receive thread is started.
            return;
        }

        Thread t = new Thread(new Runnable() {
            public void run() {
                Receive();
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public void PostSearchMessage(){
        for (InterfaceAddress ia : networks.values())
            Send(new JSONObject().put("cmd", "search"), ia);
    }

    // Asks the device with dd.MAC to take the new address, with the mask of the PC's interface that heard it
    public void PostConfigMessage(String ip, DeviceData dd){
        InterfaceAddress ia = networks.get(dd.IFCIPV4);
        // Nothing is sent when IFCIPV4 is not one of the interface addresses recorded at
        // construction.
        if (ia == null)
            return;
        // The config is broadcast, and the device picks it up by MAC; a /24 interface sends the
        // mask 255.255.255.0.
        Send(new JSONObject().put("cmd", "config").put("mac", dd.MAC).put("ip", ip).put("mask", TinyFunction.ToIp(Mask(ia))), ia);
    }

    public ArrayList<DeviceData> GetDeviceData(){
        synchronized (devices) {
            // The copy is taken under the lock, so the caller can iterate it while answers keep
            // arriving.
            return new ArrayList<DeviceData>(devices.values());
        }
    }

    public void Destroy(){
        if (socket != null)
            socket.close();
    }

    private static int Mask(InterfaceAddress ia){
        // Prefix 24 gives -1 << 8, that is 0xFFFFFF00.
        return -1 << (32 - ia.getNetworkPrefixLength());
    }

    private void Send(JSONObject msg, InterfaceAddress ia){
        // put adds "pc" to the caller's object before it is serialised.
        byte[] data = msg.put("pc", ia.getAddress().getHostAddress()).toString().getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(data, data.length, ia.getBroadcast(), discover_port));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void Receive(){
        byte[] buf = new byte[4096];
        while (!socket.isClosed()){
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
                // The buffer is reused, so only the packet's length is decoded; datagrams longer
                // than 4096 bytes arrive cut off.
                JSONObject JSO = new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                // Answers naming an address that is not one of this PC's recorded interfaces are
                // dropped.
                InterfaceAddress ia = networks.get(JSO.getString("pc"));
                if (ia == null)
                    continue;

                DeviceData dd = new DeviceData();
                dd.HOSTNAME = JSO.getString("hostname");
                dd.IPV4 = JSO.getString("ip");
                dd.MAC = JSO.getString("mac");
                dd.FIRMWARE = JSO.getString("firmware");
                // The null default leaves PWD null when the answer has no "pwd" key.
                dd.PWD = JSO.optString("pwd", null);
                dd.IFCIPV4 = ia.getAddress().getHostAddress();
                dd.Linked = (TinyFunction.ToInt(InetAddress.getByName(dd.IPV4)) & Mask(ia)) == (TinyFunction.ToInt(ia.getAddress()) & Mask(ia));

                JSONObject services = JSO.getJSONObject("services");
                for (String name : services.keySet()){
                    int port = services.getInt(name);
                    String scheme = name.equals("sys") ? "http" : name;
                    dd.SERVICES.add(new DeviceService(name, scheme + "://" + dd.IPV4 + ":" + port + "/", port));
                }

                synchronized (devices) {
                    // A device answering again, even from a new IP, replaces its entry because the
                    // key is its MAC.
                    devices.put(dd.MAC, dd);
                }
            } catch (JSONException e) {
                // A malformed answer or one missing a required key is skipped, and the loop goes
                // on.
                e.printStackTrace();
            } catch (IOException e) {
                // Destroy closing the socket makes receive throw, and that expected exception is
                // not printed.
                if (!socket.isClosed())
                    e.printStackTrace();
            }
        }
    }
}
