/*
 * Acts as the process-wide uncaught-exception handler, reached through a lazily created,
 * synchronized singleton and installed by init. For any uncaught exception it logs the thread
 * name, the thread id and the full stack trace. It then writes the trace as UTF-8 to a file in the
 * MQ log directory, named after the current time and ending in ".java_". I/O failures are only
 * printed, and the process then kills itself whether or not the file was written.
 */
package com.garririx.sdk;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

class MQCrash implements Thread.UncaughtExceptionHandler {
    private static MQCrash instance;

    public static synchronized MQCrash getInstance() {
        if (instance == null) {
            instance = new MQCrash();
        }

        return instance;
    }

    public void init() {
        // Replaces whatever default handler was installed before, and that earlier handler is
        // never called.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.d("MQLib", "--------------------");
        Log.d("MQLib", "name: " + thread.getName());
        Log.d("MQLib", "id: " + thread.getId());
        Log.d("MQLib", "exception: " + ex);
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        pw.close();
        String stacktrace = sw.toString();
        Log.d("MQLib", "exception: " + stacktrace);
        Log.d("MQLib", "--------------------");

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyMMdd_HHmmss");
            String filename = MQUtils.getMQLogPath() + "/" + sdf.format(new Date()) + ".java_";
            File file = new File(filename);
            // The name has one-second resolution, so an older file with the same name is deleted
            // before this one is written.
            if (file.exists() && file.isFile()) {
                file.delete();
            }

            FileOutputStream fout = new FileOutputStream(file);
            fout.write(stacktrace.getBytes("UTF-8"));
            fout.flush();
            fout.close();

            // Runs only if the file was written, because any I/O exception above skips it.
            IBase.getInstance().getMQUtils().crashMemoryInfo();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Ends this process straight after logging, with no attempt to recover.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
