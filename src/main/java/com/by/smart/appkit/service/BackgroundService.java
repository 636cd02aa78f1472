/*
 * Runs housekeeping in the background when started with the clear action. It first deletes files
 * in the zip code directory that were last modified more than a day ago, then deletes stored Wi-Fi
 * records whose date is at least 180 days old. As an IntentService it handles intents one at a
 * time on a worker thread, so both clean-ups run off the main thread, in that order.
 */
package com.by.smart.appkit.service;

import android.app.IntentService;
import android.content.Intent;

import com.by.smart.appkit.greendao.GreenDaoManager;
import com.by.smart.appkit.greendao.WifiDatabase;
import com.by.smart.appkit.greendao.WifiDatabaseDao;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.FileHelper;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BackgroundService extends IntentService {
    private static final String TAG = "BackgroundService";
    /**
     * This is 86,400,000 milliseconds; the product fits in an int before it is widened to long.
     */
    private static final long ONEDAY = 1000 * 60 * 60 * 24;
    private static final int HALFYEAR = 180;

    public BackgroundService() {
        super("BackgroundService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Null intents and any other action are ignored.
            if ("com.by.smart.appkit.service.action.clear".equals(action)) {
                removeHistoryCacheFiles();
                removeWifiCache();
            }
        }
    }

    private void removeHistoryCacheFiles() {
        ByLog.d(TAG, "removeHistoryCacheFiles");
        //清除历史数据
        File fileDirectory = new File(FileHelper.getZipCodePath());
        List<String> historyCache = new ArrayList<>();
        if (fileDirectory.isDirectory()) {
            File[] files = fileDirectory.listFiles();
            long currentTime = System.currentTimeMillis();
            for (File file : files) {
                // Age is measured from the last modification to now, so a file touched 25 hours
                // ago is deleted while one touched 23 hours ago is kept.
                if ((currentTime - file.lastModified()) > ONEDAY) {
                    String fileName = file.getName();
                    ByLog.d(TAG, "removeHistoryCacheFiles fileName:" + fileName);
                    historyCache.add(fileName);
                }
            }
            // Names are collected first and deleted in a second pass. Only direct entries of the
            // directory are considered, and nothing happens if the path is not a directory.
            for (String fileName : historyCache) {
                FileHelper.deleteFile(fileDirectory.getAbsolutePath() + File.separator + fileName);
            }
        }
    }

    private void removeWifiCache() {
        //清除wifi
        ByLog.d(TAG, "removeWifiCache");
        WifiDatabaseDao wifiDao = GreenDaoManager.getInstance().getDaoSession().getWifiDatabaseDao();
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDate = simpleDateFormat.format(date);
        List<WifiDatabase> wifiDatabases = wifiDao.queryBuilder().list();
        List<String> keyList = new ArrayList<>();
        for (int i = 0; i < wifiDatabases.size(); i++) {
            WifiDatabase wifiDatabase = wifiDatabases.get(i);
            String recordDate = simpleDateFormat.format(wifiDatabase.getDate());
            ByLog.v(TAG, "removeWifiCache recordDate:" + recordDate);
            ByLog.v(TAG, "removeWifiCache wifiDatabase.getKey:" + wifiDatabase.getKey());
            ByLog.v(TAG, "removeWifiCache wifiDatabase.getSsid:" + wifiDatabase.getSsid());
            Date currentD = null;
            Date previousD = null;
            try {
                // Both dates are formatted and then parsed back at second resolution, so any
                // milliseconds are dropped before the difference is taken.
                currentD = simpleDateFormat.parse(currentDate);
                previousD = simpleDateFormat.parse(recordDate);
                Calendar cal = Calendar.getInstance();
                cal.setTime(currentD);
                long time1 = cal.getTimeInMillis();
                cal.setTime(previousD);
                long time2 = cal.getTimeInMillis();
                // Integer division truncates to whole days. A record 179 days and 23 hours old
                // counts as 179 and is kept, while one 180 days old is deleted.
                long between_days = (time1 - time2) / (1000 * 3600 * 24);
                int day = Integer.parseInt(String.valueOf(between_days));
                if ((day >= HALFYEAR)) {
                    //超过半年未更新，删除该数据
                    keyList.add(wifiDatabase.getKey());
                }
                ByLog.d(TAG, "removeWifiCache days:" + day);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (keyList.size() > 0) {
            for (int i = 0; i < keyList.size(); i++) {
                // Each stale key is looked up again and the row is removed by its id. When no row
                // has that key, unique() returns null and the key is skipped.
                WifiDatabase toDeleteItem = wifiDao.queryBuilder().where(WifiDatabaseDao.Properties.Key.eq(keyList.get(i))).build().unique();
                if (toDeleteItem != null) {
                    ByLog.i(TAG, "removeWifiCache to delete toDeleteItem.getKey:" + toDeleteItem.getKey());
                    wifiDao.deleteByKey(toDeleteItem.getId());
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ByLog.d(TAG, "onDestroy");
    }
}
