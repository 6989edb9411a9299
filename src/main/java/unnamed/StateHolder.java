/*
 * Being a ViewModel, it keeps status across activity recreation such as rotation; status starts as
 * an empty string.
 */
package unnamed;

import androidx.lifecycle.ViewModel;

// View model of the main screen: the last status line shown.
public class StateHolder extends ViewModel {
    public String status = "";
}
