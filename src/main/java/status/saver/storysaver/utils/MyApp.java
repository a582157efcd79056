/*
 * Installs MultiDex when the base context attaches, so classes in secondary dex files can load
 * before onCreate. It then starts both ad SDKs and Firebase, turns on disk persistence for the
 * realtime database and keeps its root reference synced.
 */
package status.saver.storysaver.utils;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;

public class MyApp extends Application {

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);
        MobileAds.initialize(this);
        FirebaseApp.initializeApp(this);

        // Persistence must be enabled before any other use of the database instance, which is why
        // it comes before getReference.
        FirebaseDatabase.getInstance()
                .setPersistenceEnabled(true);
        FirebaseDatabase.getInstance()
                .getReference()
                .keepSynced(true);
    }
}
