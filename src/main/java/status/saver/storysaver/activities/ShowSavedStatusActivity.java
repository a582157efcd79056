/*
 * Shows one folder's status media in a swipeable pager, starting at a page chosen by the caller,
 * and lets the user save, share or step through the pages. onCreate reads the intent extras and
 * picks one of three loaders by file extension and action, then wires the buttons. Each loader
 * lists and sorts its folder on a worker thread, then posts back through handler to build the
 * StoryPagerAdapter over mediaFiles. Save and share read mediaFiles at the pager's current index,
 * so they act only once a loader's post has run. Google interstitial and banner ads load first,
 * and Facebook ads are created only when a Google ad fails to load.
 */
package status.saver.storysaver.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import status.saver.storysaver.R;
import status.saver.storysaver.adapters.StoryPagerAdapter;
import status.saver.storysaver.model.MediaItem;
import status.saver.storysaver.utils.AdsHelper;
import status.saver.storysaver.utils.StatusFolders;

public class ShowSavedStatusActivity extends AppCompatActivity {

    /**
     * Media behind the pager, replaced by an empty list at the start of each loader and then
     * filled by its worker thread; only files with the loader's extensions are kept, sorted by
     * path.
     */
    private List<MediaItem> mediaFiles;

    private ImageView nextButton;

    private ImageView previousButton;

    private ImageView shareButton;

    private ImageView saveButton;

    private ImageView backButton;

    private ViewPager viewPager;

    private ProgressBar progressBar;

    private StoryPagerAdapter adapter;

    /**
     * Created in onCreate on the main thread, so runnables that the loaders' worker threads post
     * run on the UI thread, where the pager, progress bar and toasts may be touched. It must exist
     * before any loader is called.
     */
    private Handler handler;

    /**
     * Loaded first; its failure listener creates interstitialAd as the fallback, so interstitialAd
     * stays null until the Google ad has failed.
     */
    private com.google.android.gms.ads.InterstitialAd googleInterstitial;

    private InterstitialAd interstitialAd;

    /**
     * Page to open once the pages are set, from the "position" extra (default 0); it indexes the
     * filtered and sorted list, not the raw folder listing.
     */
    private int startPosition;

