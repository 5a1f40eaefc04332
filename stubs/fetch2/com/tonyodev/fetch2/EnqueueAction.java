package com.tonyodev.fetch2;

// Stand-in for Fetch2's EnqueueAction: what to do when the target file already exists.
public enum EnqueueAction {
    REPLACE_EXISTING, DO_NOT_ENQUEUE_IF_EXISTING
}
