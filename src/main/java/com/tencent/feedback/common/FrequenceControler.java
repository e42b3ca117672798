/*
 * Limits how often each task key may run within a fixed time window, with every key holding its
 * own limits and counters. addFrequenceStrategy sets or resets a key's limit, and canRun both
 * checks and uses up one run in the current window. Both methods synchronize on the controller, so
 * they can be called from any thread.
 */
package com.tencent.feedback.common;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FrequenceControler {

    Map<Object, FrequenceStrategy> strategyMap = null;

    public FrequenceControler() {
        strategyMap = new HashMap<Object, FrequenceStrategy>();
    }

    /**
     * Re-adding an existing key reuses its entry but zeroes its window and count, so the next
     * canRun always opens a fresh window. A null key is ignored.
     */
    public synchronized void addFrequenceStrategy(Object taskid, int maxTime, long period) {
        if (taskid != null) {
            ELog.debug("addFrequenceStrategy taskid:" + taskid + " will happen maxTime:" + maxTime
                    + " in period:" + period);
            FrequenceStrategy strategy = strategyMap.get(taskid);
            if (strategy == null)
                strategy = new FrequenceStrategy();
            strategy.taskid = taskid;
            strategy.period = period;
            strategy.maxTime = maxTime;
            strategy.periodStartTime = 0;
            strategy.runTimesInPeriod = 0;
            strategyMap.put(taskid, strategy);
        }
    }

    /**
     * Keys that are null or were never added are always allowed and are not counted.
     */
    public synchronized boolean canRun(Object taskid) {
        if (taskid == null)
            return true;

        FrequenceStrategy strategy = strategyMap.get(taskid);
        if (strategy == null)
            return true;

        // This check comes before the window logic, so a key with a limit of zero or less is
        // refused forever.
        if (strategy.maxTime <= 0) {
            ELog.warn("strategy maxTime <= 0 , will not run! taskid " + taskid);
            return false;
        }

        long currentTime = new Date().getTime();
        // With period 60000 and maxTime 3, a new entry's start of 0 makes the first call open a
        // window with count 1. The next two calls raise the count to 3, and a fourth is refused
        // until 60000 ms after that first call.
        if ((strategy.periodStartTime + strategy.period) <= currentTime) {
            // start a new period
            strategy.periodStartTime = currentTime;
            strategy.runTimesInPeriod = 1;
            return true;
        }

        if (strategy.runTimesInPeriod >= strategy.maxTime) {
            ELog.warn("should not run,pls check your code!! taskid:" + taskid + " should control in times:" + strategy.maxTime + " in period:"
                    + strategy.period);
            return false;
        } else {
            strategy.runTimesInPeriod++;
            return true;
        }
    }

    class FrequenceStrategy {
        public Object taskid;

        public long period;

        public int maxTime;

        public long periodStartTime;

        public long runTimesInPeriod;
    }
}
