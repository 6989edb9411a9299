/*
 * Supplies spinner views for an array of strings. One layout is used for the closed spinner and
 * another for dropdown rows, and both take their text color from the VPN settings. The closed view
 * shows either a replacement text or a prefixed form of the item, and dropdown rows show the item
 * unchanged.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class SpinnerAdapter extends BaseAdapter {
    public Context context;
    public String[] items;
    public TextView textView;

    public VpnSettings defaultSettings;

    public SpinnerAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
        defaultSettings = VpnSettings.getInstance(context);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call, and the recycled view is ignored.
        view = inflater.inflate(LayoutIds.spinnerDropdownItem, parent, false);
        textView = view.findViewById(ViewIds.dropdownText);
        textView.setTextColor(defaultSettings.getTextColor());
        textView.setText(items[position]);
        return view;
    }

    @Override
    public Object getItem(int position) {
        // The position itself is returned rather than the string at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(LayoutIds.spinnerItem, parent, false);
        textView = view.findViewById(ViewIds.spinnerText);
        textView.setTextColor(defaultSettings.getTextColor());

        // An item equal to the decoded constant is replaced by a fixed decoded text, and any other
        // item is shown after a decoded prefix.
        String protocol = items[position].equals(StringDecoder.decode("", "")) ? StringDecoder.decode("", "") : StringDecoder.decode("", "") + items[position];
        textView.setText(protocol);
        // The closed spinner is forced to 9 dip, while dropdown rows keep their layout's text
        // size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        return view;
    }
}
