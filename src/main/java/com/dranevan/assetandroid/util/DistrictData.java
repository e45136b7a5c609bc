/*
 * Parses the district asset once into two static maps keyed by province code: one holds province
 * names, the other each province's city rows as [code, name] pairs. Every public getter calls load
 * first, so callers need no setup. The province getter loads with the Context it is given, and the
 * city getters use the application context. Both maps are LinkedHashMaps and keep file order. City
 * names and codes read the same list, so their arrays stay index-aligned.
 */
package com.dranevan.assetandroid.util;

import android.content.Context;

import com.dranevan.assetandroid.ASApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 地区选择数据：assets/districts.txt，省级行政区一行，其下各市/区缩进一行，每行"代码 名称"。
 * Read once, on first use.
 */
public class DistrictData {
    /**
     * Both fields are null until load runs, and load sets them together only once.
     */
    private static Map<Integer, String> provinces;
    private static Map<Integer, List<String[]>> cities;

    /**
     * Province names in file order, which is the order of the province codes (110000 … 820000).
     */
    public static String[] getProvinceNames(Context context) {
        load(context);
        return provinces.values().toArray(new String[0]);
    }

    /**
     * Names of the cities of a province; empty for an unknown code.
     */
    public static String[] getCityNames(int provinceCode) {
        List<String[]> list = cityList(provinceCode);
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i)[1];
        }
        return names;
    }

    /**
     * Codes of the cities of a province, index-aligned with getCityNames.
     */
    public static int[] getCityCodes(int provinceCode) {
        List<String[]> list = cityList(provinceCode);
        int[] codes = new int[list.size()];
        for (int i = 0; i < codes.length; i++) {
            // Codes are parsed here and not at load, so a non-numeric city code throws
            // NumberFormatException from this call.
            codes[i] = Integer.parseInt(list.get(i)[0]);
        }
        return codes;
    }

    private static List<String[]> cityList(int provinceCode) {
        load(ASApplication.getAppContext());
        List<String[]> list = cities.get(provinceCode);
        // An unknown province code gives a new empty list, so both city getters return empty
        // arrays.
        return list != null ? list : new ArrayList<String[]>();
    }

    /**
     * Being synchronized, two first calls on different threads read the file only once, and the
     * null check makes every later call return at once.
     */
    private static synchronized void load(Context context) {
        if (provinces != null) {
            return;
        }
        Map<Integer, String> provinceMap = new LinkedHashMap<>();
        Map<Integer, List<String[]>> cityMap = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("districts.txt"), "UTF-8"))) {
            List<String[]> current = null;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // The trimmed line splits at its first space only, so a name may contain spaces:
                // "code name two" gives ["code", "name two"].
                String[] item = line.trim().split(" ", 2);
                // Indentation is tested on the untrimmed line. An indented row joins the list of
                // the latest province, and any other row starts a new province.
                if (line.startsWith(" ")) {
                    current.add(item);
                } else {
                    int code = Integer.parseInt(item[0]);
                    provinceMap.put(code, item[1]);
                    current = new ArrayList<>();
                    cityMap.put(code, current);
                }
            }
        } catch (Exception e) {
            Logger.getInstance().logErrorMessage("DistrictData load error:" + e.getMessage());
        }
        // The maps are assigned even after an exception, so rows read before the error are kept
        // and the file is not read again.
        provinces = provinceMap;
        cities = cityMap;
    }
}
