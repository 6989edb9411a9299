/*
 * Holds both values as Object fields, although the constructor accepts only a Long id and a String
 * for the JSON.
 */
package unnamed;

// One row of the config list: its id and its JSON text.
public class ItemEntry {
    public final Object id;
    public final Object json;

    public ItemEntry(Long id, String json) {
        this.id = id;
        this.json = json;
    }
}
