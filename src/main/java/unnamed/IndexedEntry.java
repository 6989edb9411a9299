/*
 * Immutable pair of a name and an integer index, readable either through the public final fields
 * or through the two getters.
 */
package unnamed;

public class IndexedEntry {
    public final String name;
    public final int index;

    public IndexedEntry(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
}
