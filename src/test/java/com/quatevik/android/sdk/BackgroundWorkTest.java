/*
 * Checks that ThreadPoolManager and LocationExecutor run submitted tasks, name the location
 * threads, and still accept tasks after stop or shutdown.
 */
package com.quatevik.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {

    /**
     * Each run records its thread's name and counts the latch down; the set is concurrent because
     * pool threads add to it.
     */
    private static Runnable countDown(final CountDownLatch latch, final Set<String> threads) {
        return new Runnable() {
            @Override
            public void run() {
                threads.add(Thread.currentThread().getName());
                latch.countDown();
            }
        };
    }

    @Test
    public void threadPoolManagerRunsTasksBeforeAndAfterStop() throws Exception {
        Set<String> threads = new ConcurrentSkipListSet<String>();
        CountDownLatch first = new CountDownLatch(1);
        ThreadPoolManager.getInstance().addTask(countDown(first, threads));
        // The ten-second await turns a task that never runs into a failure rather than a hang.
        assertTrue(first.await(10, TimeUnit.SECONDS));

        // A task added after stop still runs, so stop doesn't end the manager for good.
        ThreadPoolManager.getInstance().stop();
        CountDownLatch second = new CountDownLatch(1);
        ThreadPoolManager.getInstance().addTask(countDown(second, threads));
        assertTrue(second.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void locationExecutorNamesItsThreadsAndRestarts() throws Exception {
        Set<String> threads = new ConcurrentSkipListSet<String>();
        CountDownLatch latch = new CountDownLatch(2);
        LocationExecutor.getInstance().execute(countDown(latch, threads));
        LocationExecutor.getInstance().execute(countDown(latch, threads));
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        // The two tasks ran on two threads, named location-pool-0 and location-pool-1.
        assertEquals(new HashSet<String>(Arrays.asList("location-pool-0", "location-pool-1")), threads);

        // After shutdown the executor still takes a new task and runs it.
        LocationExecutor.getInstance().shutdown();
        CountDownLatch again = new CountDownLatch(1);
        LocationExecutor.getInstance().execute(countDown(again, threads));
        assertTrue(again.await(10, TimeUnit.SECONDS));
    }
}
