package com.solbevex.utils;

import com.solbevex.jsonbean.CamSearchedWifiInfo;

import java.util.Comparator;

public class WifiSignalStrengthCmp implements Comparator<CamSearchedWifiInfo> {

    @Override
    public int compare(CamSearchedWifiInfo WiFi1, CamSearchedWifiInfo WiFi2) {
        if (WiFi1.rssi > WiFi2.rssi) {
            return -1;
        } else if (WiFi1.rssi == WiFi2.rssi) {
            return 0;
        }

        return 1;
    }

}
