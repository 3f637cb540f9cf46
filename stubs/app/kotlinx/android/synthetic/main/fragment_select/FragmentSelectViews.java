// Stand-in for the retired Kotlin Android Extensions' fragment lookup: a view of the fragment's layout by id, or null
// once the fragment has no view (the synthetic properties had that platform type).
package kotlinx.android.synthetic.main.fragment_select;

import android.view.View;

import androidx.fragment.app.Fragment;

final class FragmentSelectViews {
    private FragmentSelectViews() {
    }

    static <T extends View> T find(Fragment fragment, int id) {
        View view = fragment.getView();
        return view == null ? null : view.findViewById(id);
    }
}
