/*
 * Runs each task on a shared pool without a queue: the SynchronousQueue hands it to an idle thread
 * or a new one, and idle threads end after 60 seconds.
 */
package com.valvivio.gsdk.new_;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadRunner {

    static ExecutorService executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());

    public static void execute(Runnable runnable){
        executor.execute(runnable);
    }
}
