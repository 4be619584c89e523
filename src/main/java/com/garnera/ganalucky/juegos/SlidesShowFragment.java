/*
 * Inflates the slideshow_gallery layout as this fragment's whole view, with no further logic.
 */
package com.garnera.ganalucky.juegos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnera.ganalucky.R;

public class SlidesShowFragment extends Fragment {

    public SlidesShowFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.slideshow_gallery, container, false);
        return rootView;
    }

}
