/*
 * Service that serializes font operations onto a background HandlerThread and forwards them over
 * IPC to a container service in another package. onStartCommand maps each intent action to a Task
 * with a numeric what code. enqueueTask either holds the task in pendingTasks and asks the handler
 * to bind (what 1), or posts it directly when already bound. Once onServiceConnected sets bound,
 * flushPendingTasks reposts the queue, and each finished operation posts what 2 to unbind. bound,
 * unbound and pendingTasks are shared between the main thread and the handler thread.
 */
package com.obleria.zalvovex.defcontainer;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.lovelyfont.manager.IMediaContainerService;

import java.util.ArrayList;

public class FontsManagerService extends Service {
    /**
     * One queued request, whose used fields depend on what: path for 0 and 7, id with path and
     * dest for 3, id with comm for 4, and comm, path and dest for 5 and 6.
     */
    private static class Task {
        public String comm;
        public String dest;
        public long id;
        public String path;
        public int what;

        public Task(int what, long id, String comm, String path, String dest) {
            this.what = what;
            this.id = id;
            this.comm = comm;
            this.path = path;
            this.dest = dest;
        }
    }

    /**
     * Receives bind results on the application context. Connecting publishes the remote interface
     * and drains the queued tasks.
     */
    class ContainerConnection implements ServiceConnection {
        ContainerConnection() {
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("FontsManagerService", "onServiceConnected");
            FontsManagerService.this.bound = true;
            FontsManagerService.this.containerService = IMediaContainerService.Stub.asInterface(service);
            FontsManagerService.this.flushPendingTasks();
        }

        /**
         * Clearing both flags lets the next what 1 message bind afresh.
         */
        public void onServiceDisconnected(ComponentName name) {
            FontsManagerService.this.bound = false;
            FontsManagerService.this.unbound = false;
            Log.i("FontsManagerService", "onServiceDisconnected");
        }
    }

    class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * Returns false only when bindService itself refuses. True means a connection is pending,
         * not that containerService is ready.
         */
        private boolean bindContainer() {
            boolean result = true;
            Intent intent = new Intent().setComponent(containerComponent);
            // bound is set in onServiceConnected, once containerService exists
            if(!FontsManagerService.this.getApplicationContext().bindService(intent,
                    FontsManagerService.this.connection, Context.BIND_AUTO_CREATE)) {
                result = false;
            }

            return result;
        }

        /**
         * Unbinds only when a bind completed and was not already undone. It then clears the remote
         * reference, so operations still queued log and return until the next connection.
         */
        private void disconnectContainer() {
            Log.i("FontsManagerService", "disconnectService: " + FontsManagerService.this.bound);
            if(FontsManagerService.this.bound && !FontsManagerService.this.unbound) {
                FontsManagerService.this.getApplicationContext().unbindService(
                        FontsManagerService.this.connection);
                FontsManagerService.this.unbound = true;
                FontsManagerService.this.bound = false;
                FontsManagerService.this.containerService = null;
            }

            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        }

        /**
         * Non-zero messages run at background priority. The finally block restores default
         * priority even if an operation throws.
         */
        public void handleMessage(Message msg) {
            try {
                if(msg.what != 0) {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                }

                this.processMessage(msg);
            }
            finally {
                Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            }
        }

