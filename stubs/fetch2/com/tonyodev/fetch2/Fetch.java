package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Stand-in for Fetch2's Fetch: each instance keeps its own downloads and listeners; all
// instances share one background thread, so downloads run one at a time.
public class Fetch {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "fetch");
        t.setDaemon(true);
        return t;
    });
    private final FetchConfiguration configuration;
    private final List<Download> downloads = new ArrayList<>();
    private final List<FetchListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean closed;

    private interface Event {
        void fire(FetchListener listener);
    }

    private Fetch(FetchConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class Impl {
        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Fetch(configuration);
        }
    }

    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    /** Downloads of this instance that have not started yet are dropped. */
    public void close() {
        // Fetch2 throws on any call after close; here enqueue still takes requests, and each
        // queued run returns without downloading.
        closed = true;
    }

    @SuppressWarnings("unchecked")
    public <T extends List<? extends Download>> Fetch getDownloadsInGroup(int group, Func<T> func) {
        List<Download> result = new ArrayList<>();
        for (Download d : downloads) {
            if (d.getGroup() == group) {
                result.add(d);
            }
        }
        // func runs at once on the caller's thread, as in enqueue; Fetch2 posts such results to
        // the main thread later.
        func.call((T) result);
        return this;
    }

    public Fetch enqueue(List<Request> requests, Func<List<Request>> func) {
        for (Request request : requests) {
            File file = new File(request.getFile());
            if (request.getEnqueueAction() == EnqueueAction.DO_NOT_ENQUEUE_IF_EXISTING && file.exists()) {
                continue;
            }
            Download download = new Download(request);
            downloads.add(download);
            executor.execute(() -> run(download, file));
        }
        func.call(requests);
        return this;
    }

    private void run(Download download, File file) {
        if (closed) {
            return;
        }
        try {
            file.getAbsoluteFile().getParentFile().mkdirs();
            if (configuration.downloader.download(download.getUrl(), file)) {
                // Only onCompleted and onError reach listeners here; Fetch2 also sends added,
                // queued, progress and other events.
                post(l -> l.onCompleted(download));
            } else {
                post(l -> l.onError(download, Error.REQUEST_NOT_SUCCESSFUL, null));
            }
        } catch (Exception e) {
            file.delete();
            post(l -> l.onError(download, Error.UNKNOWN, e));
        }
    }

    private void post(Event event) {
        main.post(() -> {
            for (FetchListener l : listeners) {
                event.fire(l);
            }
        });
    }
}
