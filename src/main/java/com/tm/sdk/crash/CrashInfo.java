/*
 * Turns a crash file into a report record holding the whole text encoded by CodecUtils, a one-line
 * summary and a flag for whether the text contains the com.tm or libwsld marker. parseFile does
 * all the work; fromPath and CrashHandler.loadCrashInfo call it after checking the file exists.
 */
package com.tm.sdk.crash;

import com.logging.core.Logger;
import com.tm.sdk.utils.CodecUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public final class CrashInfo {
    
    private static final String TAG = "CrashInfo";
    
    /** crash摘要 */
    private String summary;
    
    /** 是否有sdk相关 */
    private boolean sdkCrash;
    
    /**
     * Crash text after CodecUtils.encode, not the raw file bytes.
     */
    private byte[] content;
    
    public CrashInfo() {
    }

    /**
     * Returns null on any read failure, for an empty file, or when encoding throws; the file
     * itself is never changed here.
     */
    public static CrashInfo parseFile(File crashFile) {
        CrashInfo crashInfo = new CrashInfo();
        boolean recordSummary = true;
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader br = null;
        StringBuffer readStringBuff = new StringBuffer();
        
        try {
            fileInputStream = new FileInputStream(crashFile);
            inputStreamReader = new InputStreamReader(fileInputStream, "utf-8");
            br = new BufferedReader(inputStreamReader);
            
            String line = null;
            while ((line = br.readLine()) != null) {
                // Lines are rejoined with \n whatever their original ending, so the text always
                // ends in a newline.
                readStringBuff.append(line + "\n");
                
                // Each line containing Caused by replaces the summary, so the last cause wins: for
                // lines "java.lang.RuntimeException: a", "at ...", "Caused by:
                // java.io.IOException: b", the first line is stored by the check below, then
                // replaced by the third.
                if (line.contains("Caused by")) {
                    crashInfo.setSummary(line);
                }
                // Takes the first line as the summary unless the check above already stored it.
                if (recordSummary && crashInfo.getSummary() == null) {
                    crashInfo.setSummary(line);
                    recordSummary = false;
                }
            }
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
            }
        }
        
        try {
            if (readStringBuff.length() != 0) {
                String crashLogString = readStringBuff.toString();
                // Checked on the raw text, before encoding.
                crashInfo.setSdkCrash(isSdkOrNdkCrash(crashLogString));
                
                // getBytes uses the platform default charset, while the file was read as UTF-8.
                byte[] crashContentBytes = crashLogString.getBytes();
                crashContentBytes = CodecUtils.encode(crashContentBytes);
                crashInfo.setContent(crashContentBytes);
                
                return crashInfo;
            }
        } catch (Exception e) {
        }
        // Reached for an empty file or when encoding throws.
        return null;
    }
    
    /**
     * Unlike CrashHandler.loadCrashInfo, leaves the file in place after parsing.
     */
    public static CrashInfo fromPath(String crashFilePath) {
        File crashFile = new File(crashFilePath);
        if (!crashFile.exists()) {
            Logger.debug(TAG, crashFilePath + " is not exist");
            return null;
        }
        
        return CrashInfo.parseFile(crashFile);
    }
    
    private void setSdkCrash(boolean sdkCrash) {
        this.sdkCrash = sdkCrash;
    }
    
    private void setContent(byte[] content) {
        this.content = content;
    }
    
    private void setSummary(String summary) {
        this.summary = summary;
    }
    
    /**
     * 是否sdk或ndk相关的bug
     */
    private static boolean isSdkOrNdkCrash(String crashInfo) {
        // Plain substring checks over the whole text, so a match anywhere, even inside an
        // exception message, counts.
        if (crashInfo.contains("com.tm")) {
            Logger.debug(TAG, "sdk crash");
            return true;
        } else if (crashInfo.contains("libwsld")) {
            Logger.debug(TAG, "ndk crash");
            return true;
        }
        return false;
    }
    
    public final String getSummary() {
        return summary;
    }

    public final boolean isSdkCrash() {
        return sdkCrash;
    }

    public final byte[] getContent() {
        return content;
    }
}
