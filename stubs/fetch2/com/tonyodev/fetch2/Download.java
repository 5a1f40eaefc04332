package com.tonyodev.fetch2;

// Stand-in for Fetch2's Download: an enqueued request and when it was enqueued.
public class Download {
    private final Request request;
    private final long created = System.currentTimeMillis();

    Download(Request request) {
        this.request = request;
    }

    public String getUrl() {
        return request.getUrl();
    }

    public String getFile() {
        return request.getFile();
    }

    public int getGroup() {
        return request.getGroupId();
    }

    public long getCreated() {
        return created;
    }
}
