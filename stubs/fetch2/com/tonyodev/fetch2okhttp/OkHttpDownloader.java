package com.tonyodev.fetch2okhttp;

import com.tonyodev.fetch2core.Downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// Stand-in for Fetch2's OkHttpDownloader: a plain OkHttp GET written over the file.
public class OkHttpDownloader implements Downloader {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The type is ignored here; Fetch2's OkHttpDownloader keeps it to choose sequential or
     * parallel downloading.
     */
    public OkHttpDownloader(Downloader.FileDownloaderType type) {
    }

    @Override
    public boolean download(String url, File file) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            return true;
        }
    }
}
