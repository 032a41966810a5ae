/*
 * Runs a splash screen that starts AdMob, Unity monetization, Flurry and a rating prompt, then
 * decides what the start button opens. With a network, ShowFullscreenHouseAds downloads a remote
 * house ad's text and two images. If that fails, or the advertised package is installed,
 * openBuiltInAds picks one of three bundled promotions and either checks its store page through
 * CheckPackageOnline or shows a network ad. A successful path stores an AccountAdvertisements
 * intent in myAds; until then the start button opens MainActivity. The start button, ads() and the
 * back-button ad act only once the current time passes the time constant.
 */
package us.quarovo.freephotos.sexychicks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.kila.apprater_dialog.lars.AppRater;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class FirstActivity extends AppCompatActivity
{
    // ids
    public static final String flurryID = "FLURRY_API_KEY";

    Button start;
    private SharedPreferences prefs;

    private InterstitialAd mInterstitialAd;

    public static final String unityID = "UNITY_GAME_ID";
    public static final String admobID = "ca-app-pub-0000000000000000~0000000000";
    public static final String admobAdsID = "ca-app-pub-0000000000000000/0000000001";
    public static final String reward = "ca-app-pub-0000000000000000/0000000002";

    // ads are shown only after this moment (epoch millis)
    public static final long time = 1565254800000L;

    /**
     * The five ads_ arrays are parallel: index i in each describes the same bundled promotion.
     * They must keep equal lengths, because openBuiltInAds draws the index from ads_icons.length.
     */
    public static final int[] ads_icons = {
            R.drawable.qhtt,
            R.drawable.qgr,
            R.drawable.qjhn
    };
    public static final int[] ads_promos = {
            R.drawable.qgrbs,
            R.drawable.qdcs,
            R.drawable.qq
    };
    public static final String[] ads_packages = {
            "us.B3S.Thermometer",
            "us.FunTiming.NumberLocator",
            "us.remote.control.tv.television.toolmakers"
    };
    public static final String[] ads_titles = {
            "Thermometer",
            "Number locator",
            "TV remote"
    };
    public static final String[] ads_description = {
            "Measure temperature in your room using mobile phone!",
            "Enter phone number and locate your friends on the map",
            "Control TV using your phone as remote controller!"
    };
    /**
     * Set by openBuiltInAds and read later by CheckPackageOnline.onPostExecute to fill the intent.
     */
    public int offlineAdSelected = 0;

    /**
     * The intent the start button launches; it stays null until a house ad or a bundled promotion
     * is ready.
     */
    Intent myAds = null;

    /**
     * Captured by ShowFullscreenHouseAds, which casts it to Activity to check isFinishing.
     */
    Context context = this;

    /**
     * Called only from openBuiltInAds, when the chosen bundled package is already installed. It
     * tries the AdMob interstitial first, then a ready Unity "video" placement of type SHOW_AD; if
     * neither is available, nothing is shown.
     */
    private void ads() {
        // show the ad
        if(System.currentTimeMillis() > time)
            if(mInterstitialAd.isLoaded()){
                mInterstitialAd.show();
            }else{
                if (UnityMonetization.isReady("video")) {
                    PlacementContent placementContent = UnityMonetization.getPlacementContent("video");
                    if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                        ShowAdPlacementContent showAdPlacementContent = (ShowAdPlacementContent) placementContent;
                        showAdPlacementContent.show(FirstActivity.this, null);
                    }
                }
            }
    }

    @Override
    public void onBackPressed() {
        // After the cutoff, back shows a ready Unity video and finishes the activity when the
        // video ends, or does a normal back if no video is ready. A ready placement of another
        // type, or any press before the cutoff, does nothing.
        if(System.currentTimeMillis() > time){
            if (UnityMonetization.isReady("video")) {
                PlacementContent placementContent = UnityMonetization.getPlacementContent("video");
                if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                    ShowAdPlacementContent showAdPlacementContent = (ShowAdPlacementContent) placementContent;
                    IShowAdListener showAdListener = new IShowAdListener()
                    {
                        @Override
                        public void onAdFinished(String placementId, UnityAds.FinishState finishState) {
                            finish();
                        }

                        @Override
                        public void onAdStarted(String placementId) {
                        }
                    };

                    showAdPlacementContent.show(FirstActivity.this, showAdListener);
                }
            }else
                super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // launch app rater
        new AppRater.StarBuilder(this, getPackageName())
                .showDefault()
                .minimumNumberOfStars(4)
                .daysToWait(0).timesToLaunch(1).appLaunched();

        MobileAds.initialize(this, admobID);

        // Create an InterstitialAd from Admob
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000003");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // Reloading after each close keeps an interstitial ready for the next ads() call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequestNew = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequestNew);
            }
        });

        // Create an InterstitialAd from Unity
        UnityMonetization.initialize(FirstActivity.this, unityID, null, false);

        // Init flurry
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .build(this, flurryID);
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        setContentView(R.layout.first_activity);

        start = findViewById(R.id.first_ok);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show the ad
                if(System.currentTimeMillis() > time){
                    // The background tasks may still be running, so myAds can be null here;
                    // MainActivity is then opened directly.
                    if(myAds != null)
                        startActivity(myAds);
                    else
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                }
            }
        });

        // Offline, no house ad or bundled promotion is chosen, so myAds stays null.
        if (isNetworkAvailable())
            new ShowFullscreenHouseAds().execute("");
        else
            Toast.makeText(context, "Turn on INTERNET to use all features", Toast.LENGTH_LONG).show();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * A disabled app counts as not installed here, and NameNotFoundException means the package is
     * absent.
     */
    public boolean isPackageInstalled(String pkgName) {
        try {
            return getPackageManager().getApplicationInfo(pkgName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Offers a bundled promotion only if that package's Play Store page answers with HTTP 200. Any
     * exception leaves code at 0, so the promotion is skipped.
     */
    private class CheckPackageOnline extends AsyncTask<String, Void, Integer>
    {
        @Override
        protected Integer doInBackground(String... params) {
            int code = 0;
            HttpURLConnection connection = null;
            try {
                URL url = new URL("https://play.google.com/store/apps/details?id=" + params[0]);
                connection = (HttpURLConnection) url
                        .openConnection();
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();
                code = connection.getResponseCode();
            } catch (Exception cause) {
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
            return code;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Only a 200 builds myAds; a 404, for example, leaves the start button opening
            // MainActivity.
            if (result == HttpURLConnection.HTTP_OK)
            {
                myAds = new Intent(getApplicationContext(), AccountAdvertisements.class);
                myAds.putExtra("package", ads_packages[offlineAdSelected]);
                myAds.putExtra("title", ads_titles[offlineAdSelected]);
                myAds.putExtra("description", ads_description[offlineAdSelected]);
                // Non-zero resource ids make AccountAdvertisements use drawables instead of the
                // downloaded files.
                myAds.putExtra("icon", ads_icons[offlineAdSelected]);
                myAds.putExtra("promo", ads_promos[offlineAdSelected]);
            }
        }
    }

    private void openBuiltInAds() {
            // With three entries this picks 0, 1 or 2.
            offlineAdSelected = new Random().nextInt(ads_icons.length);

            // IF an app is not installed
            if (!isPackageInstalled(ads_packages[offlineAdSelected]))
                new CheckPackageOnline().execute(ads_packages[offlineAdSelected]);
            else
                ads();
    }


    /**
     * Fetches a remote house ad whose text holds '?'-separated fields: package, title,
     * description. doInBackground returns true when onPostExecute should fall back to a bundled
     * promotion.
     */
    public class ShowFullscreenHouseAds extends AsyncTask<String, Void, Boolean>
    {
        String response = null;
        private Bitmap promoBitmap, adIcon;
        private String packageName;

        /**
         * Unlike the outer isPackageInstalled, this one counts a disabled app as installed.
         */
        private boolean isPackageInstalled(String packagename) {
            try {
                context.getPackageManager().getPackageInfo(packagename, 0);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected Boolean doInBackground(String... urls) {

            response = null;
            // Starts as true, so a failed download counts as a failure; it becomes false only once
            // the text has arrived.
            boolean exception = true;

            try {
                URL url = new URL("https://ads-host.example/fullscreenad.html");
                response = downloadUrl(url);
                exception = false;
            }catch (Exception ignored){

            }

            try{
                // parse code
                packageName = response.split("\\?")[0];

                // check is installed
                if(isPackageInstalled(packageName))
                    exception = true;
                else if(!((Activity)context).isFinishing()){
                    if (response != null && !((Activity)context).isFinishing()) {
                        // Either download can return null; createImageFromBitmap then writes no
                        // file, and AccountAdvertisements, finding no file, moves on to
                        // MainActivity.
                        promoBitmap = getBitmapFromURL("https://ads-host.example/fullscreenad.jpg");
                        adIcon = getBitmapFromURL("https://ads-host.example/fullscreenad_icon_rectangle.jpg");
                    } else
                        exception = false;
                }
            }catch(Exception | Error e){
            }

            return exception;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try{
                // Example: the response "com.example.app?Title?Desc" for an app that is not
                // installed gives false, so the else branch puts fields 0, 1 and 2 into the
                // intent.
                if (result || response == null) {
                    if(!((Activity)context).isFinishing()){
                        openBuiltInAds();
                    }
                }else{
                    // and the line is splitted
                    if (!((Activity)context).isFinishing()) {
                        Intent houseAds = new Intent(getApplicationContext(), AccountAdvertisements.class);
                        // Needs at least three '?'-separated fields. With fewer, the split throws
                        // before myAds is assigned, so the start button keeps opening MainActivity.
                        houseAds.putExtra("package", response.split("\\?")[0]);
                        houseAds.putExtra("title", response.split("\\?")[1]);
                        houseAds.putExtra("description", response.split("\\?")[2]);

                        // The files get the names that AccountAdvertisements reads when no
                        // resource ids are passed. myAds is assigned last, so any exception above
                        // leaves it null.
                        createImageFromBitmap(adIcon, "icon");
                        createImageFromBitmap(promoBitmap, "promo");
                        myAds = houseAds;
                    }
                }
            }catch (Exception | Error e){
            }

        }

        /**
         * Returns null on any failure, including a body that BitmapFactory cannot decode.
         */
        public Bitmap getBitmapFromURL(String src) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(src);
                connection = (HttpURLConnection) url
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                return myBitmap;
            } catch (Exception e) {
                return null;
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
        }


        /**
         * readLine drops line breaks, so a multi-line reply is joined into one string before it is
         * split on '?'.
         */
        private String downloadUrl(URL url) throws IOException {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(url.openStream()));

            String response = "", tmp;

            try {
                while ((tmp = reader.readLine()) != null)
                    response += tmp;
            } finally {
                reader.close();
            }


            return response;
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to app-private storage, replacing any earlier file
     * of the same name. It returns the name, or null when the bitmap is null or the write fails.
     */
    public String createImageFromBitmap(Bitmap bitmap, String fileName) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            FileOutputStream fo = openFileOutput(fileName, Context.MODE_PRIVATE);
            fo.write(byteArrayOutputStream.toByteArray());
            fo.close();
        } catch (Exception e) {
            fileName = null;
        }
        return fileName;
    }
}
