/*
 * Records crashes to a single file under the device storage path and hands them back later for
 * reporting. init builds the file path, captures the previous default handler and installs this
 * one. When a thread dies, uncaughtException writes the stack trace and its cause chain to the
 * file, then forwards to the captured handler. Separately, beginCrashDump starts a LogcatDumper
 * thread that streams logcat's DEBUG-tag output into the same file. loadCrashInfo parses the file
 * into a CrashInfo and deletes it once parsed. Every writer opens the file without append, so the
 * last writer's output replaces earlier content.
 */
package com.tm.sdk.crash;

import android.content.Context;
import android.text.TextUtils;

import com.logging.core.Logger;
import com.tm.sdk.proxy.ProxyManager;
import com.tm.sdk.utils.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    
    private static String TAG = "CrashHandler";
    
    /**
     * Handler that was the process default when this instance was built, kept so crashes still
     * reach it after this one takes over; it is null if none was installed.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Shared by every static method and null until init runs, so init must come first or new
     * File(crashFilePath) throws a NullPointerException.
     */
    private static String crashFilePath;
    
    private CrashHandler() {
        // Runs inside init before setDefaultUncaughtExceptionHandler, so it captures the previous
        // handler rather than this one.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * If called twice, the second instance captures the first as its default handler, so one crash
     * is written by both.
     */
    public static void init(Context context) {
        crashFilePath = DeviceInfo.getStoragePath(context) + File.separator + "crash.log";
        CrashHandler crashHandler = new CrashHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }
    
    /**
     * Same steps as beginCrashDump, but without raising the crash-dumping flag on the data cache
     * manager.
     */
    private static void beginCrashDumpCopy() {
        FileOutputStream fileOutputStream;
        try {
            File file = new File(crashFilePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opened without append, so any existing crash text is truncated before logcat output
            // arrives.
            fileOutputStream = new FileOutputStream(file);
        } catch (IOException e) {
            Logger.debug(TAG, "create crash file error: " + e.getMessage());
            return;
        }
        // The stream is handed to the dumper thread, which closes it when copying ends; if opening
        // failed above, no thread is started.
        new LogcatDumper(fileOutputStream).start();
    }
    
    public static void beginCrashDump() {
        // The flag is raised before the file is opened, so it stays set even when opening fails
        // and the method returns early.
        ProxyManager.getDataCacheManager().setCrashDumping(true);
        FileOutputStream fileOutputStream;
        try {
            File file = new File(crashFilePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            fileOutputStream = new FileOutputStream(file);
        } catch (IOException e) {
            Logger.debug(TAG, "create crash file error: " + e.getMessage());
            return;
        }
        new LogcatDumper(fileOutputStream).start();
    }

    /** 把logcat的DEBUG输出写入crash文件 */
    static final class LogcatDumper extends Thread {
        private FileOutputStream output;
        
        public LogcatDumper(FileOutputStream output) {
            this.output = output;
        }
        
        /**
         * Copies in 1024-byte chunks until read returns -1; a zero-byte read is skipped and the
         * loop reads again. The output stream is closed on every exit, including after an I/O
         * error, so one dumper can copy only once.
         */
        private void copyStream(InputStream inputStream) {
            try {
                byte[] buffer = new byte[1024];
                while (true) {
                    int readSize = inputStream.read(buffer);
                    if (readSize == -1) {
                        Logger.debug(TAG, "read -1 break");
                        break;
                    } else if (readSize > 0) {
                        Logger.debug(TAG, "read count: " + readSize);
                        output.write(buffer, 0, readSize);
                        output.flush();
                    }
                }
            } catch (IOException e) {
                Logger.error(TAG, "failed to save crash to file: " + e.getMessage());
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        
        @Override
        public final void run() {
            Process process;
            try {
                // -s DEBUG silences every tag except DEBUG, and -v threadtime adds date, time, PID
                // and TID to each line. Without -d, logcat keeps streaming, so copyStream returns
                // only when the process output ends or an I/O error occurs.
                process = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "threadtime", "-s", "DEBUG" });
            } catch (IOException e) {
                Logger.debug(TAG, "failed to exec logcat: " + e.getMessage());
                return;
            }
            copyStream(process.getInputStream());
            // Logged whether copying ended normally or after an error.
            Logger.debug(TAG, "save crash to file");
        }
    }
    
    /**
     * Same copy loop as LogcatDumper.copyStream, but it opens and truncates the crash file itself
     * and closes only that file, not inputStream.
     */
    private static void copyToCrashFile(InputStream inputStream) {
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(crashFilePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            fileOutputStream = new FileOutputStream(file);
            
            byte[] buffer = new byte[1024];
            while (true) {
                int readSize = inputStream.read(buffer);
                if (readSize == -1) {
                    Logger.debug(TAG, "read -1 break");
                    break;
                } else if (readSize > 0) {
                    Logger.debug(TAG, "read count: " + readSize);
                    fileOutputStream.write(buffer, 0, readSize);
                    fileOutputStream.flush();
                }
            }
        } catch (IOException e) {
            Logger.error(TAG, "failed to save crash to file: " + e.getMessage());
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable e) {
        Logger.debug(TAG, "handle exception");
        // A null throwable writes nothing but is still forwarded to the previous handler.
        if (e != null) {
            StringWriter stacktraceWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stacktraceWriter);
            // printStackTrace already prints each cause under a Caused by heading, so the loop
            // below writes every cause again as its own trace: for A caused by B caused by C, the
            // text holds A's trace with B and C, then B's with C, then C's.
            e.printStackTrace(printWriter);
            Throwable cause = e.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            // The trace is saved before the previous handler runs, so it is on disk whatever that
            // handler does.
            writeCrashFile(stacktraceWriter.toString());
        }
        
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }

    /**
     * Builds and writes the same text as uncaughtException but does not forward to the previous
     * handler.
     */
    private void recordException(Throwable e) {
        Logger.debug(TAG, "handle exception");
        if (e != null) {
            StringWriter stacktraceWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stacktraceWriter);
            e.printStackTrace(printWriter);
            Throwable cause = e.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            writeCrashFile(stacktraceWriter.toString());
        }
    }
    
    /**
     * Returns false for null or empty text, or when opening, writing or closing fails; a failed
     * close returns false from finally even after a successful write.
     */
    private static boolean writeCrashFile(String crashLog) {//把crash日志写入文件
        if (TextUtils.isEmpty(crashLog)) {
            Logger.debug(TAG, "crash content is empty!");
            return false;
        }
        
        String path = crashFilePath;
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opened without append, so this log replaces any earlier crash text or logcat dump.
            fileOutputStream = new FileOutputStream(file);
            
            // Written as UTF-8, the charset CrashInfo.parseFile reads with.
            fileOutputStream.write(crashLog.getBytes("utf-8"));
        } catch (IOException e) {
            Logger.error(TAG, "failed to save crash to file: " + e.getMessage());
            return false;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                return false;
            }
        }
        Logger.debug(TAG, "succeed to save crash to file");
        return true;
    }

    /**
     * Returns null when the file is missing or cannot be parsed; the file is deleted only after a
     * successful parse, so an empty or unreadable file stays and is parsed again on the next call.
     */
    public static CrashInfo loadCrashInfo() {//取出缓存的crash日志
        String path = crashFilePath;
        File crashFile = new File(path);
        if (!crashFile.exists()) {
            Logger.debug("CrashInfo", path + " is not exist");
            return null;
        }
        CrashInfo crashInfo = CrashInfo.parseFile(crashFile);
        if (crashInfo != null) {
            File file = new File(crashFilePath);
            if (file.exists()) {
                // The result of delete is not checked, so if deletion fails the same crash is
                // returned again later.
                file.delete();
            }
        }
        return crashInfo;
    }
    
    /**
     * Produces the same trace text as uncaughtException without writing it anywhere.
     */
    private static String stackTraceOf(Throwable e) {
        StringWriter stacktraceWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stacktraceWriter);
        e.printStackTrace(printWriter);
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        return stacktraceWriter.toString();
    }

    private static String getCrashFilePath() {
        return crashFilePath;
    }
}
