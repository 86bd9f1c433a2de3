package com.mivelio.qianshiye.model.ui.diy.time;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Province -> cities -> districts for the address wheels, read from the asset
 * {@value #DATA_FILE}: a JSON array of provinces
 * <pre>{"id":110000,"name":"北京市","cities":[{"id":110100,"name":"市辖区","areas":["东城区",...]},...]}</pre>
 * (ids are the administrative codes; the backend's CitySelector reads the same file).
 * City names repeat across provinces ("市辖区", "县"), so {@link #updateAreas(String)} looks the
 * city up in the province last passed to {@link #updateCities(String)}.
 */
public class ProvinceAreaHelper {

    public static final String DATA_FILE = "province_city_area.json";

    private final Context context;
    /**
     * Empty until initProvinceData(), so the lookups return empty arrays before it runs.
     */
    private JSONArray mProvinces = new JSONArray();
    private String[] mProvinceDatas = new String[0];
    private JSONArray mCurrentCities = new JSONArray();

    public ProvinceAreaHelper(Context context) {
        this.context = context;
    }

    public void initProvinceData() {
        try {
            InputStream in = context.getAssets().open(DATA_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            // The whole asset is read first, then decoded as UTF-8 for the Chinese names.
            mProvinces = new JSONArray(out.toString("UTF-8"));
            mProvinceDatas = names(mProvinces);
        } catch (Exception e) {
            // A missing or malformed asset surfaces as an unchecked IllegalStateException.
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
    }

    /**
     * Returns the array itself, not a copy.
     */
    public String[] getmProvinceDatas() {
        return mProvinceDatas;
    }

    /** The city names of the named province (empty if unknown); it becomes the current province. */
    public String[] updateCities(String province) {
        JSONObject p = find(mProvinces, province);
        // An unknown province clears the current cities, so a later updateAreas returns an empty
        // array.
        mCurrentCities = p == null ? new JSONArray() : p.optJSONArray("cities");
        return names(mCurrentCities);
    }

    /** The district names of the named city of the current province (empty if unknown). */
    public String[] updateAreas(String city) {
        JSONObject c = find(mCurrentCities, city);
        JSONArray areas = c == null ? new JSONArray() : c.optJSONArray("areas");
        String[] result = new String[areas.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = areas.optString(i);
        }
        return result;
    }

    private static JSONObject find(JSONArray list, String name) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            // The first exact match wins. A null name never matches, since optString gives "" for
            // a missing name.
            if (o.optString("name").equals(name)) {
                return o;
            }
        }
        return null;
    }

    private static String[] names(JSONArray list) {
        String[] result = new String[list.length()];
        for (int i = 0; i < result.length; i++) {
            // Every entry must be a JSON object; a missing name becomes an empty string.
            result[i] = list.optJSONObject(i).optString("name");
        }
        return result;
    }
}
