/*
 * Holds a mutable static device type, which is "phone" until reassigned.
 */
package app.auth.device;

public final class DeviceInfo {
    public static String deviceType = "phone";
}
