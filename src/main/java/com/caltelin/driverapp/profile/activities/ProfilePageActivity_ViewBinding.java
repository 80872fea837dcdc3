/*
 * Finds the profile page's views by id and stores each in the matching field of
 * ProfilePageActivity, so the activity can use them directly. Construction fails with an exception
 * as soon as one view is missing or has the wrong type, so it only succeeds when the layout has
 * every id. unbind reverses this: it drops the stored target and nulls each field, and calling it
 * again throws.
 */
package com.caltelin.driverapp.profile.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

public class ProfilePageActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; that null is what makes a second unbind throw.
   */
  private ProfilePageActivity target;

  @UiThread
  public ProfilePageActivity_ViewBinding(ProfilePageActivity target) {
    // The decor view is the search root, covering the whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfilePageActivity_ViewBinding(ProfilePageActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException when the id is absent or the view cannot be cast to
    // the given class. The quoted field description is used only in that error message.
    target.navigationImg = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'navigationImg'", ImageView.class);
    target.lblProfile = Utils.findRequiredViewAsType(source, R.id.lbl_profile, "field 'lblProfile'", TextView.class);
    target.imageViewAvatar = Utils.findRequiredViewAsType(source, R.id.imageView_avatar, "field 'imageViewAvatar'", ImageView.class);
    target.textProfileImage = Utils.findRequiredViewAsType(source, R.id.textView_profileImg, "field 'textProfileImage'", TextView.class);
    target.labelInformation = Utils.findRequiredViewAsType(source, R.id.label_information, "field 'labelInformation'", TextView.class);
    target.txtVehicleId = Utils.findRequiredViewAsType(source, R.id.txt_vehicleId, "field 'txtVehicleId'", TextView.class);
    target.txtUserName = Utils.findRequiredViewAsType(source, R.id.txt_userName, "field 'txtUserName'", TextView.class);
    target.personalInfoLayout = Utils.findRequiredViewAsType(source, R.id.personal_info_layout, "field 'personalInfoLayout'", RelativeLayout.class);
    target.accountInfoLayout = Utils.findRequiredViewAsType(source, R.id.account_info_layout, "field 'accountInfoLayout'", RelativeLayout.class);
    target.cardsInfoLayout = Utils.findRequiredViewAsType(source, R.id.cards_info_layout, "field 'cardsInfoLayout'", RelativeLayout.class);
    target.aboutLayout = Utils.findRequiredViewAsType(source, R.id.about_layout, "field 'aboutLayout'", RelativeLayout.class);
    target.txtCardsInfo = Utils.findRequiredViewAsType(source, R.id.txt_cards_info, "field 'txtCardsInfo'", TextView.class);
    target.txtAbout = Utils.findRequiredViewAsType(source, R.id.txt_about, "field 'txtAbout'", TextView.class);
    target.txtPersonalInfo = Utils.findRequiredViewAsType(source, R.id.txt_personal_info, "field 'txtPersonalInfo'", TextView.class);
    target.txtAccountInfo = Utils.findRequiredViewAsType(source, R.id.txt_account_info, "field 'txtAccountInfo'", TextView.class);
    target.personalInfoImg = Utils.findRequiredViewAsType(source, R.id.personal_info_img, "field 'personalInfoImg'", ImageView.class);
    target.accountInfoImg = Utils.findRequiredViewAsType(source, R.id.account_info_img, "field 'accountInfoImg'", ImageView.class);
    target.cardImg = Utils.findRequiredViewAsType(source, R.id.card_img, "field 'cardImg'", ImageView.class);
    target.aboutImg = Utils.findRequiredViewAsType(source, R.id.about_img, "field 'aboutImg'", ImageView.class);
    target.infoCardView = Utils.findRequiredViewAsType(source, R.id.info_card_view, "field 'infoCardView'", CardView.class);
    target.basicInfoLayout = Utils.findRequiredViewAsType(source, R.id.basic_info_layout, "field 'basicInfoLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the fields can still be cleared after this.target is set to null.
    ProfilePageActivity target = this.target;
    // Guards against a second unbind; the check comes before any change, so a failed call leaves
    // everything as it was.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference lets the old layout be garbage-collected even if the activity
    // object stays reachable.
    target.navigationImg = null;
    target.lblProfile = null;
    target.imageViewAvatar = null;
    target.textProfileImage = null;
    target.labelInformation = null;
    target.txtVehicleId = null;
    target.txtUserName = null;
    target.personalInfoLayout = null;
    target.accountInfoLayout = null;
    target.cardsInfoLayout = null;
    target.aboutLayout = null;
    target.txtCardsInfo = null;
    target.txtAbout = null;
    target.txtPersonalInfo = null;
    target.txtAccountInfo = null;
    target.personalInfoImg = null;
    target.accountInfoImg = null;
    target.cardImg = null;
    target.aboutImg = null;
    target.infoCardView = null;
    target.basicInfoLayout = null;
  }
}
