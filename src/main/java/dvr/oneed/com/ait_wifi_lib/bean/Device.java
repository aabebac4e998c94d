/*
 * Holds one DVR's SSID, set once at construction and only read afterwards.
 */
package dvr.oneed.com.ait_wifi_lib.bean;

/** A DVR seen on Wi-Fi, known by its network name. */
public class Device {
    private String ssid;

    public Device(String ssid) {
        this.ssid = ssid;
    }

    public String getSsid() {
        return ssid;
    }
}
