package com.belnovio.partnersdk.utilities;

import android.content.Context;

/**
 * Thread which periodically writes the number of network errors to the log.
 */
public class NetworkErrorReportingTask extends Thread {

    /**
     * The time interval, in milliseconds, after which the log entry is written.
     */
    private int timerInterval = 60 * 60 * 1000;

    private Context mContext;

    /**
     * The keep going flag.
     */
    private boolean keepGoing = true;

    /**
     * Instantiates a new network error reporting task.
     *
     * @param context The application context.
     */
    public NetworkErrorReportingTask(Context context)
    {
        mContext = context;
    }

    /**
     * Instantiates a new network error reporting task.
     *
     * @param context The application context.
     * @param reportingFrequency The time interval, in milliseconds, between log writes.
     */
    public NetworkErrorReportingTask(Context context, int reportingFrequency)
    {
        mContext = context;
        timerInterval = reportingFrequency;
    }

    /**
     * Shutdown the thread.  This should be called before starting a new reporting task.
     */
    public void shutdown()
    {
        keepGoing = false;
        // The interrupt wakes the sleep early so the loop can see keepGoing. The error count is
        // still logged and reset once more before the thread ends.
        interrupt();
    }

    /**
     * The method that runs on the new thread. The interval starts after
     * the thread starts.
     */
    @Override
    public void run() {

        while(keepGoing) {
            try {
                // The first entry is written only after a full interval. The default is 60 * 60 *
                // 1000 = 3,600,000 ms, one hour.
                Thread.sleep(timerInterval);
            } catch(InterruptedException ex) {}

            CCUtils.logAndResetNetworkErrorCount(mContext);
        }
    }
}
