/*
 * Wraps android.util.Log with v, d, i, w and e methods that always log to logcat. While
 * BYLOG_WRITE_TO_FILE is true, they also append the message to a daily text file named after
 * today's date plus "_log.txt". That file sits in a "normallog" directory under
 * FileHelper.getRootFilePath(). The directory and file are looked up, and created if missing, on
 * every write, and a write is skipped when either cannot be created. initLogFile writes a header
 * into today's file and then calls delFile to remove older daily files.
 */
package com.by.smart.appkit.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ByLog {

    /**
     * Off by default, so messages go only to logcat until a caller sets this to true.
     */
    public static boolean BYLOG_WRITE_TO_FILE = false;
    private static String BYLOG_FILE_NAME="_log.txt";

    private static final SimpleDateFormat byLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat logfile = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The number of recent days whose log files delFile leaves in place.
     */
    private static final int SDCARD_LOG_FILE_SAVE_DAYS = 3;

    /**
     * A compile-time switch; when it is false, every level method does nothing.
     */
    static final boolean LOG = true;

    public static void v(final String tag, final String msg) {
        if (LOG) {
            Log.v(tag, msg);
            if (BYLOG_WRITE_TO_FILE) {
                writeLog2File(String.valueOf('v'), tag, msg);
            }
        }
    }

    public static void d(final String tag, final String msg) {
        if (LOG) {
            Log.d(tag, msg);
            if (BYLOG_WRITE_TO_FILE) {
                writeLog2File(String.valueOf('d'), tag, msg);
            }
        }
    }

    public static void i(final String tag, final String msg) {
        if (LOG) {
            Log.i(tag, msg);
            if (BYLOG_WRITE_TO_FILE) {
                writeLog2File(String.valueOf('i'), tag, msg);
            }
        }
    }

    public static void w(final String tag, final String msg) {
        if (LOG) {
            Log.w(tag, msg);
            if (BYLOG_WRITE_TO_FILE) {
                writeLog2File(String.valueOf('w'), tag, msg);
            }
        }
    }

    public static void e(final String tag, final String msg) {
        if (LOG) {
            Log.e(tag, msg);
            if (BYLOG_WRITE_TO_FILE) {
                writeLog2File(String.valueOf('e'), tag, msg);
            }
        }
    }


    public static void delFile() {
        String filePath = getLogRootPath();
        if(filePath == null || TextUtils.isEmpty(filePath)){
            return;
        }
        // getDateBefore(i) gives today minus 3 minus i, so i from 0 to 9 removes files dated 3 to
        // 12 days ago. Files from yesterday and the day before are kept, and files older than 12
        // days are never touched.
        for(int i = 0 ; i< 10; i++){
            Date date = getDateBefore(i);
            String beforeDayString = logfile.format(date);
            File delFile = new File(filePath,beforeDayString + BYLOG_FILE_NAME);
            if(delFile.exists()){
                delFile.delete();
            }
        }
    }

    private static Date getDateBefore(int days) {
        Date date = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(date);
        // Calendar is lenient here, so a day below 1 rolls into the previous month. Day 2 minus 3
        // gives day -1, the second-to-last day of the previous month.
        now.set(Calendar.DATE, now.get(Calendar.DATE) - SDCARD_LOG_FILE_SAVE_DAYS - days);
        return now.getTime();
    }

    private static void writeLog2File(String logType, String tag, String text) {
        String logFileFullPath = getLogFilePath();
        if(logFileFullPath == null){
            return;
        }
        Date nowTime = new Date();
        // Each line holds the timestamp, level letter, tag and text, separated by four spaces.
        String needWriteMessage = byLogSdf.format(nowTime) + "    " + logType + "    " + tag + "    " + text;

        File file = new File(logFileFullPath);
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            // Opened in append mode, so each call adds one line to today's file.
            fileWriter = new FileWriter(file, true);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(needWriteMessage);
            bufferedWriter.newLine();

            bufferedWriter.close();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String getLogFilePath(){
        String logFilePathFile = getLogRootPath();
        if(logFilePathFile == null){
            return null;
        }
        Date nowTime = new Date();
        // The name's date part must use the same yyyy-MM-dd pattern as delFile's format, or
        // delFile would not find old files.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateNow = sdf.format(nowTime);

        File logFileTemp = new File(logFilePathFile);
        File logFileFullPath = new File(logFileTemp, dateNow + BYLOG_FILE_NAME);
        if(!logFileFullPath.exists()){
            Log.d("ByLog","getLogFilePath create log file:"+logFileFullPath.getAbsolutePath());
            try {
                if (!logFileFullPath.createNewFile()) {
                    Log.e("ByLog","create log file failed");
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return logFileFullPath.getPath();
    }

    private static String getLogRootPath() {
        String filePath = FileHelper.getRootFilePath();
        if (filePath == null) {
            return null;
        }

        File normalLogDir = new File(filePath, "normallog");
        if (!normalLogDir.exists()) {
            // mkdir creates only the last directory level, so the root path must already exist.
            boolean result = normalLogDir.mkdir();
            if (!result) {
                Log.e("ByLog","getLogRootPath to normalLogDir:"+normalLogDir.getAbsolutePath()+" failed!!!!");
                return null;
            }
        }
        return normalLogDir.getPath();
    }

    public static void initLogFile(){
        String logFilePath = getLogFilePath();
        if(logFilePath == null){
            return;
        }
        try {
            Log.d("ByLog","initLogFile filePath:"+logFilePath);
            File file = new File(logFilePath);
            FileWriter fileWriter = new FileWriter(file, true);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

            bufferedWriter.write("new log file \n");
            bufferedWriter.write("========================================================================== \n");

            bufferedWriter.close();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Old files are cleared after the header is written, each time initLogFile runs.
        delFile();
    }
}
