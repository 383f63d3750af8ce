/*
 * Shows two app offers fetched from a remote endpoint as tappable, pulsing tiles that open each
 * app's store listing. onCreate sets up the ad SDK and the image loader, then starts
 * TopLinkDataFetch only when a network is connected. Its background step calls getTopLinkData to
 * fill offer_link_arrary_data with every listed app except this one, and then draws two distinct
 * entries into offer_link_final_arrary_data. It posts message 1 to offersHandler, which runs
 * showOffers on the main thread. The two lists are the state shared between the background task
 * and the handler.
 */
package magic.flash.black.file.manager.birds.application.custom.systembackup;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.utils.VideoExitItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import magic.flash.black.file.manager.birds.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferActivity extends AppCompatActivity {


    Context context;



    /**
     * Interstitial ad bound to this activity; it is loaded in onCreate and told about back presses
     * in onBackPressed.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    String commonnewlink ="http://www.offers-host.example/MagicalFlashBlackBirds/MagicFlashBlackOffer/magicflashbirdsoffer.php";
    /**
     * Every offer parsed from the response except this app's own package; it is filled on the
     * background thread by getTopLinkData.
     */
    ArrayList<VideoExitItem.VideoExitAllData> offer_link_arrary_data = new ArrayList<>();
    /**
     * Holds either nothing or exactly two offers; doInBackground replaces it only when at least
     * two offers were parsed, and offersHandler reads it.
     */
    ArrayList<VideoExitItem.VideoExitAllData> offer_link_final_arrary_data = new ArrayList<>();
    /**
     * Indexes already drawn in the current pick, used to keep the two offers distinct.
     */
    ArrayList<Integer> randomnumber;
    TextView gift_name,gift_name1;
    /**
     * Scratch values overwritten for each JSON entry in getTopLinkData.
     */
    String appName,pkgName,appIcon, offersJson, appPackageName;

    DisplayImageOptions display_image_options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppActionBar("Offer Apps");
        setContentView(R.layout.giftactivity);
        context=this;
        // The SDK is initialised before loadAd so the ad request has an application ID.
        StartAppSDK.init(this, getString(R.string.ApplicationID), true);
        startAppAd.loadAd();
        // The loader must be initialised before showOffers calls displayImage.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        // The same placeholder drawable covers loading, empty URI and failure. RGB_565 stores 2
        // bytes per pixel instead of the 4 of ARGB_8888.
        display_image_options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.exit_sample_loading)
                .showImageForEmptyUri(R.drawable.exit_sample_loading)
                .showImageOnFail(R.drawable.exit_sample_loading)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        // With no connection nothing is fetched and the offer tiles keep their layout defaults.
        if (isOnline()) {
            new TopLinkDataFetch().execute();

        }
    }


    /**
     * Assumes the theme supplies a support action bar; getSupportActionBar would otherwise return
     * null.
     */
    private void setAppActionBar(String title) {
        // Set the action bar back button to look like an up button
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(title);
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.accent_color)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen rather than navigating to a parent activity.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requires at least two entries: index 0 fills the first tile and index 1 the second. The
     * click listeners read the same indexes again when tapped.
     */
    private void showOffers( final ArrayList<VideoExitItem.VideoExitAllData> data){

        LinearLayout gift_lay= (LinearLayout) findViewById(R.id.gift_lay);
        LinearLayout gift_lay1= (LinearLayout) findViewById(R.id.gift_lay1);
        ImageView gift_icon= (ImageView) findViewById(R.id.gift_icon);
        ImageView gift_icon1= (ImageView) findViewById(R.id.gift_icon1);

        gift_name= (TextView) findViewById(R.id.gift_name);
        gift_name1= (TextView) findViewById(R.id.gift_name1);
        final VideoExitItem.VideoExitAllData _linkdata1 =data.get(0);
        imageLoader.displayImage(_linkdata1.getAppIcon(), gift_icon);
        gift_name.setText(_linkdata1.getAppName());
        final VideoExitItem.VideoExitAllData _linkdata2 =data.get(1);
        imageLoader.displayImage(_linkdata2.getAppIcon(), gift_icon1);
        gift_name1.setText(_linkdata2.getAppName());


        // Scales from 100% to 90% around the icon's centre. One animation object is shared by both
        // icons, so they pulse in step; with REVERSE each 600 ms pass shrinks or grows, a full
        // pulse taking 1.2 s.
        Animation myanimation = new ScaleAnimation(1f, .9f, 1f, .9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        gift_icon.startAnimation(myanimation);
        gift_icon1.startAnimation(myanimation);
        myanimation.setDuration(600);
        myanimation.setInterpolator(new LinearInterpolator());
        myanimation.setRepeatCount(Animation.INFINITE);
        myanimation.setRepeatMode(Animation.REVERSE);

        gift_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Tries the store app's market URI first and falls back to the web store page when
                // no activity can handle it.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri
                            .parse("market://details?id=" + data.get(0).getPkgName())));
                }
                catch ( ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + data.get(0).getPkgName())));
                }

            }
        });

        gift_lay1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri
                            .parse("market://details?id=" + data.get(1).getPkgName())));
                }
                catch ( ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + data.get(1).getPkgName())));
                }
            }
        });

    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)
                this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True only when an active network exists, is connecting or connected, and is also both
        // available and connected.
        if (netInfo != null                && netInfo.isConnectedOrConnecting()
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs on the background thread. It posts this app's package name as the form field
     * packagename and expects a JSON object whose data array holds objects with AppName, PkgName
     * and AppIcon. A JSON or IO error ends parsing, keeping any entries already added.
     */
    private void getTopLinkData(){
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(commonnewlink);
        try {
            ArrayList<BasicNameValuePair> formFields = new ArrayList<>(4);
            formFields.add(new BasicNameValuePair("packagename", this.context.getPackageName()));
            httpPost.setEntity(new UrlEncodedFormEntity(formFields));
            try {
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // The whole response body is read as one string for JSON parsing below.
                offersJson = EntityUtils.toString(httpResponse.getEntity());
            } catch (Exception e) {
                e.toString();
            }
            JSONArray offerArray = new JSONObject(offersJson).getJSONArray("data");
            for (int i = 0; i < offerArray.length(); i++) {
                JSONObject offerObject = offerArray.getJSONObject(i);
                appName = offerObject.getString("AppName");
                pkgName = offerObject.getString("PkgName");
                appIcon = offerObject.getString("AppIcon");
                appPackageName = getApplicationContext().getPackageName().trim();
                // Skips the entry naming this app, so the screen never offers the app itself.
                if (!pkgName.equals(appPackageName)) {
                    VideoExitItem.VideoExitAllData adData = new VideoExitItem.VideoExitAllData();
                    adData.setAppName(appName);
                    adData.setPkgName(pkgName);
                    adData.setAppIcon(appIcon);
                    offer_link_arrary_data.add(adData);
                    // Passes the growing list to VideoExitAllData after each accepted entry.
                    VideoExitItem.VideoExitAllData.setLinkData(offer_link_arrary_data);
                }
            }
        } catch (JSONException | IOException e) {

        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The ad SDK is notified after the activity has handled the back press.
        startAppAd.onBackPressed();
    }
    /**
     * Message 1 means the fetch finished and shows the offers when two were picked. The failure
     * code 99 has no case and is ignored.
     */
    private Handler offersHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if(offer_link_final_arrary_data.size()>0){
                        showOffers(offer_link_final_arrary_data);
                    }
                    break;
            }
        }
    };
    /**
     * Runs the network fetch off the main thread and passes the result back through
     * offersHandler.
     */
    private class TopLinkDataFetch extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                getTopLinkData();
                // Two distinct offers are picked, so at least two are needed
                if(offer_link_arrary_data.size()>1){
                    Random rand = new Random();
                    offer_link_final_arrary_data= new ArrayList<>(2);
                    randomnumber= new ArrayList<>(2);
                    int i = 0;
                    // Redraws until two distinct indexes are held. For example, with 3 offers,
                    // draws of 2, 2 and 0 keep index 2, reject the repeat, then keep 0, giving
                    // [offer 2, offer 0].
                    while (i < 2) {
                        int n = rand.nextInt(offer_link_arrary_data.size());
                        // Index already picked: draw again
                        if(randomnumber.contains(n)){
                            continue;
                        }
                        randomnumber.add(n);
                        offer_link_final_arrary_data.add(offer_link_arrary_data.get(n));
                        i++;
                    }
                }
                // Sent even when fewer than two offers exist; the handler then finds the final
                // list empty and shows nothing.
                offersHandler.sendMessage(offersHandler.obtainMessage(1));
            }catch(Exception ex){
                // Any exception in fetching or picking is reported as code 99 instead of 1.
                offersHandler.sendMessage(offersHandler.obtainMessage(99));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }




}
