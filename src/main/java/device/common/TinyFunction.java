/*
 * Helpers shared by the device code: they launch the platform's opener for a URL, check dotted
 * IPv4 text, and convert addresses to and from 32-bit ints. They also find an interface by one of
 * its addresses, probe its subnet for an address nobody answers on, and scale images. ToInt and
 * ToIp undo each other, and GetUnusedIPAddress builds on both. The only shared state is the probe
 * timeout.
 */
package device.common;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;

public class TinyFunction {
    /**
     * Milliseconds each isReachable probe waits, so a /24 where all 253 other hosts stay silent
     * costs about 253 × 300 ms, roughly 76 seconds, before the first one is returned.
     */
    static final int reachable_timeout = 300;

    public static void openurl(String url){
        open(url);
    }

    public static void explore(String url){
        open(url);
    }

    // The system's opener: the browser for web pages, the file manager for shares
    private static void open(String url){
        // Lower-cased so that the os.name prefixes compare without regard to case.
        String os = System.getProperty("os.name").toLowerCase();
        String[] cmd;
        if (os.startsWith("windows"))
            cmd = new String[]{"rundll32", "url.dll,FileProtocolHandler", url};
        else if (os.startsWith("mac"))
            cmd = new String[]{"open", url};
        else
            cmd = new String[]{"xdg-open", url};
        try {
            // inheritIO sends the opener's output to this process's console, and the call returns
            // without waiting for the opener to exit.
            new ProcessBuilder(cmd).inheritIO().start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean IPOK(String ip){
        return ip != null && ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }

    public static NetworkInterface GetInterfaceByIPv4(String ip){
        try {
            return NetworkInterface.getByInetAddress(InetAddress.getByName(ip));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int ToInt(InetAddress ip){
        return ByteBuffer.wrap(ip.getAddress()).getInt();
    }

    public static String ToIp(int ip){
        return (ip >>> 24) + "." + ((ip >>> 16) & 255) + "." + ((ip >>> 8) & 255) + "." + (ip & 255);
    }

    // An address of the interface's subnet, not its own, that nobody answers on ("" when none)
    public static String GetUnusedIPAddress(NetworkInterface ni){
        if (ni == null)
            return "";
        for (InterfaceAddress ia : ni.getInterfaceAddresses()){
            if (ia.getAddress().getAddress().length != 4)
                continue;
            int own = ToInt(ia.getAddress());
            // With prefix 24, size is 256 and -size is 0xFFFFFF00, so the AND clears the host
            // bits.
            int size = 1 << (32 - ia.getNetworkPrefixLength());
            int network = own & -size;
            for (int i = 1; i < size; i++){
                // The scan starts just above the interface's own host and wraps around the subnet,
                // so its own address is never probed: with own .1 in a /24 it tries .2, .3, …,
                // .254 and skips .255 and .0.
                int host = (own - network + i) % size;
                if (host == 0 || host == size - 1)
                    continue;
                try {
                    // A host that gives no answer within the timeout counts as free; an
                    // IOException just moves on to the next host.
                    if (!InetAddress.getByName(ToIp(network + host)).isReachable(reachable_timeout))
                        return ToIp(network + host);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The result is "" when ni is null, has no IPv4 address, or every probed host answered.
        return "";
    }

    public static BufferedImage createResizedCopy(Image originalImage, int scaledWidth, int scaledHeight, boolean preserveAlpha){
        // ARGB keeps transparency, while RGB drops it.
        BufferedImage scaled = new BufferedImage(scaledWidth, scaledHeight, preserveAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(originalImage, 0, 0, scaledWidth, scaledHeight, null);
        g.dispose();
        return scaled;
    }
}
