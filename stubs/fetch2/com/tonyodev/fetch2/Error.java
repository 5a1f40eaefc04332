package com.tonyodev.fetch2;

// Stand-in for Fetch2's Error: why a download failed.
public enum Error {
    UNKNOWN, REQUEST_NOT_SUCCESSFUL
}
