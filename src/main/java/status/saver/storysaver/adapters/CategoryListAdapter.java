/*
 * Fills a plain list with folder names. The row whose name matches, ignoring case, the first
 * language stored in SettingsDatabase gets a done icon. Each getView call inflates a fresh row,
 * queries the database, and then closes both the cursor and the database.
 */
package status.saver.storysaver.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import status.saver.storysaver.R;
import status.saver.storysaver.database.SettingsDatabase;
import status.saver.storysaver.model.Folder;

public class CategoryListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Folder> items;
    private SettingsDatabase database;

    public CategoryListAdapter(Context ctx, ArrayList<Folder> folders) {
        context = ctx;
        items = folders;
        database = new SettingsDatabase(ctx);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the Folder, so callers must look the
        // folder up in their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint({"ViewHolder", "InflateParams"})
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new row; with a null root the row gets
        // its layout params from the list only when it is added.
        View rowView = LayoutInflater.from(context).inflate(R.layout.item_language, null);
        TextView languageName = rowView.findViewById(R.id.tv_language_name_save);
        ImageView checkIcon = rowView.findViewById(R.id.iv_thumbnail);
        languageName.setText(items.get(position).getName());
        Cursor cursor = database.getLanguages();
        // Only the cursor's first row is compared; an empty cursor leaves the row without the
        // icon.
        if (cursor.moveToFirst()) {
            String language = cursor.getString(cursor.getColumnIndex(SettingsDatabase.COLUMN_LANGUAGE));
            // Both sides are lower-cased, so "English" matches "english".
            if (language.toLowerCase().equals(items.get(position).getName().toLowerCase())) {
                checkIcon.setImageResource(R.drawable.ic_done);
            }
        }
        // The cursor and the database are closed on every call, after the comparison.
        cursor.close();
        database.closeDatabase();
        return rowView;
    }
}
