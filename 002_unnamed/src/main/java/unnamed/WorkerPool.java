/*
 * Runs a fixed set of worker threads that serve network requests from a shared priority queue.
 * getInstance builds the single pool on the first call and starts the workers. submit wraps each
 * request with its listener and priority and queues it; when every worker holds a request, it may
 * cancel the weakest running one. dequeue hands out the highest priority first. pending is both
 * the queue and the lock for searches over running tasks, and shutdown drops the instance so a
 * later getInstance builds a new pool.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class WorkerPool {

    /**
     * The dispatcher, worker count and thread priority apply only when the pool is created; a
     * server URL longer than three characters after trimming replaces NetworkRequest.serverUrl on
     * every call.
     */
    public static synchronized WorkerPool getInstance(Checkable dispatcher, String url, int workers, int threadPriority) {
        if (instance == null) {
            instance = new WorkerPool(workers, threadPriority);
            instance.handler = dispatcher;
        }
        String u = url != null ? url.trim() : null;
        if (u != null && u.length() > 3)
            NetworkRequest.serverUrl = u;
        return instance;
    }

    private WorkerPool(int workers, int threadPriority) {
        NetworkWorker worker;
        this.workers = new NetworkWorker[workers];
        for (int i = 0; i < workers; i++) {
            worker = new NetworkWorker(this, i);
            // A non-positive priority leaves the thread at its inherited priority.
            if (threadPriority > 0) {
                worker.setPriority(threadPriority);
            }
            this.workers[i] = worker;
            worker.start();
        }
    }

    /**
     * Flags each worker to stop and cancels its running request with cancel(false), then empties
     * the queue under its lock.
     */
    public static synchronized void shutdown() {
        if (instance != null) {
            WorkerPool net = instance;
            NetworkWorker worker;
            for (int i = 0; i < net.workers.length; i++) {
                (worker = net.workers[i]).stopRequested = true;
                if (worker.currentTask != null) {
                    worker.currentTask.cancel(false);
                }
            }

            synchronized (net.pending) {
                net.releaseAvionics();
                // notifyAll wakes every thread waiting on the queue, not just one.
                net.pending.notifyAll();
            }
            // Clearing instance lets the next getInstance create a new pool.
            instance = null;
        }
    }

    private void releaseAvionics() {
        synchronized (pending) {
            pending.removeAllElements();
        }
    }

    public final void submit(Request request, ResponseListener listener, int priority) {
        if (request == null || listener == null) {
            throw new IllegalArgumentException("Request and ResponseListener must not be null");
        }
        NetworkRequest nr = new NetworkRequest(request, listener, priority);
        synchronized (pending) {
            enqueue(nr);
            // All workers busy: cancel the running request with the lowest priority below the new one
            if (takenCount == workers.length) {
                NetworkRequest req, pre = null;
                int i1 = 0;
                while (true) {
                    if (i1 >= workers.length) {
                        if (pre != null) {
                            pre.cancel(true);
                        }
                        break;
                    }
                    // An idle worker, or one whose request is already cancelled or errored, means
                    // nothing is cancelled.
                    if ((req = workers[i1].currentTask) == null
                        || req.cancelled || req.errored) {
                        pre = null;
                        break;
                    }
                    // Among running requests with lower priority than the new one, the lowest is
                    // kept, the first on ties; e.g. running priorities 5, 2 and 3 with a new 4
                    // cancel the one at 2, while a new 1 cancels none.
                    if (nr.queuePriority > req.queuePriority) {
                        if (pre == null || pre.queuePriority > req.queuePriority) {
                            pre = req;
                        }
                    }
                    i1++;
                }
            }
        }
    }

    /**
     * Matches the request by identity, checking running tasks before the queue, and sets attempts
     * to 10 on the first match only.
     */
    public final void abortRequest(Request request, int attempts) {
        if (request == null) {
            return;
        }
        NetworkRequest task;
        boolean found = false;
        synchronized (pending) {
            for (int i = 0; i < workers.length; i++) {
                if ((task = workers[i].currentTask) != null && task.request == request) {
                    task.setAttempts(10);
                    found = true;
                    break;
                }
            }
            if (!found && pending.size() > 0) {
                Enumeration iter = pending.elements();
                while (iter.hasMoreElements()) {
                    task = (NetworkRequest) iter.nextElement();
                    if (task.request == request) {
                        task.setAttempts(10);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Cancels the first match with cancel(false), checking running tasks before queued ones.
     */
    public final void cancelRequest(Request request) {
        if (request == null) {
            return;
        }
        NetworkRequest task;
        boolean found = false;
        synchronized (pending) {
            for (int i = 0; i < workers.length; i++) {
                if ((task = workers[i].currentTask) != null && task.request == request) {
                    task.cancel(false);
                    found = true;
                    break;
                }
            }
            if (!found && pending.size() > 0) {
                Enumeration iter = pending.elements();
                while (iter.hasMoreElements()) {
                    task = (NetworkRequest) iter.nextElement();
                    if (task.request == request) {
                        task.cancel(false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Requests already running are not affected.
     */
    public final void clearQueue() {
        synchronized (pending) {
            pending.removeAllElements();
        }
    }

    final void enqueue(NetworkRequest nr) {
        synchronized (pending) {
            pending.addElement(nr);
            // notify wakes one thread waiting on pending for the new entry.
            pending.notify();
        }
    }

    // Takes the pending request with the highest priority value
    final NetworkRequest dequeue() {
        synchronized (pending) {
            // The strict comparison lets the earliest of equal priorities win; an empty queue
            // returns null without counting.
            int best = Integer.MIN_VALUE;
            NetworkRequest nr, r1 = null;
            int idx = pending.size();
            int prev = -1;
            for (int i = 0; i < idx; i++) {
                if ((nr = (NetworkRequest) pending.elementAt(i)).queuePriority > best) {
                    best = nr.queuePriority;
                    prev = i;
                }
            }
            if (prev > -1) {
                r1 = (NetworkRequest) pending.elementAt(prev);
                pending.removeElementAt(prev);
                // takenCount counts requests handed out, and submit compares it with the worker
                // count to decide whether all workers are busy.
                takenCount++;
            }
            return r1;
        }
    }

    public String fillMarker = "FF";
    public static String prefix = "";
    public static String host;
    public static String path;
    public static boolean verbose = false;
    public static int activeCount = 0;
    /** bytes received from the server since start, for the usage audit */
    public static int trafficCount = 0;
    public int retryLimit = 2;
    /**
     * Fifteen minutes in milliseconds.
     */
    public int timeoutMillis = 15 * 60 * 1000;
    /**
     * Holds NetworkRequest entries waiting for a worker; its monitor also guards the takenCount
     * update here and the searches over running tasks.
     */
    Vector pending = new Vector();
    static WorkerPool instance;
    private NetworkWorker[] workers;
    Checkable handler;
    int takenCount = 0;
    public static int currentId = -1;
}
