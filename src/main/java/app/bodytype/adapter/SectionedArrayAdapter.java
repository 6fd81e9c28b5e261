/*
 * Array adapter base that adds two lookups for subclasses to supply: a section's title and the
 * adapter position where that section begins.
 */
package app.bodytype.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class SectionedArrayAdapter extends ArrayAdapter {
    public SectionedArrayAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
    }
    public abstract String getSectionTitle(int section);
    public abstract int getSectionPosition(int section);
}
