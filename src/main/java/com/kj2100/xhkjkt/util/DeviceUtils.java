/*
 * Builds a device identifier from the first usable source among the Wi-Fi MAC address, the IMEI,
 * the SIM serial and a random UUID kept in AppPreferences. Each result starts with "a" and then a
 * tag naming its source, for example "aimei" followed by the IMEI digits.
 */
package com.kj2100.xhkjkt.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {

    /**
     * 获取设备唯一ID
     */
    public static String getDeviceId(Context context) {
        StringBuilder deviceId = new StringBuilder();
        deviceId.append("a");
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String wifiMac = wifi.getConnectionInfo().getMacAddress();
            // Android 6 and later give every app the same placeholder instead of the real address.
            if (!TextUtils.isEmpty(wifiMac) && !"02:00:00:00:00:00".equals(wifiMac)) {
                deviceId.append("wifi");
                deviceId.append(wifiMac);
                return deviceId.toString();
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                deviceId.append("imei");
                deviceId.append(imei);
                return deviceId.toString();
            }
            String sn = tm.getSimSerialNumber();
            if (!TextUtils.isEmpty(sn)) {
                deviceId.append("sn");
                deviceId.append(sn);
                return deviceId.toString();
            }
            String uuid = getDeviceUuid();
            if (!TextUtils.isEmpty(uuid)) {
                deviceId.append("id");
                deviceId.append(uuid);
                return deviceId.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceId.append("id");
            deviceId.append(getDeviceUuid());
            return deviceId.toString();
        }
        return deviceId.toString();
    }

    /**
     * Generates a UUID once and persists it, so later calls return the same value until
     * AppPreferences.clearAll removes the key and a new one is made.
     */
    public static String getDeviceUuid() {
        String uuid = AppPreferences.getUuid();
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            AppPreferences.saveUuid(uuid);
        }
        return uuid;
    }

}
