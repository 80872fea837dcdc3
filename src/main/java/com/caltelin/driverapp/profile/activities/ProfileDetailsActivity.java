/*
 * Loads one of three profile sub-screens as a fragment into a single container and decides whether
 * a back press pops a nested screen or closes the activity. The "intent" string extra picks the
 * first fragment in init. Both the navigation row and the system back button go through
 * onBackPressed. That method looks fragments up by their tag strings, so the nested screens must
 * be added with tags equal to their simple class names.
 */
package com.caltelin.driverapp.profile.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltelin.driverapp.common.activities.BaseActivity;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.profile.fragments.AccountInfoFragment;
import com.caltelin.driverapp.profile.fragments.AddPaymentCardsFragment;
import com.caltelin.driverapp.profile.fragments.ChangePasswordFragment;
import com.caltelin.driverapp.profile.fragments.PaymentCardDetailsFragment;
import com.caltelin.driverapp.profile.fragments.PaymentCardsListFragment;
import com.caltelin.driverapp.profile.fragments.PersonalInfoFragment;
import com.excel.cab9.driversapp.R;

public class ProfileDetailsActivity extends BaseActivity {
    @BindView(R.id.img_back)
    ImageView navigationImg;
    @BindView(R.id.navigation_layout)
    LinearLayout navigationLayout;
    @BindView(R.id.fragment_container)
    FrameLayout fragmentContainer;
    Typeface semiBoldTypeFace;
    @BindView(R.id.lbl_profile)
    TextView lblProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_details);
        // Binding has to follow setContentView because the bound fields are looked up in the
        // inflated layout; before this call they are all null.
        ButterKnife.bind(this);
        getApplicationInstance().getUtilsClassInstance().transparentStatusAndNavigation(this);

        // Sends the navigation row through the same logic as the system back button, so a nested
        // screen is popped instead of the whole activity closing.
        navigationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        init();
    }

    void init() {
        semiBoldTypeFace = UIStyleUtils.setSemiBoldFontType(this);
        lblProfile.setTypeface(semiBoldTypeFace);

        // With no extras, or a value other than the three handled strings, no fragment is added
        // and the container stays empty.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            String type = data.getString("intent");
            if (type.equals("personal_info")) {
                PersonalInfoFragment personalInfoFragment = new PersonalInfoFragment();
                // The tag is the simple class name, here "PersonalInfoFragment". The first
                // fragment is put on the back stack, but onBackPressed only pops for the three
                // nested screens, so a back press on this first screen finishes the activity.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, personalInfoFragment,
                        personalInfoFragment.getClass().getSimpleName())
                        .addToBackStack(null)
                        .commit();
            } else if (type.equals("account_info")) {
                AccountInfoFragment accountInfoFragment = new AccountInfoFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, accountInfoFragment, accountInfoFragment.getClass()
                                .getSimpleName()).
                        addToBackStack(null).commit();
            } else if (type.equals("cards_info")) {
                PaymentCardsListFragment paymentCardsListFragment = new PaymentCardsListFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, paymentCardsListFragment,
                                paymentCardsListFragment.getClass().getSimpleName())
                        .addToBackStack(null)
                        .commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // findFragmentByTag returns null when no fragment has that tag, and instanceof is
            // false for null, so the isVisible calls below are never reached on a missing
            // fragment.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("ChangePasswordFragment");
            Fragment addPaymentCardsFragment = getSupportFragmentManager().
                    findFragmentByTag("AddPaymentCardsFragment");
            Fragment paymentCardDetailsFragment = getSupportFragmentManager()
                    .findFragmentByTag("PaymentCardDetailsFragment");
            // The first visible match wins and pops exactly one entry. Example: list, then card
            // details; the first back pops to the list, where none of the three tags is visible,
            // so the second back finishes.
            if ((fragment instanceof ChangePasswordFragment) && fragment.isVisible()) {
                getSupportFragmentManager().popBackStack();
            } else if((addPaymentCardsFragment instanceof AddPaymentCardsFragment)&& addPaymentCardsFragment.isVisible()) {
                getSupportFragmentManager().popBackStack();
            } else if((paymentCardDetailsFragment instanceof PaymentCardDetailsFragment)&& paymentCardDetailsFragment.
                    isVisible()) {
                getSupportFragmentManager().popBackStack();
            } else {
                finish();
            }
        } catch (Exception e) {
            // Any exception is printed and the back press otherwise does nothing.
            e.printStackTrace();
        }
    }
}
