package com.tonyodev.fetch2;

// Stand-in for Fetch2's Request: a URL to save at a file path.
public class Request {
    private final String url;
    private final String file;
    private EnqueueAction enqueueAction = EnqueueAction.DO_NOT_ENQUEUE_IF_EXISTING;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    /**
     * Always 0 here; Fetch2's Request lets callers set the group.
     */
    public int getGroupId() {
        return 0;
    }

    public EnqueueAction getEnqueueAction() {
        return enqueueAction;
    }

    public void setEnqueueAction(EnqueueAction enqueueAction) {
        this.enqueueAction = enqueueAction;
    }
}
