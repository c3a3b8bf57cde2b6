/*
 * Wires MainActivity's three view fields to the views found in the given source and later drops
 * them: bind looks up each required view by resource id through the finder and casts it into the
 * matching field, and unbind sets all three back to null.
 */
package ru.draratia.app.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import ru.draratia.app.R;

public class MainActivity$$ViewBinder<T extends ru.draratia.app.ui.MainActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.root_layout, "field 'rootLayout'");
        target.rootLayout = finder.castView(view, R.id.root_layout, "field 'rootLayout'");
        view = finder.findRequiredView(source, R.id.hill_parent, "field 'frameLayout'");
        target.frameLayout = finder.castView(view, R.id.hill_parent, "field 'frameLayout'");
        view = finder.findRequiredView(source, R.id.color_back, "field 'colorView'");
        // colorView is declared as a plain View, so the found view needs no cast.
        target.colorView = view;
    }

    @Override public void unbind(T target) {
        target.rootLayout = null;
        target.frameLayout = null;
        target.colorView = null;
    }
}