        /**
         * Maps each what code to an action: 1 binds or drains the queue, 2 unbinds, and the rest
         * call the container.
         */
        void processMessage(Message msg) {
            Task task;
            switch(msg.what) {
                case 0: {
                    task = (Task)msg.obj;
                    FontsManagerService.this.useFontInternal(task.path);
                    break;
                }
                case 1: {
                    // When already bound, queued tasks are reposted directly, because no new
                    // onServiceConnected will arrive to drain them.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    if(!FontsManagerService.this.bound) {
                        if(!this.bindContainer()) {
                            Log.e("FontsManagerService", "Failed to bind to media container service");
                        }
                    }
                    else {
                        FontsManagerService.this.flushPendingTasks();
                    }

                    break;
                }
                case 2: {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                    this.disconnectContainer();
                    break;
                }
                case 3: {
                    task = (Task)msg.obj;
                    FontsManagerService.this.copyLovelyFile(task.id, task.path, task.dest);
                    break;
                }
                case 4: {
                    task = (Task)msg.obj;
                    FontsManagerService.this.handleCommand(task.id, task.comm);
                    break;
                }
                case 5: {
                    task = (Task)msg.obj;
                    FontsManagerService.this.handleCommandDest(task.id, task.comm, task.dest);
                    // falls through to case 6
                }
                case 6: {
                    task = (Task)msg.obj;
                    FontsManagerService.this.handleCommandSrcDest(task.id, task.comm, task.path, task.dest);
                    break;
                }
                case 7: {
                    task = (Task)msg.obj;
                    FontsManagerService.this.useEmojiFontInternal(task.path);
                }
            }
        }
    }

    /**
     * Fixed component of the container service that bindContainer targets.
     */
    static final ComponentName containerComponent;
    private final ContainerConnection connection;
    private IMediaContainerService containerService;
    private ServiceBinder binder;
    private HandlerThread handlerThread;
    private ServiceHandler handler;
    /**
     * bound is true from onServiceConnected until an unbind or disconnect. unbound records an
     * unbind already done, so disconnectContainer never calls unbindService twice for one bind.
     */
    private boolean bound;
    private boolean unbound;
    /**
     * Tasks created while unbound, held until the connection arrives. They are touched only inside
     * the synchronized enqueueTask and flushPendingTasks.
     */
    private ArrayList<Task> pendingTasks;

    static {
        containerComponent = new ComponentName("com.lovelyfont.defcontainer",
                "com.lovelyfont.manager.DefaultContainerService");
    }

    public FontsManagerService() {
        this.containerService = null;
        this.bound = false;
        this.unbound = false;
        this.connection = new ContainerConnection();
        this.pendingTasks = new ArrayList<>();
    }

    /**
     * Creates the worker thread and handler before any onStartCommand, since enqueueTask posts to
     * handler.
     */
    public void onCreate() {
        synchronized(this) {
            this.handlerThread = new HandlerThread("FontsManagerService", Process.THREAD_PRIORITY_DEFAULT);
            this.handlerThread.start();
            this.handler = new ServiceHandler(this.handlerThread.getLooper());
            this.binder = new ServiceBinder();
            return;
        }
    }

    /**
     * Each recognised action is queued and the method returns at once. Unknown actions and null
     * intents are ignored. COPYFILE_INNER always uses id -1, because font_did is read only for
     * HANDLECOMM_INNER.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        long id = -1;
        if(intent != null) {
            String action = intent.getAction();
            if(action != null) {
                if(action.equals("com.zalvovex.USEFONTS_INNER")) {
                    this.useFont(intent.getStringExtra("font_path"));
                }
                else if(action.equals("com.zalvovex.HANDLECOMM_INNER")) {
                    String command = intent.getStringExtra("font_comm");
                    id = intent.getLongExtra("font_did", id);
                    this.handleFontCommand(id, command);
                }
                else if(action.equals("com.zalvovex.COPYFILE_INNER")) {
                    this.copyFile(id, intent.getStringExtra("file_src"), intent.getStringExtra("file_dest"));
                }
                else if(action.equals("com.zalvovex.USEEMOJI_INNER")) {
                    this.useEmojiFont(intent.getStringExtra("font_path"));
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Hands out the local ServiceBinder after pointing it at this instance.
     */
    public IBinder onBind(Intent intent) {
        this.binder.setService(this);
        return this.binder;
    }

    /**
     * A null source or destination drops the request silently.
     */
    public void copyFile(long id, String srcPath, String destPath) {
        if(srcPath == null) {
            return;
        }

        if(destPath == null) {
            return;
        }

        this.enqueueTask(3, id, null, srcPath, destPath);
    }

    public void useFont(String path) {
        if(path == null) {
            return;
        }

        this.enqueueTask(0, -1, null, path, null);
    }

    public void useEmojiFont(String path) {
        if(path == null) {
            return;
        }

        this.enqueueTask(7, -1, null, path, null);
    }

    /**
     * Unlike the other entry points, this one queues a null command too.
     */
    public void handleFontCommand(long id, String command) {
        this.enqueueTask(4, id, command, null, null);
    }

    /**
     * Reposts queued tasks in arrival order and empties the list under the lock, so each held task
     * is posted once.
     */
    private synchronized void flushPendingTasks() {
        if(this.pendingTasks.isEmpty()) {
            return;
        }

        Object[] tasks = this.pendingTasks.toArray();
        this.pendingTasks.clear();
        int count = tasks.length;
        int index;
        for(index = 0; index < count; ++index) {
            Task task = (Task) tasks[index];
            Message message = this.handler.obtainMessage(task.what);
            message.obj = task;
            this.handler.sendMessage(message);
        }
    }

    /**
     * Each unbound call posts its own what 1 message, so several requests may each lead to a bind
     * attempt or a drain.
     */
    private synchronized void enqueueTask(int what, long id, String comm, String path, String dest) {
        Task task = new Task(what, id, comm, path, dest);
        if(!this.bound) {
            // Queue until the container service is bound
            this.pendingTasks.add(task);
            this.handler.sendEmptyMessage(1);
        }
        else {
            Message message = this.handler.obtainMessage(what);
            message.obj = task;
            this.handler.sendMessage(message);
        }
    }

    /**
     * A null containerService returns before posting what 2, leaving any binding in place.
     * Otherwise non-zero results are only logged and exceptions are swallowed, and what 2 always
     * follows to release the connection.
     */
    private void copyLovelyFile(long id, String srcPath, String destPath) {
        if(this.containerService == null) {
            Log.e("FontsManagerService", "copyLovelyFile service null ");
            return;
        }

        try {
            if(this.containerService.copyZalvoVexFile(id, srcPath, destPath) != 0) {
                Log.e("FontsManagerService", "Failed to copy file");
            }
        }
        catch(Exception e) {
        }

        this.handler.sendEmptyMessage(2);
    }

    /**
     * Same pattern as copyLovelyFile, for the normal font path.
     */
    private void useFontInternal(String path) {
        if(this.containerService == null) {
            Log.e("FontsManagerService", "useFont service null ");
            return;
        }

        try {
            if(this.containerService.useFont(path) != 0) {
                Log.e("FontsManagerService", "Failed to use font  ");
            }
        }
        catch(Exception e) {
        }

        this.handler.sendEmptyMessage(2);
    }

    /**
     * Same pattern, calling the emoji font operation with the given path.
     */
    private void useEmojiFontInternal(String path) {
        if(this.containerService == null) {
            Log.e("FontsManagerService", "useFont service null ");
            return;
        }

        try {
            if(this.containerService.useFontEmoji(path) != 0) {
                Log.e("FontsManagerService", "Failed to use font  ");
            }
        }
        catch(Exception e) {
        }

        this.handler.sendEmptyMessage(2);
    }

    /**
     * Same pattern. The command string and its id go to the container unchanged.
     */
    private void handleCommand(long id, String command) {
        if(this.containerService == null) {
            Log.e("FontsManagerService", "handleFontCommand service null ");
            return;
        }

        try {
            if(this.containerService.handleFontCommand(id, command) != 0) {
                Log.e("FontsManagerService", "Failed to handle font command  ");
            }
        }
        catch(Exception e) {
        }

        this.handler.sendEmptyMessage(2);
    }

    /**
     * Same pattern, passing a destination path along with the command.
     */
    private void handleCommandDest(long id, String command, String destPath) {
        if(this.containerService == null) {
            Log.e("FontsManagerService", "handleFontCommand service null ");
            return;
        }

        try {
            if(this.containerService.handleFontCommandDest(id, command, destPath) != 0) {
                Log.e("FontsManagerService", "Failed to handle font command  ");
            }
        }
        catch(Exception e) {
        }

        this.handler.sendEmptyMessage(2);
    }

    /**
     * Same pattern, passing both source and destination paths along with the command.
     */
    private void handleCommandSrcDest(long id, String command, String srcPath, String destPath) {
        if(this.containerService == null) {
            Log.e("FontsManagerService", "handleFontCommand service null ");
            return;
        }

        try {
            if(this.containerService.handleFontCommandSrcDest(id, command, srcPath, destPath) != 0) {
                Log.e("FontsManagerService", "Failed to handle font command  ");
            }
        }
        catch(Exception e) {
        }

        this.handler.sendEmptyMessage(2);
    }
}
