/*
 * Loads the house-ad list once, at construction, into two maps keyed by package name: one holds
 * weights in file order and the other holds drawable names. PickAd filters the weights down to
 * games that are not installed, or keeps all of them, and hands them to CoolUtils.GetHouseAd for
 * the choice, turning its empty result into null. The dialogs then resolve the image with
 * GetImageId and open the store with OpenStore.
 */
package com.nordelor.library.ads;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.nordelor.library.CoolActivity;
import com.nordelor.library.CoolPluginCallback;
import com.nordelor.library.utils.CoolLog;
import com.nordelor.library.utils.CoolUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Holds the house-ad list shipped in assets/house_ads.json (other games, each with a weight and an
 * image drawable name), picks one by weight and opens its store page.
 */
public class HouseAdsController {
    private static final String TAG = "HouseAdsController";

    private final CoolActivity mActivity;
    /**
     * Package-private so FullHouseAdDialog can report its close through it.
     */
    final CoolPluginCallback mCallback;
    /**
     * Insertion-ordered, so candidates reach GetHouseAd in file order. A repeated packageName
     * keeps its first position but takes the later weight and image.
     */
    private final Map<String, Integer> mWeights = new LinkedHashMap<>();
    private final Map<String, String> mImages = new HashMap<>();

    public HouseAdsController(CoolActivity activity, CoolPluginCallback callback) {
        mActivity = activity;
        mCallback = callback;
        try (InputStream in = activity.getAssets().open("house_ads.json")) {
            // The \\A delimiter makes the whole stream a single token. An empty file makes next()
            // throw, and the catch leaves the list empty.
            JSONArray ads = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                mWeights.put(ad.getString("packageName"), ad.getInt("weight"));
                mImages.put(ad.getString("packageName"), ad.getString("image"));
            }
        } catch (Exception e) {
            // Entries parsed before the failing one stay loaded. With three ads and a missing
            // weight in the third, the first two can still be shown.
            CoolLog.Error(TAG, "house_ads.json: " + e);
        }
        CoolLog.Debug(TAG, "house ads: " + mWeights);
    }

    /**
     * A package picked by weight, or null when there is none. Installed games are left out unless
     * CoolActivity.isShowAllHouseAds.
     */
    String PickAd() {
        Map<String, Integer> candidates = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : mWeights.entrySet()) {
            if (CoolActivity.isShowAllHouseAds || !CoolUtils.CheckAppInstalled(mActivity, entry.getKey())) {
                candidates.put(entry.getKey(), entry.getValue());
            }
        }
        String packageName = CoolUtils.GetHouseAd(candidates);
        return packageName.isEmpty() ? null : packageName;
    }

    int GetImageId(String packageName) {
        // getIdentifier returns 0 when no drawable of that name exists.
        return mActivity.getResources().getIdentifier(mImages.get(packageName), "drawable", mActivity.getPackageName());
    }

    void OpenStore(String packageName) {
        CoolLog.Debug(TAG, "OpenStore: " + packageName);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(mActivity, "Market Not Found", Toast.LENGTH_SHORT).show();
        }
    }

    public void ClickMoreGame() {
        String packageName = PickAd();
        if (packageName != null) {
            OpenStore(packageName);
        }
    }
}
