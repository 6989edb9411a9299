/*
 * Supplies list rows that show a server name and, when a matching asset exists, a flag image, with
 * one row for each element of the given list. Every row is inflated fresh. The displayed name is
 * cleaned by stripping two substrings, and the flag is looked up by a path built from the raw item
 * string.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

public class ImageTextAdapter extends BaseAdapter {
    public Context context;

    /**
     * The list is an untyped ArrayList, and getView casts each element to String, so it must hold
     * only strings.
     */
    public ArrayList items;
    /**
     * These fields only hold the views of the row built most recently, so each getView call
     * overwrites them.
     */
    public TextView textView;
    public ImageView imageView;
    public VpnSettings defaultSettings;

    public ImageTextAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        defaultSettings = VpnSettings.getInstance(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the position itself, not the element, so callers must index items
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // The recycled view is ignored and a new row is inflated on every call.
        view = inflater.inflate(LayoutIds.serverItem, parent, false);

        textView = view.findViewById(ViewIds.serverName);
        imageView = view.findViewById(ViewIds.serverFlag);
        textView.setTextColor(defaultSettings.getTextColor());
        try {

            // Every occurrence of the two decoded substrings is removed from the displayed name,
            // while the asset path below uses the unmodified item.
            textView.setText(((String) items.get(position)).replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            // The asset path is two decoded prefixes, then the raw item, then a decoded suffix, so
            // the flag file name must match the unstripped item string.
            InputStream stream = context.getAssets().open(StringDecoder.decode("", "") + StringDecoder.decode("", "") + items.get(position) + StringDecoder.decode("", ""));
            // load image as Drawable
            Drawable drawable = Drawable.createFromStream(stream, null);
            // set image to ImageView
            imageView.setImageDrawable(drawable);
            if (stream != null) stream.close();
        } catch (Exception e) {
            // no flag for this server: its name stays, without an image
        }
        return view;
    }
}
