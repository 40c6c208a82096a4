/*
 * Turns log calls into lines for logcat, for an hourly log file, or for both. logError passes
 * level 5 to logInternal, which returns at once unless enabled is set. Otherwise it prefixes the
 * message with the uid, pid, tid, the Java thread id and the caller's class, method, file and
 * line. The finished text goes to the logcat method for its level when logToLogcat is set, and to
 * a LogWriteTask on a single-thread executor when writeToFile is set. Every flag starts false, so
 * calls made before setLogMode or setEnabled turns logging on are dropped.
 */
package com.ellaza.android.guid;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class LogUtils {

    /**
     * 是否记录日志
     */
    private static boolean enabled = false;
    /**
     * 是否写入文件
     */
    private static boolean writeToFile = false;
    private static boolean logToLogcat = false;
    /**
     * 日志保存目录
     */
    private static String logDirName = "/guid/log";
    /**
     * Built once, when the class loads, from the external storage path; it is public and can be
     * reassigned, and a LogWriteTask reads it only when it has to open a new writer.
     */
    public static String logDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + logDirName;
    /**
     * 前一条日志时间差
     */
    private static long lastTimeOffset = 0;
    /**
     * Read only through isExtra, which clears it, so one setting switches just the next written
     * record to the XOR-encoded form.
     */
    private static boolean extraFlag = false; //extra模式标记，读取后重置为false
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat dateHourFormat = new SimpleDateFormat("yyyyMMddHH");
    /**
     * 等待写入日志的任务
     */
    private static BlockingQueue<Runnable> logQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * 日志执行线程，写完日志后在主动关闭流前始终保持连接
     */
    private static ExecutorService logExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, logQueue);

    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

    /**
     * One queued log record; the static writer is shared by all tasks but touched only on the
     * executor's single thread, so records reach the file in submission order.
     */
    private static final class LogWriteTask implements Runnable {
        private int level;
        private String tag;
        private String message;
        private Throwable throwable;
        // 如果队列里没有等待写入的日志，自动关闭文件流
        private static PrintWriter writer = null;

        private LogWriteTask(int level, String tag, String message, Throwable throwable) {
            this.level = level;
            this.tag = tag;
            this.message = message;
            this.throwable = throwable;
        }

        @Override
        public final void run() {
            boolean exception = false;
            try {
                // The writer is opened lazily and kept across tasks, so the hour at opening fixes
                // the file name: a burst that starts at 10:59 and runs past 11:00 stays in the
                // hour-10 file until the queue drains.
                if (writer == null) {
                    File logDirFile = new File(logDir);
                    if (!logDirFile.exists()) {
                        logDirFile.mkdirs();
                    }
                    // 统一以小时为单位生成日志文件
                    StringBuilder sb = new StringBuilder();
                    sb.append(logDirFile.getAbsolutePath()).append(File.separator);
                    sb.append("guid_").append(dateHourFormat.format(System.currentTimeMillis()));
                    sb.append(".log");
                    File logFile = new File(sb.toString());
                    if (!logFile.exists()) {
                        logFile.createNewFile();
                    }
                    writer = new PrintWriter(new FileOutputStream(logFile, true));
                }
                // Plain records are written field by field as |LEVEL|MM-dd
                // HH:mm:ss.SSS|offset|tag|message, with the stack trace on the following lines
                // when one is given.
                if (!isExtra()) { // 输出参考
                    // 级别|时间|耗时|Tag|输出内容[\n-if]:Throwable
                    writer.print("|");
                    writer.print(getLevelName(level));
                    writer.print("|");
                    writer.print(timeFormat.format(new Date()));
                    writer.print("|");
                    // elapsedRealtime minus uptimeMillis is the time spent in deep sleep since
                    // boot; the record shows its change since the last plain record, e.g. 5200 now
                    // with 5000 stored prints 200, and the first record prints the whole amount.
                    writer.print(SystemClock.elapsedRealtime() - SystemClock.uptimeMillis() - lastTimeOffset);
                    lastTimeOffset = SystemClock.elapsedRealtime() - SystemClock.uptimeMillis();

                    writer.print("|");
                    writer.print(tag);
                    writer.print("|");
                    writer.print(message);
                    if (throwable != null) {
                        writer.println();
                        throwable.printStackTrace(writer);
                    }
                } else { // 异或加密后输出
                    StringBuilder sb = new StringBuilder();
                    sb.append("|").append(getLevelName(level));
                    sb.append("|").append(timeFormat.format(new Date()));
                    // This branch prints the same difference but does not store a new
                    // lastTimeOffset.
                    sb.append("|").append(SystemClock.elapsedRealtime() - SystemClock.uptimeMillis() - lastTimeOffset);
                    sb.append("|").append(tag);
                    sb.append("|").append(message).append("\n");
                    if (throwable != null) {
                        sb.append(Log.getStackTraceString(throwable)).append("\n");
                    }
                    // The whole record, stack trace included, is XORed with a fixed key and turned
                    // into text through ISO-8859-1, so each byte becomes one character.
                    String encryptStr = new String(DataUtils.xorEncryptBytes(sb.toString().getBytes(), "61"), "ISO-8859-1");
                    writer.print(encryptStr);
                }
                writer.println();
                writer.flush();
            } catch (Exception e) {
                exception = true;
            }
            // logQueue holds only tasks still waiting, not the running one, so the file closes
            // after the last queued record or after any failure; the next task then reopens it for
            // the current hour.
            if (logQueue.size() <= 0 || exception) {
                if (writer != null) {
                    writer.close();
                    writer = null;
                }
            }
        }

    }

    /**
     * 是否记录了日志，或拒绝全局日志时，所有的详细调试日志都将不打印
     *
     * @return True表示允许记录日志
     */
    public static boolean getEnabled() {
        return enabled;
    }

    /**
     * 901 turns on logcat and file output, 902 logcat only and 903 file only; any other value
     * turns all logging off.
     */
    public static void setLogMode(int mode) {
        switch (mode) {
            case 901:
                enabled = true;
                writeToFile = true;
                logToLogcat = true;
                break;
            case 902:
                enabled = true;
                writeToFile = false;
                logToLogcat = true;
                break;
            case 903:
                enabled = true;
                writeToFile = true;
                logToLogcat = false;
                break;
            default:
                enabled = false;
                writeToFile = false;
                logToLogcat = false;
                break;


        }
    }

    /**
     * Sets enabled and writeToFile but leaves logToLogcat as it was, so after setLogMode(902) a
     * call with true also starts file output.
     */
    public static void setEnabled(boolean enabled) {
        try {
            LogUtils.enabled = enabled;
            LogUtils.writeToFile = enabled;
        } catch (Exception e) {

        }
    }

    private static void logInternal(int level, String tag, String message, Throwable throwable, boolean isToAll) {
        if (!enabled) {
            return;
        }
        StringBuilder logBuilder;
        Thread currentThread = Thread.currentThread();
        StackTraceElement[] stackTraceElements = currentThread.getStackTrace();
        logBuilder = new StringBuilder();
        logBuilder.append(Process.myUid()).append(" - ");
        logBuilder.append(Process.myPid()).append(" - ");
        logBuilder.append(Process.myTid()).append("|");
        logBuilder.append(String.valueOf(currentThread.getId())).append("|");
        LogPrefix prefix = LogPrefix.FIRST;
        // 调用方所在的堆栈位置
        StackTraceElement trace = stackTraceElements[4];
        String className = trace.getClassName();
        int lineNumber = trace.getLineNumber();
        String methodName = trace.getMethodName();
        String fileName = trace.getFileName();
        StringBuilder logLocation = new StringBuilder();
        if (prefix.getShowAt()) {
            logLocation.append("\tat ");
        }
        // Both LogPrefix values set showAt and shortClassName, so class pkg.sub.Worker is shown as
        // a tab, then at Worker.run(Worker.java:42).
        if (prefix.getShortClassName()) {
            String[] classNames = className.split("\\.");
            logLocation.append(classNames[classNames.length - 1]);
        } else {
            logLocation.append(className);
        }
        logLocation.append(".").append(methodName).append("(");
        logLocation.append(fileName).append(":").append(lineNumber);
        logLocation.append(")");
        logBuilder.append(logLocation).append("|");

        logBuilder.append(message);


        String allLog = logBuilder.toString();
        if (logToLogcat) {
            // Levels 1 to 5 map to verbose, debug, info, warn and error; any other level writes
            // nothing to logcat but still reaches the file, labelled DEFAULT.
            switch (level) {
                case 1:
                    if (throwable != null) {
                        Log.v(tag, allLog, throwable);
                    } else {
                        Log.v(tag, allLog);
                    }
                    break;
                case 2:
                    if (throwable != null) {
                        Log.d(tag, allLog, throwable);
                    } else {
                        Log.d(tag, allLog);
                    }
                    break;
                case 3:
                    if (throwable != null) {
                        Log.i(tag, allLog, throwable);
                    } else {
                        Log.i(tag, allLog);
                    }
                    break;
                case 4:
                    if (throwable != null) {
                        Log.w(tag, allLog, throwable);
                    } else {
                        Log.w(tag, allLog);
                    }
                    break;
                case 5:
                    if (throwable != null) {
                        Log.e(tag, allLog, throwable);
                    } else {
                        Log.e(tag, allLog);
                    }
                    break;
            }
        }
        if (writeToFile) {
            // The executor has one thread and an unbounded queue, so submit does not block the
            // caller and records are written one at a time, in order.
            logExecutor.submit(new LogWriteTask(level, tag, allLog, throwable));
        }
    }

    public static void logError(String tag, String msg) {
        logInternal(5, tag, msg, null, false);
    }

    public static void logError(String tag, String msg, Throwable tr) {
        logInternal(5, tag, msg, tr, false);
    }

    private static boolean isExtra() {
        if (extraFlag) {
            extraFlag = false; //不允许连续交替使用
            return true;
        }
        return false;
    }


    private static String getLevelName(int level) {
        switch (level) {
            case 1:
                return "VERBOSE";
            case 2:
                return "DEBUG";
            case 3:
                return "INFO";
            case 4:
                return "WARN";
            case 5:
                return "ERROR";
            default:
                return "DEFAULT";
        }
    }

    /**
     * 日志打印加载指定段落前的前缀
     */
    public enum LogPrefix {
        FIRST(true, true),
        SUBSEQUENT(true, true);
        private boolean showAt = true;
        private boolean shortClassName = true;

        LogPrefix(boolean showAt, boolean shortClassName) {
            this.showAt = showAt;
            this.shortClassName = shortClassName;
        }

        public final boolean getShowAt() {
            return showAt;
        }


        public final boolean getShortClassName() {
            return shortClassName;
        }

    }
}
