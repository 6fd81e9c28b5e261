/*
 * Keeps one Volley request queue and one ImageLoader for the whole process, created on the first
 * getInstance call and reused afterwards. The loader's cache holds fetched bitmaps in memory by
 * URL, so a repeated request for the same image can skip the network.
 */
package network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Volley の RequestQueue と画像キャッシュ付き ImageLoader をアプリで一つ持つ。
 */
public class ImageLoaderHelper {

    private static ImageLoaderHelper instance;

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private ImageLoaderHelper(Context context) {
        // The application context is used so the queue does not keep the short-lived context
        // passed in alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // LruCache without a sizeOf override counts entries, so this keeps at most 40 bitmaps
            // and evicts the least recently used.
            private final LruCache<String, Bitmap> cache = new LruCache<>(40);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * synchronized so two threads cannot each build an instance; the context given on later calls
     * is ignored.
     */
    public static synchronized ImageLoaderHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderHelper(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * 読込中と失敗時の画像を表示する ImageListener。呼出し元の情報はログ用で表示には使わない。
     */
    public static ImageLoader.ImageListener createImageListener(Context context, ImageView view, int loadingResId,
            int errorResId, long startMillis, String callerTag, String url) {
        return ImageLoader.getImageListener(view, loadingResId, errorResId);
    }
}
