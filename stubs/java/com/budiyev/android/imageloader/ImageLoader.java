// Stand-in for com.budiyev.android.imageloader: downloads an image in the background, keeps it in
// the storage cache folder and in memory, and shows it in the ImageView.
package com.budiyev.android.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {
    private final File storage;
    private final Map<String, Bitmap> memory;
    private final Handler main = new Handler(Looper.getMainLooper());

    private ImageLoader(File storage, Map<String, Bitmap> memory) {
        this.storage = storage;
        this.memory = memory;
    }

    /**
     * This stub ignores the context, whereas the library's builder keeps it for its own use.
     */
    public static Builder builder(Context context) {
        return new Builder();
    }

    public Request from(String url) {
        return new Request(url);
    }

    /** The cached copy of url, downloaded first when there is none; null on failure. */
    private Bitmap fetch(String url) {
        try {
            File file = new File(storage, Integer.toHexString(url.hashCode()));
            if (!file.exists()) {
                File part = new File(storage, file.getName() + ".part");
                InputStream in = new URL(url).openStream();
                FileOutputStream out = new FileOutputStream(part);
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
                part.renameTo(file);
            }
            return BitmapFactory.decodeFile(file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public class Request {
        private final String url;

        Request(String url) {
            this.url = url;
        }

        public void load(final ImageView view) {
            view.setTag(url);
            Bitmap cached = memory == null ? null : memory.get(url);
            if (cached != null) {
                view.setImageBitmap(cached);
                return;
            }
            view.setImageDrawable(null);
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = fetch(url);
                    if (bitmap == null) {
                        return;
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (memory != null) {
                                memory.put(url, bitmap);
                            }
                            // A recycled row may show another image by now.
                            if (url.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        }
    }

    public static class Builder {
        private File storage;
        private Map<String, Bitmap> memory;

        public Builder storageCache(File storage) {
            this.storage = storage;
            return this;
        }

        public Builder memoryCache() {
            memory = new HashMap<>();
            return this;
        }

        public ImageLoader build() {
            return new ImageLoader(storage, memory);
        }
    }
}
