/*
 * Gathers shared helpers for the app's screens. These cover building a Retrofit client whose base
 * URL comes from Firebase Remote Config, toasts, a loading dialog, connectivity checks, and
 * listing and number-sorting image files in external storage. It also loads and fills AdMob native
 * ads, renders a view to a bitmap and reads the app-marketing list. The constructor and several
 * static helpers read liveGlobal.mFirebaseRemoteConfig, so it must be set before they run. The
 * loading dialog lives in one field, so showLoading and hideLoading must be called on the same
 * instance.
 */
package com.callavex.natural.waterfallphoto.frame.code;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.callavex.natural.waterfallphoto.frame.R;
import com.callavex.natural.waterfallphoto.frame.code.models.AppImageModel;
import com.callavex.natural.waterfallphoto.frame.code.models.WebApi;
import com.callavex.natural.waterfallphoto.frame.code.textcolor.liveGlobal;
import com.callavex.natural.waterfallphoto.frame.config.Configration;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Util {

    /**
     * Holds only the latest dialog built by setProgressDialogUI; a second showLoading overwrites
     * this reference, and hideLoading then dismisses only the newer dialog.
     */
    private AlertDialog dialog;

    /**
     * Proxy generated by Retrofit in the constructor; its base URL is fixed once the Util is
     * built.
     */
    public WebApi http;
    public Context context;

    public Util(Context c) {
        context = c;
        // SITE_URL is read once here, so a remote-config change takes effect only for Util
        // instances created afterwards.
        createApiConnection(getConfigValue(Configration.SITE_URL));
    }

    private void createApiConnection(String baseUrl) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Connect and read each wait up to one minute before failing a call.
        httpClient.connectTimeout(1, TimeUnit.MINUTES);
        httpClient.readTimeout(1, TimeUnit.MINUTES);
        // Lenient Gson tolerates loosely formed JSON in responses, such as unquoted names.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        // An empty or null remote value falls back to DEFAULT_URL; Retrofit rejects a base URL
        // that does not end in '/', so both values must end in '/'.
        if (isEmpty(baseUrl)) {
            baseUrl = Configration.DEFAULT_URL;
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        http = retrofit.create(WebApi.class);
    }

    void toast(String msg) {
        // Concatenating with "" turns a null message into the text "null" instead of throwing.
        Toast.makeText(context, "" + msg, Toast.LENGTH_LONG).show();
    }

    boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // On Android Q and later, a network counts only if its capabilities include cellular,
            // Wi-Fi or ethernet transport; any other transport alone returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Network network = connectivity.getActiveNetwork();
                NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(network);
                // Null capabilities, as when there is no active network, fall through to the final
                // false.
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return true;
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return true;
                    return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                }
            } else {
                try {
                    // Older versions rely on NetworkInfo.isConnected; any exception thrown here is
                    // treated as offline.
                    NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        return true;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }


    /**
     * Lists the .png files directly inside fullPath, without subfolders, in the order listFiles
     * returns them. The result is an empty list when the folder has no matching files. It is null
     * when the path cannot be listed, because requireNonNull throws and the catch returns null, so
     * callers must handle both cases.
     */
    ArrayList<String> getImageFromFolder(String fullPath) {
        ArrayList<String> images = new ArrayList<>();
        File file = new File(fullPath);
        try {
            File[] listFile = file.listFiles(new FileExtensionFilterPNG());
            Objects.requireNonNull(listFile);
            if (listFile.length > 0) {
                File[] listFile_ = file.listFiles(new FileExtensionFilterPNG());
                if (listFile_ != null) {
                    for (File f : listFile_) {
                        String filepath = f.getPath();
                        images.add(filepath);
                    }
                }
            }
            return images;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same listing as the PNG version but for JPG files, sorted ascending by the number after the
     * first '_' in each file name.
     */
    ArrayList<String> getImageFromFolderJPG(String fullPath) {
        ArrayList<String> images = new ArrayList<>();
        File file = new File(fullPath);
        try {
            File[] listFile = file.listFiles(new FileExtensionFilterJPG());
            Objects.requireNonNull(listFile);
            if (listFile.length > 0) {
                File[] listFile_ = file.listFiles(new FileExtensionFilterJPG());
                if (listFile_ != null) {
                    Arrays.sort(listFile_, new Comparator<File>() {

                        @Override
                        public int compare(final File object1, final File object2) {
                            return extractNumber(object1.getName()) - extractNumber(object2.getName());
                        }

                        private int extractNumber(final String name) {
                            int number = 0;
                            try {
                                // Example: "frame_12.jpg" gives indexOf('_') = 5 and
                                // lastIndexOf('.') = 8, so "12" is parsed. "photo.jpg" has no '_',
                                // so the substring starts at 0, "photo" fails to parse, and the
                                // file sorts as 0. A name without '.' also ends up as 0.
                                number = Integer.parseInt(name.substring(name.indexOf('_') + 1, name.lastIndexOf('.')));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return number;
                        }
                    });
                }
                if (listFile_ != null) {
                    for (File f : listFile_) {
                        String filepath = f.getPath();
                        images.add(filepath);
                    }
                }
            }
            return images;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Treats null and empty the same, so callers need one check.
     */
    static boolean isListNullOrEmpty(Collection<?> collection) {
        return (collection == null || collection.isEmpty());
    }

    private static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    private void fileCreate() {

        // mkdir creates only the last directory level, so the parent must already exist.
        File folder = new File(String.valueOf(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)));
        if (!folder.exists()) {
            folder.mkdir();
        }
    }

    /**
     * Returns the app's external Pictures path with a trailing '/', after making sure the folder
     * exists, so callers can append a file name directly.
     */
    public String getApkFolder() {
        fileCreate();
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/";
    }

    private void CreateAppFolder() {

        // A subfolder named after the app's app_name string, inside the external Pictures folder.
        File folder = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + context.getString(R.string.app_name));
        if (!folder.exists()) {
            folder.mkdir();
        }
    }

    /**
     * Returns the app-named subfolder path ending in '/', creating it first; a renamed app_name
     * string points to a different folder.
     */
    String getAppFolder() {
        CreateAppFolder();
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + context.getString(R.string.app_name) + "/";
    }

    //Custom loading dialog
    private void setProgressDialogUI(String msg, Context context) {

        // Builds the loading UI in code as a centered horizontal row: an indeterminate spinner,
        // then the message text.
        LinearLayout linearLayout1 = new LinearLayout(context);
        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
        // Padding values here are raw pixels, not dp.
        linearLayout1.setPadding(0, 30, 0, 30);
        linearLayout1.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParam.gravity = Gravity.CENTER;
        linearLayout1.setLayoutParams(llParam);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setPadding(0, 0, 30, 0);
        progressBar.setLayoutParams(llParam);

        LinearLayout.LayoutParams llParam1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParam1.gravity = Gravity.CENTER;

        TextView tvText = new TextView(context);
        tvText.setText(msg);
        tvText.setTextColor(Color.BLACK);
        tvText.setTextSize(16);
        tvText.setLayoutParams(llParam1);

        linearLayout1.addView(progressBar);
        linearLayout1.addView(tvText);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back can cancel the dialog, but touching outside it cannot, because of
        // setCanceledOnTouchOutside(false) below.
        builder.setCancelable(true);
        builder.setView(linearLayout1);

        dialog = builder.create();
        // If show throws, the dialog is dismissed and the width adjustment below still runs on its
        // window.
        try {
            //if an error occurs with dialog it will catch the error
            dialog.setCanceledOnTouchOutside(false);  //will keep the dialog on the screen until the task has completed
            dialog.show();   //will allow the progress dialog to show on the screen until the task has completed
        } catch (Exception e) {
            //catch the exception and close the window.
            dialog.dismiss();
        }
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());

            // Width is set after show to two-thirds of the screen: for a 1080 px wide screen, 1080
            // / 1.5 = 720 px; height wraps the content.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels / 1.5);
            int height = WindowManager.LayoutParams.WRAP_CONTENT;

            layoutParams.width = width;
            layoutParams.height = height;
            dialog.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Both branches build the same dialog; a null context shows nothing, and any failure is
     * swallowed, so callers never get an exception.
     */
    void showLoading(String msg) {

        try {
            if (context instanceof Activity) {
                setProgressDialogUI(msg, (Activity) context);
            } else if (context != null) {
                setProgressDialogUI(msg, context);
            }
        } catch (Exception ignored) {
        }
    }

    void hideLoading() {
        // Safe to call when nothing is showing, since it checks both null and isShowing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /*
     *
     *
     * Array List
     *
     * */

    ArrayList<String> GetArrayListInSortingOrder(ArrayList<String> copyArrayforsort) {
        // Copies the list to an array, sorts it ascending by the number after the first '_', and
        // returns a new list; a null input yields an empty list because ArrayListToArray returns
        // null for it.
        String[] sortedArray = ArrayListToArray(copyArrayforsort);

        if (sortedArray != null) {
            Arrays.sort(sortedArray, new Comparator<String>() {

                @Override
                public int compare(final String object1, final String object2) {
                    // The whole string is parsed, so for paths the first '_' anywhere, even in a
                    // folder name, marks where the number starts; for example, "a/img_3.jpg"
                    // parses "3", while "my_dir/img_3.jpg" fails to parse and counts as 0.
                    return extractNumber(object1) - extractNumber(object2);
                }

                private int extractNumber(final String name) {
                    int number = 0;
                    try {
                        number = Integer.parseInt(name.substring(name.indexOf('_') + 1, name.lastIndexOf('.')));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return number;
                }
            });
        }

        ArrayList<String> sortedArrayList;

        if (sortedArray != null) {
            sortedArrayList = new ArrayList<>(Arrays.asList(sortedArray));
        } else {
            sortedArrayList = new ArrayList<>();
        }

        return sortedArrayList;
    }

    /**
     * Returns null when listdata is null, since size() throws there and the exception is caught.
     */
    private String[] ArrayListToArray(ArrayList<String> listdata) {

        String[] array = null;
        try {
            array = new String[listdata.size()];
            array = listdata.toArray(array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    /*
     *
     * Firebase Event Logging
     *
     * */

    public void logFirebaseEvent(String moduleName) {

        // Logs one "Module" event whose ModuleName parameter is the given name;
        // liveGlobal.mFirebaseAnalytics must already be set.
        Bundle bundle = new Bundle();
        bundle.putString("ModuleName", moduleName);
        liveGlobal.mFirebaseAnalytics.logEvent("Module", bundle);
    }


    /**
     * Requests a native ad and, once it loads, shows it in v's frameAd container. adtype "start"
     * (any case) uses the start-screen layout; "folder" and every other value use ad_unified. The
     * try covers only building and starting the request; the load callback runs later, outside it.
     */
    public void refreshNativeAd(Activity context, View v, String adtype) {
        try {
            AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.ad_unit_id));
            builder.forNativeAd(unifiedNativeAd -> {

                FrameLayout frameLayout = v.findViewById(R.id.frameAd);

                NativeAdView adView;
                if (adtype.equalsIgnoreCase("start")) {
                    adView = (NativeAdView) context.getLayoutInflater().inflate(R.layout.ad_unified_start_screen, null);
                } else if (adtype.equalsIgnoreCase("folder")) {

                    adView = (NativeAdView) context.getLayoutInflater().inflate(R.layout.ad_unified, null);
                } else {

                    adView = (NativeAdView) context.getLayoutInflater().inflate(R.layout.ad_unified, null);
                }

                populateNativeAdView(unifiedNativeAd, adView);

                // Clearing first means a refresh replaces the previous ad instead of stacking a
                // second one.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            });

            // Video ads start with sound on.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(false)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader = builder.build();
            adLoader.loadAd(getAdRequest());

        } catch (Exception ignored) {
        }
    }

    /**
     * Registers each child view with its ad asset role, then fills the headline, call-to-action
     * and icon. A missing call-to-action becomes INVISIBLE and keeps its space, while a missing
     * icon becomes GONE and collapses.
     */
    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        try {
            adView.setMediaView(adView.findViewById(R.id.ad_media));
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));

            // The headline is guaranteed to be in every NativeAd.
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            // Done last, after the asset views are registered and filled, to bind the ad to this
            // view.
            adView.setNativeAd(nativeAd);
        } catch (Exception ignored) {
        }
    }

    /*
     *
     *
     * Sort ArrayList in reverse order
     *
     * */

    ArrayList<String> getArrayListInSortingOrderReverse(ArrayList<String> copyArrayforsort) {

        // Descending counterpart of GetArrayListInSortingOrder, but a null or empty input returns
        // null here, not an empty list.
        String[] sortedArray = ArrayListToArray(copyArrayforsort);
        ArrayList<String> arrayList = null;

        if (sortedArray != null && sortedArray.length > 0) {
            try {
                Arrays.sort(sortedArray, new Comparator<String>() {

                    @Override
                    public int compare(final String object1, final String object2) {
                        // Arguments are swapped to sort in descending order: "a_2.jpg" and
                        // "a_10.jpg" sort with 10 first.
                        return extractNumber(object2) - extractNumber(object1);
                    }

                    private int extractNumber(final String name) {
                        int number = 0;
                        try {
                            number = Integer.parseInt(name.substring(name.indexOf('_') + 1, name.lastIndexOf('.')));
                        } catch (Exception ignored) {
                        }
                        return number;
                    }
                });
            } catch (ConcurrentModificationException ignored) {
            }
            arrayList = new ArrayList<>(Arrays.asList(sortedArray));
        }
        return arrayList;
    }

    /**
     * Builds a new default request on each call, with no extra targeting.
     */
    public static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Ad width in dp is the screen width in pixels divided by density, for example 1080 / 2.75
     * gives 392; if the lookup throws, 350 is used.
     */
    static AdSize getAdSize(Context context) {
        // Determine the screen width (less decorations) to use for the ad width.
        int adWidth = 350;
        try {
            adWidth = (int) (context.getResources().getDisplayMetrics().widthPixels
                    / context.getResources().getDisplayMetrics().density);
        } catch (Exception ignored) {
        }

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    static String getConfigValue(String key) {
        // Reads the activated remote-config value for key; liveGlobal.mFirebaseRemoteConfig must
        // already be initialised.
        return liveGlobal.mFirebaseRemoteConfig.getString(key);
    }

    /**
     * Draws the view at its current laid-out size; a zero width or height makes createBitmap
     * throw, and that case, like running out of memory, returns null.
     */
    static Bitmap getBitmapFromView(View view) {
        try {
            //Define a bitmap with the same size as the view
            Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            //Bind a canvas to it
            Canvas canvas = new Canvas(returnedBitmap);
            //Draw the view on the canvas
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            // The view is laid out again at its own current bounds just before drawing, so its
            // position and size do not change.
            view.draw(canvas);
            //return the bitmap
            return returnedBitmap;
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    static public ArrayList<AppImageModel> getAppMarketingList() {
        ArrayList<AppImageModel> list = new ArrayList<>();
        // The config value must be a JSON array of AppImageModel objects; an empty value keeps the
        // empty list, while malformed JSON throws to the caller because nothing here catches it.
        String jsonData = getConfigValue(Configration.APP_MARKETING);
        if (!isEmpty(jsonData)) {
            Gson gson = new GsonBuilder().create();
            list = gson.fromJson(jsonData, new TypeToken<List<AppImageModel>>() {
            }.getType());
        }
        return list;
    }

    static public boolean getMarketingStatus() {
        // True only when the value equals "on" in any letter case, such as "ON"; any other value
        // gives false.
        return getConfigValue(Configration.APP_MARKETING_STATUS).equalsIgnoreCase("on");
    }

    /**
     * Matches only names ending in ".jpg" or ".JPG"; mixed case like ".Jpg" and ".jpeg" are
     * excluded.
     */
    static class FileExtensionFilterJPG implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return (name.endsWith(".jpg") || name.endsWith(".JPG"));
        }
    }


    /**
     * Matches only names ending in ".png" or ".PNG"; mixed case like ".Png" is excluded.
     */
    static class FileExtensionFilterPNG implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return (name.endsWith(".png") || name.endsWith(".PNG"));
        }
    }
}
