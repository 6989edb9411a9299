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

    public ArrayList items;
    public TextView t1;
    public ImageView i1;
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
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(context);

        view = mInflater.inflate(LayoutIds.serverItem, parent, false);

        t1 = view.findViewById(ViewIds.serverName);
        i1 = view.findViewById(ViewIds.serverFlag);
        t1.setTextColor(defaultSettings.getTextColor());
        try {

            t1.setText(((String) items.get(position)).replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            InputStream ims = context.getAssets().open(StringDecoder.decode("", "") + StringDecoder.decode("", "") + (String) items.get(position) + StringDecoder.decode("", ""));
            // load image as Drawable
            Drawable d = Drawable.createFromStream(ims, null);
            // set image to ImageView
            i1.setImageDrawable(d);
            if (ims != null) ims.close();
        } catch (Exception e) {
            // no flag for this server: its name stays, without an image
        }
        return view;
    }
}
