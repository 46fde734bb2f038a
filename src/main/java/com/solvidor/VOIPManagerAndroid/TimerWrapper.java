/*
 * Bridges native timer heaps to Android alarms. Each heap id gets one broadcast PendingIntent and
 * one TimerJob thread, with at most 64 threads. schedule arms an ELAPSED_REALTIME_WAKEUP alarm.
 * When the alarm fires, onReceive takes a wake lock and treatAlarm wakes the matching thread,
 * which calls the native TimerFire for that heap and then releases the lock. schedule, destroyHeap
 * and stopTimerThreads return -1 until create has set the shared singleton, whose jobs array and
 * intent map all calls share. destroy unregisters the receiver and stops every thread.
 */
package com.solvidor.VOIPManagerAndroid;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TimerWrapper extends BroadcastReceiver {

    private static final int MAX_THREAD_COUNT = 64;

    public static boolean timerExist = false;

    // This thread is exception safe. ie, it would log an error and continue if an exception is raised
    private class TimerJob extends Thread {
	/**
	 * Identifies the native heap; it is passed to TimerFire and matched by findJob and
	 * destroyHeapTimer.
	 */
	private final long heapId;
	/**
	 * wakeUp clears this under lock, so a wake that arrives before the thread reaches wait is not
	 * lost: the thread skips the wait and fires.
	 */
	private boolean waiting = true;
	/**
	 * Monitor for waiting; destroyHeapTimer and stopAllJobs notify on it so a thread blocked in
	 * wait sees the stop request.
	 */
	private final Object lock = new Object();
	/**
	 * Written by requestStop without taking lock, and read before a wait and after it returns.
	 */
	private boolean running = true;

	TimerJob(long heapId) {
	    super("TimerJob " + Long.toString(heapId));
	    this.heapId = heapId;
	}

	long getHeapId() {
	    return heapId;
	}

	void requestStop() {
	    running = false;
	}

	void wakeUp() {
	    synchronized (lock) {
		waiting = false;
		lock.notifyAll();
	    }
	}

	@Override
	public void run() {
	    while (true) {
		synchronized (lock) {
		    try {
			if (waiting && running) {
			    lock.wait();
			}
			// Takes a hold owned by the job, then drops the hold that onReceive took under the
			// TimerWrapper owner, so the device stays awake while TimerFire runs.
			wakeLock.acquire(this);
			wakeLock.release(TimerWrapper.this);
			waiting = true;
		    } catch (InterruptedException e) {
			TorsaRixLogger.LogError("Interrupted while waiting for timer: ", e);
		    }
		}
		// After a stop request the loop exits here and skips TimerFire.
		if (!running) {
		    break;
		}
		try {
		    TorsaRixLogger.LogDebug(String.format(Locale.getDefault(), "Check FIRED PJSIP timers for heap %d%n", heapId));
		    TimerFire(heapId);
		} catch (Exception e) {
		    TorsaRixLogger.LogError("Native error ", e);
		} finally {
		    // Releases the job's hold even when TimerFire throws.
		    wakeLock.release(this);
		}
		TorsaRixLogger.LogDebug(String.format(Locale.getDefault(), "Poll DONE heap = %d%n", heapId));
	    }
	    wakeLock.release(this);
	}
    }

    private static TimerWrapper instance;

    private Context context;
    private AlarmManager alarmManager;

    private boolean registered = false;

    /**
     * Fixed slots in which null means free; startTimerJob takes the first null slot, so a 65th
     * distinct heap gets no thread.
     */
    private final TimerJob[] jobs = new TimerJob[MAX_THREAD_COUNT];
    private SipWakeLock wakeLock;
    /**
     * Static monitor that guards creating and destroying the singleton; the instance methods use
     * the instance monitor instead.
     */
    private static final Object lock = new Object();

    Map<Long, PendingIntent> heapToIntentMap = new HashMap<Long, PendingIntent>();

    public static native void TimerFire(long heapId);

    private TimerWrapper(Context context) {
	initialize(context);
	for (int i = 0; i < MAX_THREAD_COUNT; i++) {
	    jobs[i] = null;
	}
    }

    /**
     * Called only from scheduleAlarm, under the instance monitor.
     */
    private boolean startTimerJob(long heapId) {
	for (int i = 0; i < MAX_THREAD_COUNT; i++) {
	    if (jobs[i] == null) {
		final TimerJob job = new TimerJob(heapId);
		jobs[i] = job;
		job.start();
		return true;
	    }
	}
	return false;
    }

    /**
     * Cancels the pending alarm but leaves the heap's thread running; it always returns 1.
     */
    private synchronized int cancelAlarm(long heapId) {
	AlarmManager alarmManager = this.alarmManager;
	alarmManager.cancel(getPendingIntent(heapId));
	return 1;
    }

    public static int cancel(long timerId) {
	TorsaRixLogger.LogDebug("Canceling timer for heap=" + timerId);
	return instance.cancelAlarm(timerId);
    }

    public static void create(Context context) {
	// A second create with a different Context tears down and rebinds the existing instance; with
	// the same Context it only re-registers the receiver if needed.
	synchronized (lock) {
	    if (instance == null) {
		instance = new TimerWrapper(context);
	    } else {
		instance.initialize(context);
	    }
	    if (instance != null) {
		timerExist = true;
	    }
	}
    }

    private synchronized int destroyHeapTimer(long heapId) {
	AlarmManager alarmManager = this.alarmManager;
	PendingIntent pi = getPendingIntent(heapId);
	alarmManager.cancel(pi);
	for (int i = 0; i < MAX_THREAD_COUNT; i++) {
	    final TimerJob job = jobs[i];
	    if (job != null && job.getHeapId() == heapId) {
		job.requestStop();
		synchronized (job.lock) {
		    job.lock.notifyAll();
		}
		try {
		    // 10 * 100 = 1000 ms at most; the slot is cleared even if the thread has not finished
		    // by then.
		    job.join(10 * 100);
		} catch (InterruptedException e) {
		    TorsaRixLogger.LogError("Interrupted while joining timer thread: ", e);
		}
		jobs[i] = null;
	    }
	}
	return 1;
    }

    public static void destroy() {
	synchronized (lock) {
	    if (instance != null) {
		instance.teardown();
		timerExist = false;
	    }
	}
    }

    public static int destroyHeap(long heapId) {
	TorsaRixLogger.LogDebug("Destroying timer for heap=" + heapId);
	if (instance == null) {
	    TorsaRixLogger.LogError("Timer NOT initialized");
	    return -1;
	} else {
	    return instance.destroyHeapTimer(heapId);
	}
    }

    private synchronized int scheduleAlarm(long heapId, int timeout) {
	final AlarmManager alarmManager = this.alarmManager;
	final PendingIntent pi = getPendingIntent(heapId);
	// Cancelling first means a new schedule replaces any alarm still pending for the heap.
	alarmManager.cancel(pi);
	final TimerJob job = findJob(heapId);
	if (job == null) {
	    // When all 64 slots are full, this returns 0 and no alarm is set.
	    if (!startTimerJob(heapId)) {
		TorsaRixLogger.LogError(String.format(Locale.getDefault(), "doSchedule Error: couldn't create TimerJob for heap %d%n", heapId));
		return 0;
	    }
	}
	// Milliseconds, since elapsedRealtime is in milliseconds; values under 10, including 0 or
	// negative, become 10. For example, timeout 3 fires 10 ms from now and 250 fires 250 ms from
	// now.
	final long trigger = timeout < 10 ? 10 : timeout;
	final long triggerAtTime = SystemClock.elapsedRealtime() + trigger;
	alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);
	return 1;
    }

    public static int schedule(long heapId, int timeout) {
	TorsaRixLogger.LogScopeEnter("heap", Long.toString(heapId), "time", Integer.toString(timeout));
	if (instance == null) {
	    TorsaRixLogger.LogError("Timer NOT initialized");
	    TorsaRixLogger.LogScopeExit();
	    return -1;
	} else {
	    TorsaRixLogger.LogScopeExit();
	    return instance.scheduleAlarm(heapId, timeout);
	}
    }

    private synchronized int stopAllThreads() {
	stopAllJobs();
	return 1;
    }

    private PendingIntent getPendingIntent(long heapId) {
	TorsaRixLogger.LogDebug("getPendingIntent for heap = " + heapId + " heapToIntentMap size = " + heapToIntentMap.size());
	if (heapToIntentMap.containsKey(heapId) == true) {
	    return heapToIntentMap.get(heapId);
	} else {
	    final Intent intent = new Intent("com.solvidor.VOIPManagerAndroid");
	    intent.setPackage(context.getPackageName());
	    final Uri uri = Uri.parse("timer://" + Long.toString(heapId));
	    intent.setData(uri);
	    // onReceive reads the heap id back from this extra.
	    intent.putExtra("entry", heapId);
	    PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	    heapToIntentMap.put(heapId, pi);
	    return pi;
	}
    }

    private synchronized TimerJob findJob(long heapId) {
	for (int i = 0; i < MAX_THREAD_COUNT; i++) {
	    final TimerJob job = jobs[i];
	    if (job != null) {
		if (job.getHeapId() == heapId) {
		    return job;
		}
	    }
	}
	return null;
    }

    private synchronized void teardown() {
	TorsaRixLogger.LogScopeEnter();
	// The flag prevents a second unregister; an IllegalArgumentException from the system is logged
	// and teardown continues.
	if (registered) {
	    registered = false;
	    try {
		context.unregisterReceiver(this);
	    } catch (IllegalArgumentException e) {
		TorsaRixLogger.LogError("Impossible to destroy timer wrapper", e);
	    }
	}
	if (wakeLock != null) {
	    wakeLock.reset();
	}
	stopAllJobs();
	TorsaRixLogger.LogScopeExit();
    }

    private synchronized void initialize(Context context) {
	// Compares references; on the first call context is null, so teardown runs, but stopAllJobs
	// returns early because alarmManager is still null.
	if (this.context != context) {
	    teardown();

	    this.context = context;
	    alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    wakeLock = new SipWakeLock((PowerManager) context.getSystemService(Context.POWER_SERVICE));
	}
	if (!registered) {
	    // The filter requires both the action and the timer scheme, which matches the intents that
	    // getPendingIntent builds.
	    IntentFilter filter = new IntentFilter("com.solvidor.VOIPManagerAndroid");
	    filter.addDataScheme("timer");
	    this.context.registerReceiver(this, filter);
	    registered = true;
	}
    }

    private synchronized void stopAllJobs() {
	TorsaRixLogger.LogScopeEnter();
	// Returns early before initialize has set alarmManager, so teardown can run on a fresh
	// instance.
	if (alarmManager == null) {
	    TorsaRixLogger.LogScopeExit();
	    return;
	}
	for (int i = 0; i < MAX_THREAD_COUNT; i++) {
	    final TimerJob job = jobs[i];
	    if (job != null) {
		alarmManager.cancel(getPendingIntent(job.getHeapId()));
		job.requestStop();
		synchronized (job.lock) {
		    job.lock.notifyAll();
		}
		try {
		    // Surely we don't want to hang indefinitely on join
		    job.join(10 * 100);
		} catch (InterruptedException e) {
		    TorsaRixLogger.LogError("Interrupted while joining timer thread: ", e);
		}
		jobs[i] = null;
	    }
	}
	TorsaRixLogger.LogScopeExit();
    }

    public static int stopTimerThreads() {
	TorsaRixLogger.LogDebug("Stopping all timer worker threads");
	if (instance == null) {
	    TorsaRixLogger.LogError("Timer NOT initialized");
	    return -1;
	} else {
	    return instance.stopAllThreads();
	}
    }

    @Override
    public void onReceive(Context context, Intent intent) {
	final String action = intent.getAction();
	if ("com.solvidor.VOIPManagerAndroid".equalsIgnoreCase(action)) {
	    // The wake lock is taken before the singleton check; treatAlarm or the woken thread
	    // releases it.
	    wakeLock.acquire(this);
	    TorsaRixLogger.LogDebug("FIRE Received... PKG: " + intent.getPackage());
	    final TimerWrapper inst = instance;
	    if (inst == null) {
		TorsaRixLogger.LogWarn("Not found singleton");
		return;
	    }
	    // A missing extra gives -1.
	    final long heapId = intent.getLongExtra("entry", -1);
	    TorsaRixLogger.LogDebug("Treat " + heapId);
	    inst.treatAlarm(heapId);
	}
    }

    /**
     * When no thread exists for the heap, for example after destroyHeap, this releases the
     * receiver's hold itself; otherwise the woken thread releases it in run.
     */
    public void treatAlarm(long heapId) {
	TimerJob job = findJob(heapId);
	if (job == null) {
	    TorsaRixLogger.LogWarn(String.format(Locale.getDefault(), "treatAlarm Error: couldn't find TimerJob for heap %d%n", heapId));
	    wakeLock.release(this);
	} else {
	    job.wakeUp();
	}
    }
}
