/*
 * Shows the driver's name, callsign and avatar from a profile request, and opens detail screens
 * from menu rows. init reads the stored login response, takes its access token, shows a progress
 * view and asks the presenter for the profile. The result comes back in onSuccessDriverProfile or
 * onFailureDriverProfile. Both hide the progress view, and both fall back to the first letter of
 * the login name when no picture is shown. Each menu row starts another activity with an "intent"
 * extra naming the screen to show. The other ViewInteract callbacks have empty bodies here.
 */
package com.caltelin.driverapp.profile.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.common.activities.BaseActivity;
import com.caltelin.driverapp.common.activities.WebViewActivity;
import com.caltelin.driverapp.common.utils.CircleTransform;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.profile.contract.ProfileAPIContract;
import com.caltelin.driverapp.profile.models.DriverProfile;
import com.caltelin.driverapp.profile.models.DriverVehicle;
import com.caltelin.driverapp.profile.models.PaymentCardsResponse;
import com.caltelin.driverapp.profile.presenter.ProfileAPIPresenter;
import com.excel.cab9.driversapp.R;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProfilePageActivity extends BaseActivity implements ProfileAPIPresenter.ViewInteract {
    @BindView(R.id.img_back)
    ImageView navigationImg;
    @BindView(R.id.lbl_profile)
    TextView lblProfile;
    /**
     * Created in init once the access token is known, and used for the single profile request.
     */
    ProfileAPIContract profileAPIContract;
    @BindView(R.id.imageView_avatar)
    ImageView imageViewAvatar;
    @BindView(R.id.textView_profileImg)
    TextView textProfileImage;
    @BindView(R.id.label_information)
    TextView labelInformation;
    @BindView(R.id.txt_vehicleId)
    TextView txtVehicleId;
    @BindView(R.id.txt_userName)
    TextView txtUserName;
    @BindView(R.id.personal_info_layout)
    RelativeLayout personalInfoLayout;
    @BindView(R.id.account_info_layout)
    RelativeLayout accountInfoLayout;
    @BindView(R.id.cards_info_layout)
    RelativeLayout cardsInfoLayout;
    @BindView(R.id.about_layout)
    RelativeLayout aboutLayout;
    @BindView(R.id.txt_cards_info)
    TextView txtCardsInfo;
    @BindView(R.id.txt_about)
    TextView txtAbout;
    @BindView(R.id.txt_personal_info)
    TextView txtPersonalInfo;
    @BindView(R.id.txt_account_info)
    TextView txtAccountInfo;
    @BindView(R.id.personal_info_img)
    ImageView personalInfoImg;
    @BindView(R.id.account_info_img)
    ImageView accountInfoImg;
    @BindView(R.id.card_img)
    ImageView cardImg;
    @BindView(R.id.about_img)
    ImageView aboutImg;
    @BindView(R.id.info_card_view)
    CardView infoCardView;
    @BindView(R.id.basic_info_layout)
    RelativeLayout basicInfoLayout;
    SharedPreferencesRepository mPreferencesRepository;
    Gson gson;
    /**
     * Parsed once in init; the profile callbacks read its name for the initial-letter fallback.
     */
    LoginResponse loginResponseData;
    String accessToken;
    Typeface regTypeFace, mediumTypeFace, semiBoldTypeFace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);
        getApplicationInstance().getUtilsClassInstance().transparentStatusAndNavigation(this);

        // Only the toolbar arrow sets these exit and enter animations. The system back button
        // keeps the default transition.
        navigationImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.exit, R.anim.enter);
            }
        });

        init();
        clickListeners();
    }

    /**
     * Fonts are applied first, then the token is read, and only then is the presenter created and
     * the request sent. The token must exist before getDriverProfile is called.
     */
    void init() {
        regTypeFace = UIStyleUtils.setRegularFontType(this);
        mediumTypeFace = UIStyleUtils.setMediumFontType(this);
        semiBoldTypeFace = UIStyleUtils.setSemiBoldFontType(this);

        lblProfile.setTypeface(semiBoldTypeFace);
        txtUserName.setTypeface(semiBoldTypeFace);
        txtVehicleId.setTypeface(regTypeFace);
        labelInformation.setTypeface(regTypeFace);
        txtPersonalInfo.setTypeface(mediumTypeFace);
        txtAccountInfo.setTypeface(mediumTypeFace);
        txtCardsInfo.setTypeface(mediumTypeFace);
        txtAbout.setTypeface(mediumTypeFace);

        mPreferencesRepository = getApplicationInstance().getSharedPrefsInstance();
        gson = new Gson();
        // The preference under "login_response" holds a JSON LoginResponse that Gson maps back
        // into an object.
        String loginResponse = mPreferencesRepository.getStringValue("login_response");
        loginResponseData = gson.fromJson(loginResponse, LoginResponse.class);
        accessToken = loginResponseData.getAccessToken();
        // The progress view stays up until one of the two profile callbacks hides it.
        UIStyleUtils.getInstance().showProgressingView(this);
        // The activity implements ProfileAPIPresenter.ViewInteract, and the callbacks below are
        // its implementations of that interface.
        profileAPIContract = new ProfileAPIPresenter(this, this, getApplicationInstance());
        profileAPIContract.getDriverProfile(accessToken);
    }

    void clickListeners() {
        personalInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These extra values must match the strings compared in
                // ProfileDetailsActivity.init: "personal_info", "account_info" and "cards_info".
                Intent _intent = new Intent(ProfilePageActivity.this, ProfileDetailsActivity.class);
                _intent.putExtra("intent", "personal_info");
                startActivity(_intent);
            }
        });
        accountInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent _intent = new Intent(ProfilePageActivity.this, ProfileDetailsActivity.class);
                _intent.putExtra("intent", "account_info");
                startActivity(_intent);
            }
        });
        cardsInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent _intent = new Intent(ProfilePageActivity.this, ProfileDetailsActivity.class);
                _intent.putExtra("intent", "cards_info");
                startActivity(_intent);
            }
        });
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The about row goes to WebViewActivity instead, under the same "intent" key with
                // the value "about".
                Intent _intent = new Intent(ProfilePageActivity.this, WebViewActivity.class);
                _intent.putExtra("intent", "about");
                startActivity(_intent);
            }
        });
    }

    @Override
    public void onSuccessGetPaymentCard(List<PaymentCardsResponse> paymentCardsResponseList) {

    }

    @Override
    public void onFailurePaymentCard(String message) {

    }

    @Override
    public void onSuccessPaymentCardAdd(PaymentCardsResponse paymentCardsResponse) {
        
    }

    @Override
    public void onSuccessCardAction(String message) {

    }

    @Override
    public void onSuccessDriverProfile(DriverProfile driverProfile) {
        try {
            // Hiding the progress view comes first, so the spinner clears even if a later line
            // throws into the catch below.
            UIStyleUtils.getInstance().hideProgressingView(this);
            // Joins first name and surname with one space, for example "Ann" and "Lee" give "Ann
            // Lee".
            txtUserName.setText(driverProfile.getFirstname() + " " + driverProfile.getSurname());
            txtVehicleId.setText(driverProfile.getCallsign());
            // A null or empty image URL shows a text avatar. Its letter comes from the login
            // response name, not the profile, so "Ann Lee" gives "A".
            if (driverProfile.getImageUrl() == null || driverProfile.getImageUrl().equals("")) {
                String profileInitial = String.valueOf(loginResponseData.getName().charAt(0));
                textProfileImage.setVisibility(View.VISIBLE);
                textProfileImage.setText(profileInitial);
            } else {
                textProfileImage.setVisibility(View.GONE);
                imageViewAvatar.setVisibility(View.VISIBLE);
                // Only this branch makes the image view visible. Picasso loads the URL, applies
                // CircleTransform and sets the result into imageViewAvatar.
                Picasso.with(this).load(driverProfile.getImageUrl()).transform(new CircleTransform()).into(imageViewAvatar);
            }
        } catch (Exception e) {
            // An empty login name makes charAt(0) throw StringIndexOutOfBoundsException. It is
            // printed here, and the progress view is already hidden.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailureDriverProfile(String message) {
        try {
            UIStyleUtils.getInstance().hideProgressingView(this);
            // On failure the presenter's message is shown as a banner, then the same
            // initial-letter avatar is used as when the profile has no image.
            UIStyleUtils.showBannerToast(getApplicationContext(), message);
            String profileInitial = String.valueOf(loginResponseData.getName().charAt(0));
            textProfileImage.setVisibility(View.VISIBLE);
            textProfileImage.setText(profileInitial);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccessUpdateVehicles(String message) {

    }

    @Override
    public void onFailureDriverVehicles(String message) {

    }

    @Override
    public void onSuccessGetVehicles(List<DriverVehicle> driverVehicleList) {

    }

    @Override
    public void onUpdateDriverData(String message) {

    }
}
