/*
 * Loads a model-to-image-URL table into static maps when an instance is built. The constructor
 * replaces all three static maps with new empty ones, copies DevicePng.json from assets into the
 * app's files directory, reads it back, and fills gPngUrlMap from the "model-productId" array.
 * gHDTLMap and gBleDeviceMap are only created empty here. Each I/O or JSON error is printed and
 * stops loading.
 */
package com.by.smart.appkit.CommonModule;

import android.content.Context;

import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.bean.MiBleDeviceConfigBean;
import com.by.smart.appkit.utils.AssetsUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BYSmartDeploy {
    public static HashMap<String, String> gPngUrlMap;//设备类型和Image对应
    public static LinkedHashMap<String, LocalHouseDeviceTypeBean> gHDTLMap;//设备类型和功能对应
    public static HashMap<String, MiBleDeviceConfigBean.DataBean.BleProductListBean> gBleDeviceMap;//蓝牙型号和Url对应
    public static boolean gIsTransfored = false;//转移设备时有值
    //用户id设置
    public static int gHouseId = 0;
    public static int gControlUnitId = 0;

    private static final String fileName = "DevicePng.json";

    /**
     * Each construction swaps in new map objects, so references to the earlier maps no longer see
     * updates.
     */
    public BYSmartDeploy(Context context) {
        gPngUrlMap = new HashMap<>();
        gHDTLMap = new LinkedHashMap<>();
        gBleDeviceMap = new HashMap<>();
        initLocalPngMap(context);
    }

    private void copyJson(String filePath, Context context) {
        try {
            AssetsUtils.assetsDataToSD(filePath, fileName, context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initLocalPngMap(Context context) {
        // The copy is written to, and then read from, the app's internal files directory.
        String filePath = context.getFilesDir().getAbsolutePath() + "/" + fileName;
        // A failed copy is only logged, and reading still tries whatever file is already at that
        // path.
        copyJson(filePath, context);
        readJSON(filePath);
    }


    private void readJSON(String filePath) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            FileInputStream fileInputStream = new FileInputStream(filePath);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            // readLine drops line breaks, so lines are joined with nothing between them; JSON
            // still parses because raw newlines only occur as whitespace.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();
            inputStreamReader.close();
            // Parsing runs only after the whole file was read without an IOException.
            setMap(stringBuilder);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void setMap(StringBuilder stringBuilder) {
        try {
            JSONObject jsonObject = new JSONObject(stringBuilder.toString());
            JSONArray jsonArray = jsonObject.getJSONArray("model-productId");
            // A later item with the same model overwrites the earlier URL. An item lacking "model"
            // or "url" throws, ending the loop and keeping the entries already added.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                String model = item.getString("model");
                String url = item.getString("url");
                gPngUrlMap.put(model, url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
