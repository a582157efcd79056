/*
 * Groups helpers that act through one context. They open the app's store page, read the display
 * size, show the privacy-policy and how-to dialogs, share the store link and read the saved
 * language from the settings database.
 */
package status.saver.storysaver.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import status.saver.storysaver.R;
import status.saver.storysaver.database.SettingsDatabase;

public class AppHelper {

    private Context context;

    public AppHelper(Context context) {
        this.context = context;
    }

    public void openPlayStore(String packageName) {
        final Uri uri = Uri.parse("market://details?id=" + packageName);
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_DOCUMENT exists from API 21, so the store opens as its own task entry
        // only on those versions, kept out of history.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Used when no app handles the market: scheme, opening the same listing as a web page.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }

    }

    /**
     * Reads the default display's size in pixels; with no window manager or display the Point
     * stays at 0,0, so 0 is returned.
     */
    public int getDisplayHeight() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = null;
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        }
        Point point = new Point();
        if (display != null) {
            display.getSize(point);
        }
        return point.y;
    }

    public int getDisplayWidth() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = null;
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        }
        Point point = new Point();
        if (display != null) {
            display.getSize(point);
        }
        return point.x;
    }

    /**
     * Shows the bundled privacy-policy HTML in a dialog; links tapped inside load in the same
     * WebView instead of leaving the dialog.
     */
    public void showPrivacyPolicy() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        WebView webView = new WebView(context);
        builder.setView(webView);
        webView.loadUrl("file:///android_asset/privacy_policy.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                webview.loadUrl(url);
                return true;
            }
        });
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void showHowTo() {
        new AlertDialog.Builder(context)
                .setMessage(R.string.how_to_text)
                // A button without a listener dismisses the dialog.
                .setPositiveButton("Close", null)
                .show();
    }

    /**
     * The toast shows before the chooser; any exception while sending is printed and swallowed, so
     * the caller sees no failure.
     */
    public void shareApp() {
        Toast.makeText(context, "Please wait..", Toast.LENGTH_SHORT).show();
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String ShareSub = "Pashto Poetry";
            intent.putExtra(Intent.EXTRA_SUBJECT, ShareSub);
            String ShareBody = "Loved someone status? Get this beautiful statuses App here: \n" +
                    "https://play.google.com/store/apps/details?id=" + context.getPackageName();
            intent.putExtra(Intent.EXTRA_TEXT, ShareBody);
            context.startActivity(Intent.createChooser(intent, "please choose one"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the language column of the first row, or null when the table is empty; the cursor
     * and database are closed before returning.
     */
    public String getLanguage() {
        SettingsDatabase settingsDatabase = new SettingsDatabase(context);
        String result = null;

        Cursor cursor = settingsDatabase.getLanguages();
        if (cursor.moveToFirst()) {
            result = cursor.getString(cursor.getColumnIndex(SettingsDatabase.COLUMN_LANGUAGE));
        }
        cursor.close();
        settingsDatabase.closeDatabase();
        return result;
    }
}
