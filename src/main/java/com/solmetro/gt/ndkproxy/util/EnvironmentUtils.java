/*
 * Small static checks of the runtime: whether the app's own process is in the foreground, whether
 * the hardware name matches an emulator, and a short fixed sleep.
 */
package com.solmetro.gt.ndkproxy.util;

import android.app.ActivityManager;
import android.os.Build;

import com.solmetro.gd.appcontext.AppContextHolder;

import java.util.Iterator;
import java.util.List;

public final class EnvironmentUtils
{
    public static boolean isRunningInForeground()
    {
        List processes = ((ActivityManager)AppContextHolder.getInstance().getContext().getSystemService("activity")).getRunningAppProcesses();
        // A null or empty process list counts as not being in the foreground.
        if ((processes == null) || (processes.size() <= 0)) {
            return false;
        }
        Iterator iterator = processes.iterator();
        while (iterator.hasNext())
        {
            ActivityManager.RunningAppProcessInfo processInfo = (ActivityManager.RunningAppProcessInfo)iterator.next();
            // Only the process whose name equals the package name, with FOREGROUND importance,
            // counts; other processes of the app are ignored.
            if ((processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) && (processInfo.processName.equals(AppContextHolder.getInstance().getContext().getPackageName()))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmulator()
    {
        return ("goldfish".equals(Build.HARDWARE)) || ("ranchu".equals(Build.HARDWARE));
    }


    public static void pauseBriefly()
    {
        try
        {
            // Sleeps 100 ms; an interrupt ends the sleep early, its stack trace is printed and the
            // method returns normally.
            Thread.sleep(100);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
}
