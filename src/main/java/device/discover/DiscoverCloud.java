/*
 * Finds a device through a cloud lookup and then reads the device's own web page to learn its
 * services. Connect drives the flow. getDeviceIp posts the hostname and password to the cloud
 * redirect endpoint and returns the address from the JSON reply. InitializeDeviceService then
 * fetches that address over HTTP and passes the first hidden-input line to ParsePortMap. The
 * address and the parsed map stay in instance fields that GetServiceData and GetServiceIp read, so
 * those calls need a successful Connect first.
 */
package device.discover;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverCloud {
    /**
     * The cloud.server.url system property overrides the base URL, and it is read once when the
     * class loads.
     */
    static final String cloud_server_url = System.getProperty("cloud.server.url", "https://www.nas-vendor.example/cloud/");
    static final String cloud_server_get_device_ip_url = cloud_server_url+"redirect.php";

    /**
     * Holds the text of the latest failure, as read by getErrorMsg; a later success does not clear
     * it.
     */
    String error_msg = null;
    HashMap<String, String> serviceMap = new HashMap<>();
    String ip = null;

    /**
     * Returns true only when the lookup yields an address and that page has a parsable service
     * block; ip is stored before the page is fetched, so it stays set even if that step fails.
     */
    public boolean Connect(String hostname, String password){
        String remoteip = getDeviceIp(hostname, password);

        System.out.println(remoteip);

        if (remoteip != null){
            ip = remoteip;
            return InitializeDeviceService(remoteip);
        }

        return false;
    }

    public String getErrorMsg(){
        return error_msg;
    }

    // Parses a "<[[key:value,key:value,...]]>" block; keys without a value map to "0".
    private HashMap<String, String> ParsePortMap(String data){
        int sp = data.indexOf("<[[")+3;
        int ep = data.indexOf("]]>");

        // If the closing marker is missing, ep is -1, so the method returns null.
        if (sp>ep)
            return null;

        String value = data.substring(sp, ep);

        System.out.println(value);

        HashMap<String, String> map = new HashMap<String, String>();

        // Example: a line containing <[[web:80,ssh]]> gives web=80 and ssh=0.
        String[] kvbox = value.split(",");
        for (int i=0; i<kvbox.length; i++){
            String[] kv = kvbox[i].split(":");

            String key = kv[0];
            String val = "0";

            // An entry with more than one colon, such as a:b:c, also falls back to "0", and a
            // repeated key keeps its last value.
            if (kv.length==2){
                val = kv[1];
            }

            System.out.println("["+key+"]["+ val +"]");

            map.put(key, val);
        }

        return map;
    }

    public String getDeviceIp(String hostname, String password){
        try {
            // String.valueOf turns a null argument into the text "null" before it is URL-encoded
            // into the form body.
            String postparam = "hostname="+URLEncoder.encode(String.valueOf(hostname), "UTF-8")+"&"+"remotepwd="+URLEncoder.encode(String.valueOf(password), "UTF-8");

            URL url = new URL(cloud_server_get_device_ip_url);
            URLConnection uconn = url.openConnection();

            uconn.setDoOutput(true);

            OutputStreamWriter osw = new OutputStreamWriter(uconn.getOutputStream());

            System.out.println("hostname="+hostname);

            osw.write(postparam);
            osw.flush();

            StringBuffer response = new StringBuffer();

            BufferedReader brr = new BufferedReader(new InputStreamReader(uconn.getInputStream()));

            String line;
            while ((line = brr.readLine()) != null) {
                System.out.println("DATA:["+line+"]");

                // Lines are joined without separators, so the JSON is parsed as one continuous
                // string.
                response.append(line);
            }

            osw.close();
            brr.close();

            JSONObject JSO = null;

            try {
                JSO = new JSONObject(response.toString());
            }catch (JSONException e) {
                e.printStackTrace();
                error_msg = "invalued json format";

                return null;
            }

            if (!JSO.has("flag")){
                error_msg = "invalued json format";

                return null;
            }

            if (!JSO.has("msg")){
                error_msg = "invalued json format";

                return null;
            }

            int flag = JSO.getInt("flag");
            String msg = JSO.getString("msg");

            // Flag 1 means msg is the device address, which may carry a :port suffix that
            // GetServiceIp strips; flag 0 passes the server's msg on as the error.
            switch(flag){
                case 1://SUCCESS
                    return msg;
                case 0: //ERROR
                    error_msg = msg;
                    return null;
                case 4:
                    error_msg = "hostname is empty";
                    return null;
                default:
                    error_msg = "unknow problem";
                    return null;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            error_msg = "connection error:"+e.getMessage();
        }

        return null;
    }

    public boolean InitializeDeviceService(String deviceUrl){
        try {
            URL url = new URL("http://"+deviceUrl);
            URLConnection uconn = url.openConnection();

            BufferedReader brr = new BufferedReader(new InputStreamReader(uconn.getInputStream()));

            String line;
            while ((line = brr.readLine()) != null) {
                // Only the first line with a hidden input is parsed, and the method returns right
                // after it; reaching the end without one gives false.
                if (line.contains("input type=\"hidden\""))
                {
                    System.out.println("DATA:["+line+"]");
                    serviceMap = ParsePortMap(line);

                    brr.close();

                    return serviceMap != null;
                }

            }

            brr.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            error_msg = "connection error:"+e.getMessage();
        }

        return false;
    }

    /**
     * Returns the value parsed for that key, or null when the key is absent.
     */
    public String GetServiceData(String service){
        return serviceMap.get(service);
    }

    public String GetServiceIp(){
        int i = ip.indexOf(":");
        if (i>0){
            return ip.substring(0, i);
        }else{
            return ip;
        }
    }
}
