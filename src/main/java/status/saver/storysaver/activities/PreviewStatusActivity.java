/*
 * Shows one status image named by the launching Intent's "type" and "path" extras, and lets the
 * user download it through DownloadManager or share it through a FileProvider URI. onCreate
 * prepares an AdMob interstitial and banner, each swapped for a Facebook ad when it fails to load.
 * It then reads the extras, and for "image" loads the picture with Picasso and wires the buttons;
 * for "video" nothing is loaded and no listener is set. Downloading runs on a background thread
 * and posts its toasts back through the main-thread handler, while sharing first writes the
 * displayed bitmap to a cache file. Download and share clicks draw a random number to decide
 * whether an interstitial comes before the action.
 */
package status.saver.storysaver.activities;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import status.saver.storysaver.R;
import status.saver.storysaver.utils.AdsHelper;
import status.saver.storysaver.utils.StatusFolders;

public class PreviewStatusActivity extends AppCompatActivity {

    private String mediaType;
    private String mediaPath;
    private ProgressBar loadingBar;
    private ImageView statusImage;
    private ImageView downloadButton;
    private ImageView shareButton;
    private ImageView backButton;
    /**
     * AdMob interstitial built in onCreate; onBackPressed shows it if it has loaded.
     */
    private com.google.android.gms.ads.InterstitialAd adInterstitial;
    private AdsHelper adHelper;
    /**
     * Facebook interstitial, null until the AdMob interstitial reports a load failure.
     */
    private InterstitialAd interstitialAd;
    private AlertDialog.Builder dialogBuilder;

    /**
     * Created when the activity is constructed on the main thread, so runnables posted from the
     * download thread run on the UI thread, where Toast must be shown.
     */
    private Handler handler = new Handler();

