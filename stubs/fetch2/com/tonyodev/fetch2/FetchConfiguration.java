package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

// Stand-in for Fetch2's FetchConfiguration. Downloads always run one at a time, so the
// concurrency limit and namespace are accepted but not used.
public class FetchConfiguration {
    final Downloader downloader;

    private FetchConfiguration(Downloader downloader) {
        this.downloader = downloader;
    }

    public static class Builder {
        private Downloader downloader = new OkHttpDownloader(Downloader.FileDownloaderType.SEQUENTIAL);

        public Builder(Context context) {
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            return this;
        }

        public Builder setHttpDownloader(Downloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder setNamespace(String namespace) {
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(downloader);
        }
    }
}
