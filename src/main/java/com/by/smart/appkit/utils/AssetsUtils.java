/*
 * Two file helpers. The first copies a bundled asset byte for byte to a filesystem path. The
 * second writes a string to the output file named by BYDeploy.fileOutName.
 */
package com.by.smart.appkit.utils;

import android.content.Context;

import com.by.smart.appkit.CommonModule.BYDeploy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUtils {
    /**
     * The target is overwritten and its parent directory must already exist. It is copied in
     * 1024-byte chunks, and IOException reaches the caller.
     */
    public static void assetsDataToSD(String filePathAndName, String assetsFileName, Context context) throws IOException{
        File file=new File(filePathAndName);
        try (OutputStream myOutput = new FileOutputStream(filePathAndName);
             InputStream myInput =context.getAssets().open(assetsFileName)) {
        byte[] buffer = new byte[1024];
        int length = myInput.read(buffer);
        while(length > 0)
        {
            myOutput.write(buffer, 0, length);
            length = myInput.read(buffer);
        }
        myOutput.flush();
        }
    }


    /**
     * Does nothing when fileOutName is null. It creates missing parent directories, replaces any
     * existing content and only prints errors.
     */
    public static void saveFile(String distListStr){
        if(BYDeploy.fileOutName!=null){
            try{
                File file = new File(BYDeploy.fileOutName);
                if(!file.exists()){
                    File dir = new File(file.getParent());
                    dir.mkdirs();
                    file.createNewFile();
                }
                FileOutputStream outStream = new FileOutputStream(file);
                try {
                    outStream.write(distListStr.getBytes());
                } finally {
                    outStream.close();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