    /**
     * Works off the main thread: it creates StatusFolders.SAVE_DIR if absent, then names the file
     * "Status-Saver" plus a number from 0 to 9999, for example 42 giving Status-Saver42.png.
     */
    private void downloadStatus(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                File fileDir = new File(StatusFolders.SAVE_DIR);
                if(!fileDir.exists()){
                    fileDir.mkdirs();
                }
                Random rand = new Random();
                int rand_int = rand.nextInt(10000);
                String fileName = "Status-Saver" + rand_int + ".png";
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                Uri statusUri = Uri.parse(mediaPath);
                // DownloadManager.Request accepts only http and https URIs. Any other scheme
                // throws IllegalArgumentException, and then nothing is downloaded.
                DownloadManager.Request request;
                try {
                    request = new DownloadManager.Request(statusUri);
                } catch (IllegalArgumentException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PreviewStatusActivity.this,
                                    "Some error occured!", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                request.setTitle(fileName);
                request.setDescription("Downloading..");
                request.setAllowedOverMetered(true);
                request.setAllowedOverRoaming(true);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The file lands in the public Downloads folder under the same name used as the
                // notification title.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                // getSystemService can return null, and the request is queued only when the
                // service was found.
                if(downloadManager != null){
                    downloadManager.enqueue(request);
                }

                // Posted right after enqueue returns; DownloadManager carries out the transfer on
                // its own and reports completion in its notification.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PreviewStatusActivity.this,
                                "Download complete.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    /**
     * Download, share and back listeners; they read dialogBuilder only when clicked, so building
     * it at the end of onCreate is in time.
     */
    private void setupClickListeners(){
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built with setCancelable(false), so the user cannot dismiss the progress dialog;
                // only the ad callbacks or the delayed runnable close it.
                Dialog progressDialog = dialogBuilder.create();

                progressDialog.show();
                // Shows an interstitial ad roughly one time in five before downloading
                Random ran = new Random();
                // nextInt(5) yields 0 to 4; only 3 takes the ad path, otherwise the dialog stays
                // up for 1000 ms before the download starts.
                int ran_int = ran.nextInt(5);

                if(ran_int == 3){
                    // This local shadows the adInterstitial field, so onBackPressed still sees
                    // only the ad created in onCreate.
                    com.google.android.gms.ads.InterstitialAd adInterstitial = adHelper.createInterstitialAd();
                    adInterstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            progressDialog.dismiss();
                            // The download starts right after show, so it runs while the ad is on
                            // screen.
                            adInterstitial.show();
                            downloadStatus();
                        }
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            progressDialog.dismiss();
                            downloadStatus();
                        }
                    });
                }else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            downloadStatus();
                        }
                    }, 1000);
                }

            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(PreviewStatusActivity.this, "Please wait..", Toast.LENGTH_SHORT).show();
                // Until Picasso has loaded the picture there is no bitmap to share.
                if(statusImage.getDrawable() == null){
                    return;
                }
                // Only images are shared; for any other type the click ends after the toast.
                if(mediaType.equals("image")){
                    // Shows an interstitial ad roughly one time in five before sharing
                    Random random = new Random();
                    int random_int = random.nextInt(5);

                    // In the ad path the image is shared either when the ad fails to load or when
                    // a shown ad is closed; otherwise it is shared at once.
                    if(random_int == 3) {
                        final Dialog progressDialog = dialogBuilder.create();
                        progressDialog.show();
                        final com.google.android.gms.ads.InterstitialAd adInterstitial = adHelper.createInterstitialAd();
                        adInterstitial.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                progressDialog.dismiss();
                                adInterstitial.show();
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                progressDialog.dismiss();
                                // Picasso has loaded the picture, and the drawable must be a
                                // BitmapDrawable or the cast fails.
                                Bitmap bitmap = ((BitmapDrawable) statusImage.getDrawable()).getBitmap();
                                shareBitmap(bitmap);
                            }

                            @Override
                            public void onAdClosed() {
                                Bitmap bitmap = ((BitmapDrawable) statusImage.getDrawable()).getBitmap();
                                shareBitmap(bitmap);
                            }
                        });
                    }else{
                        Bitmap bitmap = ((BitmapDrawable)statusImage.getDrawable()).getBitmap();
                        shareBitmap(bitmap);
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Shows at most one ad, AdMob first and Facebook second, and super.onBackPressed runs in
        // every case, so the activity finishes right after show is called.
        if(adInterstitial != null && adInterstitial.isLoaded()){
            adInterstitial.show();
        }else if(interstitialAd != null && interstitialAd.isAdLoaded()){
            interstitialAd.show();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            // FLAG_LAYOUT_NO_LIMITS lets the window lay out past the screen edges, under the
            // system bars.
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        setContentView(R.layout.activity_preview_status);

        adHelper = new AdsHelper(this);
        adInterstitial = adHelper.createInterstitialAd();
        // Falls back to a Facebook interstitial when the AdMob one fails to load
        adInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                interstitialAd = new InterstitialAd(PreviewStatusActivity.this,
                        getString(R.string.fb_interstitial_full_id));
                interstitialAd.loadAd();
            }
        });


        final LinearLayout adContainer = findViewById(R.id.ad_container);
        // A second AdsHelper builds the banner; the view is added to the container only after it
        // loads, and on failure a Facebook 50 dp banner is added instead.
        final com.google.android.gms.ads.AdView bannerAdView = new AdsHelper(this).createBannerAd();
        bannerAdView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AdView fbAdView = new AdView(PreviewStatusActivity.this,
                        getString(R.string.fb_banner_id), AdSize.BANNER_HEIGHT_50);
                fbAdView.loadAd();
                adContainer.addView(fbAdView);
            }

            @Override
            public void onAdLoaded() {
                adContainer.addView(bannerAdView);
            }
        });

        statusImage = findViewById(R.id.status_imageview);
        loadingBar = findViewById(R.id.loading_bar);
        downloadButton = findViewById(R.id.download_button);
        shareButton = findViewById(R.id.action_button);
        backButton = findViewById(R.id.back_button);

        mediaType = getIntent().getStringExtra("type");
        mediaPath = getIntent().getStringExtra("path");

        // Only the "image" case loads and wires listeners; "video" leaves all three buttons
        // without listeners.
        switch (mediaType){
            case "image":
                loadImage(mediaPath);
                setupClickListeners();
                break;
            case "video":
                break;
        }
        // The builder is non-cancelable and uses the ad progress layout for each dialog it
        // creates.
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(R.layout.ad_progress_layout);
    }

    /**
     * Writes the bitmap to cache/images/shared_image.png, replacing the previous share each time,
     * then passes a FileProvider content URI on to shareUri. PNG is lossless, so the quality value
     * 90 has no effect. The authority, package name plus ".fileprovider", has to match a
     * FileProvider the app declares, or getUriForFile throws IllegalArgumentException. On
     * IOException the failure is only logged and nothing is shared.
     */
    private void shareBitmap(Bitmap bitmap){
        File cachePath = new File(getCacheDir(), "images");
        try{
            cachePath.mkdirs();
            File tempShareImageFile = new File(cachePath, "shared_image.png");
            FileOutputStream tempFileOutputStream = new FileOutputStream(tempShareImageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, tempFileOutputStream);
            tempFileOutputStream.flush();
            tempFileOutputStream.close();

            Uri contentTempUri = FileProvider.getUriForFile(PreviewStatusActivity.this,
                    getPackageName() + ".fileprovider", tempShareImageFile);
            shareUri(contentTempUri);

        }catch(IOException e){
            Log.d("TAG", "IOException while trying to write file for sharing: " + e.getMessage());
        }
    }

    private void shareUri(Uri uri){
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app open the content URI, which it
        // could not read from the private cache otherwise.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/png");
        startActivity(shareIntent);
    }

    /**
     * The loading bar is hidden only on success; on error it stays visible and the ImageView has
     * no drawable, so sharing returns early.
     */
    private void loadImage(String imagePath){
        statusImage.setVisibility(View.VISIBLE);
        Picasso.get()
                .load(imagePath)
                .into(statusImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        loadingBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }


}
