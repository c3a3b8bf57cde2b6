/*
 * Connects CompanyFragment's two package-visible fields to views in its inflated layout. bind
 * looks up each id, fails if the view is absent and casts it to the field's type. unbind nulls
 * both fields so the fragment keeps no view references.
 */
package ru.draratia.app.ui;

import android.view.View;

import butterknife.ButterKnife;

import ru.draratia.app.R;

public class CompanyFragment$$ViewBinder<T extends CompanyFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.company_field, "field 'companyEditText'");
    target.companyEditText = finder.castView(view, R.id.company_field, "field 'companyEditText'");
    view = finder.findRequiredView(source, R.id.continue_button, "field 'continueButton'");
    target.continueButton = finder.castView(view, R.id.continue_button, "field 'continueButton'");
  }

  @Override public void unbind(T target) {
    target.companyEditText = null;
    target.continueButton = null;
  }
}
