/*
 * Collects the app's shared constants and helpers: interstitial ads configured from the saved
 * settings, ad sizing, store links and Picasso image loading. It also holds redirectURL, which the
 * web views use to decide for each link whether to open the video screen, save an image and offer
 * it through the system chooser, hand the link to another app, or load it themselves. download is
 * the blocking fetch behind setAs and GD, so it has to run off the main thread.
 */
package com.velmevex.mastercode23;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.velmevex.mastercode23.model.GDObject;
import com.velmevex.mastercode23.ui.VideoActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class GLOBAL {
    // Settings server: the stub server of stubs/ on this machine
    public static final String SERVER_URL = "http://localhost:8023/settings.json";
    // Video-info endpoint, asked with the video id appended
    public static String VIDEO_INFO_URL = "https://www.youtube.com/get_video_info?video_id=";
    public static final String REVIEW_PAGE = "file:///android_asset/review.html";
    public static final String PRIVACY_PAGE = "file:///android_asset/privacy.html";
    public static final String PUBLISHER = "Velmevex";
    public static final boolean USE_RECOMMENDED_APP = true;
    public static final boolean USE_NATIVE_IN_CONTENT = true;
    public static final int ITEMS_PER_AD = 3;
    public static final int NATIVE_HEIGHT = 150;

    /**
     * The unit id comes from the last saved settings, or is empty when none were saved. Loading
     * starts here, so the returned ad may not be ready yet; WebApp checks isLoaded before showing
     * it.
     */
    public static InterstitialAd getInterstitialAd(Context context) {
        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(new GDObject(context).getAds("admob_interstitial"));
        ad.loadAd(getRequest(true));
        return ad;
    }

    public static AdRequest getRequest(boolean interstitial) {
        return new AdRequest.Builder().build();
    }

    /**
     * AdSize takes dp, so the container's pixel width is divided by density: 1080 px at density
     * 3.0 gives a 360 x 150 dp ad. A container that has not been laid out yet has width 0.
     */
    public static AdSize getAdSize(Context context, ViewGroup container) {
        float density = context.getResources().getDisplayMetrics().density;
        return new AdSize((int) (container.getWidth() / density), NATIVE_HEIGHT);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void pubStore(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + PUBLISHER)));
    }

    public static void rateApp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public static void loadImage(String url, ImageView view) {
        loadImage(url, view, false);
    }

    public static void loadImage(String url, ImageView view, boolean cover) {
        RequestCreator request = Picasso.with(view.getContext()).load(url);
        if (cover) request.fit().centerCrop();
        request.into(view);
    }

    /**
     * The web views' link handling: true when the link was handled here, false when the web view loads it.
     */
    public static boolean redirectURL(Activity activity, String url) {
        if (url.matches("https?://(www\\.|m\\.)?(youtube\\.com|youtu\\.be)/.*")) {
            activity.startActivity(new Intent(activity, VideoActivity.class).putExtra("url", url));
        } else if (url.matches("(?i).*\\.(png|jpe?g|gif|webp)")) {
            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // Only the permission is asked here, yet the link still counts as handled.
                // PagesTest shows that once request code 1 is granted, the chooser follows.
                ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
            } else {
                setAs(activity, url);
            }
        } else if (!url.startsWith("http")) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Saves the image to the device's pictures and opens the system "Set as" chooser with it.
     */
    public static void setAs(final Activity activity, final String url) {
        new AsyncTask<Void, Void, Uri>() {
            @Override
            protected Uri doInBackground(Void... params) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, Uri.parse(url).getLastPathSegment());
                try {
                    byte[] image = download(url);
                    // insert creates an empty media entry and returns its content URI; the
                    // downloaded bytes are written into it afterwards.
                    Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    OutputStream out = activity.getContentResolver().openOutputStream(uri);
                    out.write(image);
                    out.close();
                    return uri;
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Uri uri) {
                if (uri == null) return;
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA).setDataAndType(uri, "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(intent, "Set as"));
            }
        }.execute();
    }

    public static byte[] download(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read blocks for at least one byte or returns -1 at the end, so the loop copies 8 KB
        // chunks until the stream is exhausted and holds the whole body in memory.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
