package unnamed;

import android.content.Context;

import androidx.appcompat.widget.AppCompatEditText;

// A single-line text field for a TextInputLayout.
public class HintEditText extends AppCompatEditText {
    public HintEditText(Context context) {
        super(context);
        setSingleLine(true);
    }
}
