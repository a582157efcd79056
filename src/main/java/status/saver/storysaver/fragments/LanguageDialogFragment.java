/*
 * Offers a bottom sheet listing three fixed content languages and saves the one tapped into
 * SettingsDatabase. onCreate opens the database helper, and setupDialog builds the sheet and fills
 * the list. Each tap writes the choice, reads it back to confirm it in a toast, then closes the
 * cursor and the database.
 */
package status.saver.storysaver.fragments;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import status.saver.storysaver.R;
import status.saver.storysaver.activities.MainActivity;
import status.saver.storysaver.adapters.CategoryListAdapter;
import status.saver.storysaver.database.SettingsDatabase;
import status.saver.storysaver.model.Folder;

public class LanguageDialogFragment extends BottomSheetDialogFragment {

    private ListView listView;
    private ArrayList<Folder> languages;
    private CategoryListAdapter adapter;
    private SettingsDatabase dbHelper;

    private void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list built in populateLanguages, so position 1 stores
                // Urdu.
                dbHelper.setLanguage(languages.get(position).getName());
                Cursor cursor = dbHelper.getLanguages();
                // Only the first row is read; if the cursor is empty, no toast appears, but the
                // cursor is still closed.
                if (cursor.moveToFirst()) {
                    String language = cursor.getString(cursor.getColumnIndex(SettingsDatabase.COLUMN_LANGUAGE));
                    Toast.makeText(MainActivity.appContext, "Content type changed to " + language + ". Please refresh the screen.",
                            Toast.LENGTH_SHORT).show();
                }
                cursor.close();
                dbHelper.closeDatabase();
                adapter.notifyDataSetChanged();
            }
        });
    }

    public LanguageDialogFragment() {
    }

    public static LanguageDialogFragment newInstance() {
        return new LanguageDialogFragment();
    }

    private void populateLanguages() {
        languages = new ArrayList<>();
        languages.add(new Folder("English"));
        languages.add(new Folder("Urdu"));
        languages.add(new Folder("Pashto"));

        adapter = new CategoryListAdapter(getContext(), languages);
        listView.setAdapter(adapter);
        setupListeners();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.language_dialog, null);
        listView = contentView.findViewById(R.id.listView);
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        populateLanguages();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreate runs before setupDialog, and the item taps need it.
        dbHelper = new SettingsDatabase(MainActivity.appContext);
    }
}
