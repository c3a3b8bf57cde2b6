/*
 * Connects LoginFragment's five package-visible fields to views in its inflated layout. bind finds
 * each required id in source and casts it to the field's declared type; if a view is missing, it
 * fails and names the field in the message. unbind sets all five fields to null so the fragment
 * drops its view references.
 */
package ru.draratia.app.ui;

import android.view.View;

import butterknife.ButterKnife;

import ru.draratia.app.R;

public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_view, "field 'loginView'");
    target.loginView = finder.castView(view, R.id.login_view, "field 'loginView'");
    view = finder.findRequiredView(source, R.id.login_button, "field 'loginButton'");
    target.loginButton = finder.castView(view, R.id.login_button, "field 'loginButton'");
    view = finder.findRequiredView(source, R.id.t2w_logo, "field 'logoView'");
    target.logoView = finder.castView(view, R.id.t2w_logo, "field 'logoView'");
    view = finder.findRequiredView(source, R.id.login_username, "field 'usernameEditText'");
    target.usernameEditText = finder.castView(view, R.id.login_username, "field 'usernameEditText'");
    view = finder.findRequiredView(source, R.id.login_password, "field 'passEditText'");
    target.passEditText = finder.castView(view, R.id.login_password, "field 'passEditText'");
  }

  @Override public void unbind(T target) {
    target.loginView = null;
    target.loginButton = null;
    target.logoView = null;
    target.usernameEditText = null;
    target.passEditText = null;
  }
}
