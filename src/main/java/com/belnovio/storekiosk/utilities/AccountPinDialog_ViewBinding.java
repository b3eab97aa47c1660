/*
 * ButterKnife binding that looks up the account_pin and confirm_pin EditText views and assigns
 * them to fields of an AccountPinDialog. The one-argument constructor uses the dialog window's
 * decor view as the search root. unbind nulls those fields and the stored target, so a second
 * unbind throws IllegalStateException.
 */
package com.belnovio.storekiosk.utilities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.belnovio.storekiosk.R;

public class AccountPinDialog_ViewBinding implements Unbinder {
  private AccountPinDialog target;

  @UiThread
  public AccountPinDialog_ViewBinding(AccountPinDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountPinDialog_ViewBinding(AccountPinDialog target, View source) {
    this.target = target;

    target.accountPin = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.account_pin, "field 'accountPin'", EditText.class);
    target.confirm_pin = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.confirm_pin, "field 'confirm_pin'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountPinDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountPin = null;
    target.confirm_pin = null;
  }
}