    /**
     * Lists the statuses folder, keeps only .png and .jpg files and shows them in the pager; when
     * the folder is absent or empty, a toast is posted instead. The progress bar is hidden in
     * every branch.
     */
    private void loadStatusImages() {
        mediaFiles = new ArrayList<>();

        if (StatusFolders.WHATSAPP_STATUSES_DIR.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File dir = StatusFolders.WHATSAPP_STATUSES_DIR;
                    File[] files = dir.listFiles();
                    if (files.length > 0) {
                        // Sorting File objects compares their pathnames, so the pages follow
                        // file-name order within the folder.
                        Arrays.sort(files);

                        for (File file : files) {
                            if (file.getName().endsWith(".png") || file.getName().endsWith(".jpg")) {
                                mediaFiles.add(new MediaItem(file, file.getName(), file.getPath()));
                            }
                        }
                        // The adapter is built in a post only after the list is complete, because
                        // the pager may be touched only on the UI thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter = new StoryPagerAdapter(ShowSavedStatusActivity.this, mediaFiles);
                                viewPager.setAdapter(adapter);
                                viewPager.setCurrentItem(startPosition);
                                progressBar.setVisibility(View.GONE);
                                viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                                    @Override
                                    public void transformPage(View page, float position) {
                                        RelativeLayout pageLayout = page.findViewById(R.id.relative_layout);

                                        // Pages shrink as they move off centre: position 0 gives
                                        // |0 - 1| / 2 + 0.5 = 1.0, position ±0.5 gives 0.75 and
                                        // position ±1 gives 0.5.
                                        float scale = Math.abs(Math.abs(position) - 1) / 2 + 0.5f;

                                        pageLayout.setScaleX(scale);
                                        pageLayout.setScaleY(scale);
                                    }
                                });
                            }
                        });

                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(ShowSavedStatusActivity.this, "Please see some statuses and come back to save them..", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
            }).start();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(ShowSavedStatusActivity.this, "Sorry, status is not installed or you have no stories.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Shows everything in the save folder, with .mp4, .png and .jpg files together, so saved
     * images and videos share one pager whichever kind was tapped.
     */
    private void loadSavedMedia() {
        mediaFiles = new ArrayList<>();

        File saveDir = new File(StatusFolders.SAVE_DIR);
        if (saveDir.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File[] files = new File(StatusFolders.SAVE_DIR).listFiles();

                    // A null listing and an empty one both lead to the toast branch.
                    if (files != null && files.length > 0) {
                        Arrays.sort(files);
                        for (File file : files) {
                            if (file.getName().endsWith(".mp4") || file.getName().endsWith(".png") || file.getName().endsWith(".jpg")) {
                                mediaFiles.add(new MediaItem(file, file.getName(), file.getPath()));
                            }
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter = new StoryPagerAdapter(ShowSavedStatusActivity.this, mediaFiles);
                                viewPager.setAdapter(adapter);
                                viewPager.setCurrentItem(startPosition);
                                progressBar.setVisibility(View.GONE);
                                viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                                    @Override
                                    public void transformPage(View page, float position) {
                                        RelativeLayout pageLayout = page.findViewById(R.id.relative_layout);

                                        // Same scaling as for the status images: 1.0 at the
                                        // centre, down to 0.5 one page away.
                                        float scale = Math.abs(Math.abs(position) - 1) / 2 + 0.5f;

                                        pageLayout.setScaleX(scale);
                                        pageLayout.setScaleY(scale);
                                    }
                                });
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(ShowSavedStatusActivity.this, "Please see some statuses and come back to save them..", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(ShowSavedStatusActivity.this, "Sorry, status is not installed or you have no stories.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Same flow as loadStatusImages, but it keeps only .mp4 files, so the page indices count
     * videos only.
     */
    private void loadStatusVideos() {
        mediaFiles = new ArrayList<>();
        if (StatusFolders.WHATSAPP_STATUSES_DIR.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File dir = StatusFolders.WHATSAPP_STATUSES_DIR;
                    File[] files = dir.listFiles();
                    if (files.length > 0) {
                        Arrays.sort(files);
                        for (File file : files) {
                            if (file.getName().endsWith(".mp4")) {
                                mediaFiles.add(new MediaItem(file, file.getName(), file.getPath()));
                            }
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter = new StoryPagerAdapter(ShowSavedStatusActivity.this, mediaFiles);
                                viewPager.setAdapter(adapter);
                                viewPager.setCurrentItem(startPosition);
                                progressBar.setVisibility(View.GONE);
                                viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                                    @Override
                                    public void transformPage(View page, float position) {
                                        RelativeLayout pageLayout = page.findViewById(R.id.relative_layout);

                                        float scale = Math.abs(Math.abs(position) - 1) / 2 + 0.5f;

                                        pageLayout.setScaleX(scale);
                                        pageLayout.setScaleY(scale);
                                    }
                                });
                            }
                        });

                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(ShowSavedStatusActivity.this, "Please see some statuses and come back to save them..", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
            }).start();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(ShowSavedStatusActivity.this, "Sorry, status is not installed or you have no stories.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Wires the five buttons, each of which first plays the scale animation on itself. Save runs
     * saveFile on the UI thread and reports an IOException with a toast. Share hands the current
     * file to shareFile. Next and previous move the pager by one page. Back goes through
     * onBackPressed so that its ad can show.
     */
    private void setupButtons() {

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation saveAnimation = AnimationUtils.loadAnimation(ShowSavedStatusActivity.this, R.anim.scale);
                saveButton.startAnimation(saveAnimation);
                // The pager index is used directly as an index into mediaFiles, so both must hold
                // the same items in the same order. Until the pages are loaded, or when the folder
                // has none, there is nothing to save.
                if (adapter == null || mediaFiles.isEmpty()) {
                    return;
                }
                MediaItem mediaItem = mediaFiles.get(viewPager.getCurrentItem());
                try {
                    saveFile(mediaItem.getFile());
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(ShowSavedStatusActivity.this, "Some error occured!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation shareAnimation = AnimationUtils.loadAnimation(ShowSavedStatusActivity.this, R.anim.scale);
                shareButton.startAnimation(shareAnimation);
                if (adapter == null || mediaFiles.isEmpty()) {
                    return;
                }
                MediaItem mediaItem = mediaFiles.get(viewPager.getCurrentItem());
                shareFile(mediaItem.getFile());
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation backAnimation = AnimationUtils.loadAnimation(ShowSavedStatusActivity.this, R.anim.scale);
                backButton.startAnimation(backAnimation);
                // Routed through onBackPressed rather than finish so that the interstitial check
                // runs.
                onBackPressed();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation nextAnimation = AnimationUtils.loadAnimation(ShowSavedStatusActivity.this, R.anim.scale);
                nextButton.startAnimation(nextAnimation);
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation previousAnimation = AnimationUtils.loadAnimation(ShowSavedStatusActivity.this, R.anim.scale);
                previousButton.startAnimation(previousAnimation);
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The Google interstitial wins when it has loaded; otherwise the Facebook one is shown if
        // it was created and has loaded. super.onBackPressed runs in every case, so back never
        // waits on an ad.
        if (googleInterstitial != null && googleInterstitial.isLoaded()) {
            googleInterstitial.show();
        } else if (interstitialAd != null) {
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From KitKat on, the window may extend under the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        setContentView(R.layout.activity_dialog_play);

        handler = new Handler();

        // views init
        nextButton = findViewById(R.id.next);
        previousButton = findViewById(R.id.previous);
        shareButton = findViewById(R.id.share_btn);
        saveButton = findViewById(R.id.save_btn);
        backButton = findViewById(R.id.back_btn);
        viewPager = findViewById(R.id.view_pager);
        progressBar = findViewById(R.id.progress_bar);

        // init google ads, falling back to Facebook ads when they fail to load
        AdsHelper helper = new AdsHelper(this);
        // When the Google interstitial fails, a Facebook interstitial is made and loaded in its
        // place; onBackPressed shows it only after it has loaded.
        googleInterstitial = helper.createInterstitialAd();
        googleInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                interstitialAd = new InterstitialAd(ShowSavedStatusActivity.this, getString(R.string.fb_interstitial));
                interstitialAd.loadAd();
            }
        });
        final LinearLayout adLayout = findViewById(R.id.ad_layout);
        final com.google.android.gms.ads.AdView bannerAd = helper.createBannerAd();
        // The Google banner joins adLayout only after it has loaded; on failure, a 50-high
        // Facebook banner is loaded and added instead.
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                AdView adView = new AdView(ShowSavedStatusActivity.this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
                adView.loadAd();
                adLayout.addView(adView);
            }

            @Override
            public void onAdLoaded() {
                adLayout.addView(bannerAd);
            }
        });


        // The extension of "file_path" picks images or videos, and an "action" of "saved" switches
        // to the save folder and hides the save button. A path with none of the three extensions
        // starts no loader.
        String action = getIntent().getStringExtra("action");
        startPosition = getIntent().getIntExtra("position", 0);
        String file = getIntent().getStringExtra("file_path");
        if (file.endsWith(".mp4")) {
            if (action.equals("saved")) {
                loadSavedMedia();
                saveButton.setVisibility(View.GONE);
            } else {
                loadStatusVideos();
            }
        } else if (file.endsWith(".png") || file.endsWith(".jpg")) {
            if (action.equals("saved")) {
                saveButton.setVisibility(View.GONE);
                loadSavedMedia();
            } else {
                loadStatusImages();
            }
        }

        // The listeners are set after a loader has started; until its post runs, adapter is null
        // and save and share return early.
        setupButtons();
    }

    /**
     * Builds the send intent on a new thread, with the MIME type guessed from the file name, and
     * opens a chooser so the user picks the receiving app.
     */
    private void shareFile(final File file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType(URLConnection.guessContentTypeFromName(file.getName()));
                // Other apps read the file through the FileProvider, with this grant.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShowSavedStatusActivity.this,
                        getPackageName() + ".fileprovider", file));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share File"));
            }
        }).start();
    }

    /**
     * Copies the given file to the save folder and asks the media scanner to index the copy.
     *
     * @param sourceFile - file that we want to save to phone
     * @throws IOException - in case of failure, IOException will be thrown.
     */
    private void saveFile(File sourceFile) throws IOException {
        // destination directory
        File destinationDirectory = new File(StatusFolders.SAVE_DIR);

        if (!destinationDirectory.exists()) {
            destinationDirectory.mkdirs();
        }

        // The copy keeps the source file's name inside the save folder.
        File file = new File(destinationDirectory + File.separator + sourceFile.getName());

        // An existing file of the same name is removed, so saving the same status twice leaves one
        // copy.
        if (file.exists()) {
            file.delete();
        }

        copyFile(sourceFile, file);

        // The toast shows only after copyFile returns; an IOException skips both it and the scan.
        Toast.makeText(ShowSavedStatusActivity.this, "Download complete.", Toast.LENGTH_SHORT).show();

        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFileIntent.setData(Uri.fromFile(file));
        sendBroadcast(scanFileIntent);
    }

    /**
     * copies a source file to destination file.
     *
     * @param source - source file, which will be copied
     * @param dest   - destination file, after copying, new file will be created on given destination
     */
    private void copyFile(File source, File dest) throws IOException {
        // The parent folders and an empty target file are created first, so the output stream
        // opens on an existing path.
        if (!dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }

        if (!dest.exists()) {
            dest.createNewFile();
        }

        // Both channels are closed, also when opening or copying fails.
        try (FileChannel src = new FileInputStream(source).getChannel();
             FileChannel dst = new FileOutputStream(dest).getChannel()) {
            // Copies src.size() bytes, starting at position 0 of the source, into dst.
            dst.transferFrom(src, 0, src.size());
        }
    }
}
