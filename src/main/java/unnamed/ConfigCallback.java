/*
 * Interface with a single method, so a lambda can implement it.
 */
package unnamed;

import org.json.JSONObject;

// Receives the JSON entry a config dialog saved.
public interface ConfigCallback {
    void onResult(JSONObject json);
}
