/*
 * Fills a list view with one row per item: a title made from the item's text, with some substrings
 * removed or turned into spaces and tinted with the configured text color, plus an image read from
 * the app's assets. The image's asset path is a decoded prefix followed by the raw item text.
 * Every row is inflated fresh, and a missing or unreadable asset leaves the row without an image.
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

public class AssetImageAdapter extends BaseAdapter {

    public VpnSettings settings;
    public ArrayList items;
    public Context context;
    /**
     * titleView and imageView hold only the views of the most recently built row, because every
     * getView call overwrites them.
     */
    public TextView titleView;
    public ImageView imageView;

    public AssetImageAdapter(Context c, ArrayList items) {
        this.context = c;
        this.items = items;
        this.settings = VpnSettings.getInstance(context);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns the position itself, not the list element, so callers needing the element must index
     * items directly.
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates a new row.
        View view = LayoutInflater.from(context).inflate(LayoutIds.imageItem, parent, false);

        imageView = view.findViewById(ViewIds.imageView);
        titleView = view.findViewById(ViewIds.textView); // where the text from the list item is going to be displayed
        titleView.setTextColor(settings.getTextColor());
        String filename = "";
        InputStream stream = null;
        try {
            filename = items.get(position).toString().replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), " ");
            titleView.setText(filename);
            // The path uses the raw item text rather than the cleaned title shown above.
            stream = context.getAssets().open(StringDecoder.decode("", "") + items.get(position).toString());
            Drawable drawable = Drawable.createFromStream(stream, null);
            imageView.setImageDrawable(drawable);

            if (stream != null)
                stream.close();
        } catch (Exception err) {
            // no image for this entry: its name stays, without an image
        }

        return view;
    }
}
