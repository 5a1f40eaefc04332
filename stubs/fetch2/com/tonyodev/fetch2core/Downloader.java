package com.tonyodev.fetch2core;

import java.io.File;
import java.io.IOException;

// Stand-in for Fetch2's Downloader: fetches a URL into a file; false means the server refused.
public interface Downloader {
    enum FileDownloaderType { SEQUENTIAL, PARALLEL }

    boolean download(String url, File file) throws IOException;
}
