/*
 * Orders searched Wi-Fi entries by descending rssi, so sorting puts the strongest signal first;
 * equal rssi values compare as equal.
 */
package com.solbevex.utils;

import com.solbevex.jsonbean.CamSearchedWifiInfo;

import java.util.Comparator;

public class WifiSignalStrengthCmp implements Comparator<CamSearchedWifiInfo> {

    @Override
    public int compare(CamSearchedWifiInfo wifi1, CamSearchedWifiInfo wifi2) {
        if (wifi1.rssi > wifi2.rssi) {
            return -1;
        } else if (wifi1.rssi == wifi2.rssi) {
            return 0;
        }

        return 1;
    }

}
