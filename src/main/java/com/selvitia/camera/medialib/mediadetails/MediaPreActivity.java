/*
 * onCreate takes the photo list from the connected camera, or keeps an empty one when there is no
 * camera or no list, and gives it to a ViewPager whose adapter makes one ImageView per page. Each
 * page starts with a placeholder and calls loadPhoto, which reads the file on a new thread,
 * downsamples it in decode and posts the bitmap back to the main thread. The title follows the
 * selected page through syncTitle. loadPhoto is static, and MediaListFragment also uses it for its
 * row thumbnails.
 */
package com.selvitia.camera.medialib.mediadetails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selvitia.camera.R;
import com.selvitia.camera.core.SJCamManager;
import com.selvitia.camera.model.MediaModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the camera's photos, as the media list handed them to the camera (setPhotoData), from the
 * one at EXTRA_INDEX on; each is loaded from the camera over HTTP. The title is the photo's name.
 */
public class MediaPreActivity extends AppCompatActivity {

    public static final String EXTRA_INDEX = "EXTRA_INDEX";

    /**
     * Starts empty so the adapter and syncTitle still work when the camera has no photo list.
     */
    private List<MediaModel> mPhotos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_pre);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (SJCamManager.hasCamera() && SJCamManager.getCamera().getPhotoData() != null) {
            mPhotos = SJCamManager.getCamera().getPhotoData();
        }
        // ViewPager clamps an index past the end, but syncTitle ignores it, so in that case the
        // pager shows its last page while the title stays unset until the page changes.
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        ViewPager pager = findViewById(R.id.vp_media_pre);
        pager.setAdapter(new PhotoPagerAdapter());
        pager.setCurrentItem(index);
        // Called directly because the listener is added only after setCurrentItem and does not
        // hear the first page.
        syncTitle(index);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                syncTitle(position);
            }
        });
    }

    private void syncTitle(int position) {
        if (position >= 0 && position < mPhotos.size()) {
            setTitle(mPhotos.get(position).getName());
        }
    }

    /**
     * Loads the picture at url over HTTP off the main thread, decoded at a scale that still covers
     * maxSize, into imageView; what it shows stays where url is empty or the bytes are not a
     * picture. The view is tagged with url, so a recycled view shows only its newest url's picture.
     */
    public static void loadPhoto(final ImageView imageView, final String url, final int maxSize) {
        // The tag is set before the empty check, so a load still running for this view's previous
        // url finds a different tag and is dropped.
        imageView.setTag(url);
        if (url == null || url.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A failed read gives null bytes, decode then returns null, and nothing is posted.
                final Bitmap bitmap = decode(readBytes(url), maxSize);
                if (bitmap == null) {
                    return;
                }
                // An ImageView may be touched only on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }

    private static byte[] readBytes(String url) {
        HttpURLConnection connection = null;
        try {
            // An error status of 400 or above makes getInputStream throw, so the catch block
            // returns null.
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            // The whole file is held in memory because decode reads the bytes twice.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Camera photos are far larger than the screen or a list row, so they are decoded at a
     * power-of-two scale that still covers it.
     */
    private static Bitmap decode(byte[] data, int maxSize) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        // The scale doubles while half of it would still keep the long side at or above maxSize.
        // For a 4000x3000 photo with maxSize 1080 it stops at 2, since 4000/2 is 2000 but 4000/4
        // is 1000, and the photo decodes at 2000x1500. Bytes that are not a picture leave outWidth
        // at -1, so the loop is skipped and the second pass returns null.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(R.drawable.medialib_ic_photo);
            container.addView(imageView);
            // The longer screen side is used, so a photo still covers the screen after rotation.
            int maxSize = Math.max(getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels);
            loadPhoto(imageView, mPhotos.get(position).getPath(), maxSize);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
