/*
 * Static helpers for a timestamp string, a weighted random choice among named entries, and a check
 * of whether a package is installed on the device. Each method works on its own, and only
 * GetHouseAd shares state: one Random instance kept across calls.
 */
package com.nordelor.library.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public class CoolUtils {

    private static final String TAG = "CoolUtils";

    /**
     * A new formatter is built on each call, and the English locale keeps the digits and
     * separators in the fixed "yyyy-MM-dd HH:mm:ss" shape whatever the device language.
     */
    public static String GetCurrentTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // 指定时区为中国时区
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return simpleDateFormat.format(new Date());
    }

    private static Random random = new Random();

    /**
     * 按照权重分配流量
     * @param weights
     * @return
     */
    public static String GetHouseAd(Map<String, Integer> weights){
        // The weights are summed so that each key owns a slice of [0, sum) as wide as its weight,
        // laid out in map iteration order.
        int weightSum = 0;
        for(Integer val:weights.values()){
            weightSum = weightSum + val;
        }
        // Flooring at 1 keeps nextInt from throwing on an empty map or all-zero weights; with an
        // empty map the draw is 0, the loop never runs, and "" is returned.
        weightSum = Math.max(1, weightSum);
        CoolLog.Debug(TAG, "weightSum: " + weightSum);
        int randomNumber = random.nextInt(weightSum);
        CoolLog.Debug(TAG, "Random: " + randomNumber);
        int preNum = 0;
        // 根据权重比例分配请求
        for (Map.Entry<String, Integer> entry : weights.entrySet()) {
            // For {"a":2,"b":3} the sum is 5: a draw of 3 misses a's slice [0,2), preNum becomes
            // 2, and it falls in b's slice [2,5), so "b" is returned.
            if(preNum <= randomNumber && randomNumber < (preNum+entry.getValue())){
                return entry.getKey();
            }
            preNum = preNum + entry.getValue();
        }
        return "";
    }

    /**
     * 判断应用是否被安装
     *
     * @param cx          上下文
     * @param packageName 包名
     * @return 判断想要安装的app是否被安装
     */
    public static boolean CheckAppInstalled(Context cx, String packageName) {
        // A null or empty name returns false before the package manager is queried.
        if (packageName == null || "".equals(packageName))
            return false;
        PackageManager packageManager = cx.getPackageManager();
        // Flag 0 asks for no extra package details, since only packageName is compared in the
        // linear scan that follows.
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);

        if (packages != null && !packages.isEmpty()) {
            for (int i = 0; i < packages.size(); i++) {
                if (packageName.equals(packages.get(i).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }


}
