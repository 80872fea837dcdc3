/*
 * Collects a username and submits a password-reset request through AuthPresenter. onCreate binds
 * the views and calls init. init styles them, keeps the submit button dulled and disabled while
 * the field is empty, and wires back navigation, focus styling and submission. Submitting checks
 * connectivity, shows a progress view and calls forgotPwd. The presenter's onSuccessForgotPwd or
 * onFailureForgotPwd then hides that view and shows a dialog. The login and token callbacks of the
 * shared view interface do nothing here.
 */
package com.caltelin.driverapp.auth.activities;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltelin.driverapp.auth.contract.AuthContract;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.auth.presenter.AuthPresenter;
import com.caltelin.driverapp.common.activities.BaseActivity;
import com.caltelin.driverapp.common.utils.CustomTypefaceSpan;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import retrofit2.Response;

public class ForgotPwdActivity extends BaseActivity implements AuthPresenter.ViewInteract{

    AuthContract authContract;

    /**
     * Loaded in init and applied to individual views and to the input hint.
     */
    Typeface boldTypeFace;
    Typeface regTypeFace;
    Typeface mediumTypeFace;
    Typeface semiBoldTypeFace;

    @BindView(R.id.navigation_layout)
    LinearLayout navigationLayout;
    @BindView(R.id.img_back)
    ImageView imgBack;

    @BindView(R.id.lbl_main_header)
    TextView lblMainHeader;
    @BindView(R.id.lbl_sub_header)
    TextView lblSubHeader;
    @BindView(R.id.lbl_instruction)
    TextView lblInstruction;
    @BindView(R.id.edit_emailID)
    EditText edit_emailID;
    @BindView(R.id.btnSubmit)
    Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pwd);
        ButterKnife.bind(this);

        // init reads every bound view, so it must follow ButterKnife.bind.
        init();

    }


    void init(){

        regTypeFace = UIStyleUtils.setRegularFontType(ForgotPwdActivity.this);
        boldTypeFace = UIStyleUtils.setBoldFontType(ForgotPwdActivity.this);
        mediumTypeFace = UIStyleUtils.setMediumFontType(ForgotPwdActivity.this);
        semiBoldTypeFace = UIStyleUtils.setSemiBoldFontType(ForgotPwdActivity.this);

        lblMainHeader.setTypeface(boldTypeFace);
        lblSubHeader.setTypeface(regTypeFace);
        edit_emailID.setTypeface(mediumTypeFace);
        btnSubmit.setTypeface(semiBoldTypeFace);
        lblInstruction.setTypeface(regTypeFace);

        // The span runs from 0 to the text's length, which is 8 for "Username", so the whole hint
        // is drawn in the regular typeface while typed text keeps the medium one.
        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(regTypeFace);
        SpannableString username = new SpannableString("Username");
        username.setSpan(typefaceSpan,
                0,
                username.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        edit_emailID.setHint(username);

        // A TextWatcher fires only on edits, so the button's starting state has to be set here.
        // With an empty field the button starts dulled and disabled.
        if(edit_emailID.getText().toString().equals("")){
            btnSubmit.getBackground().setColorFilter(getResources().getColor(R.color.color_primary_dull), PorterDuff.Mode.SRC_IN);
            btnSubmit.setEnabled(false);
        }

        // Created before the submit listener below needs it. This screen receives results through
        // the ViewInteract callbacks it implements.
        authContract = new AuthPresenter(ForgotPwdActivity.this,this,getApplicationInstance());

        getApplicationInstance().getUtilsClassInstance().transparentStatusAndNavigation(ForgotPwdActivity.this);

        navigationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit animation is applied right after finish, the same order onBackPressed
                // uses.
                finish();
                UIStyleUtils.animateExitPageTransition(ForgotPwdActivity.this);
            }
        });

        edit_emailID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus is shown by swapping the whole background drawable. Leaving the field
                // restores the unselected one.
                if(hasFocus){
                    edit_emailID.setBackground(getResources().getDrawable(R.drawable.custom_edit_text_selected_button_bg));
                }else{
                    edit_emailID.setBackground(getResources().getDrawable(R.drawable.custom_edit_text_unselected_button_bg));
                }
            }
        });


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection, no request is made and no progress view appears; only an
                // alert is shown.
                if(FunctionUtils.isInternetConnected(ForgotPwdActivity.this)){
                    UIStyleUtils.getInstance().showProgressingView(ForgotPwdActivity.this);
                    // Sends the field's text exactly as typed, including any surrounding spaces.
                    authContract.forgotPwd(edit_emailID.getText().toString());
                }else{
                    UIStyleUtils.showAlertDialog(ForgotPwdActivity.this
                                    ,"No Internet"
                                    ,"Please check your internet connection!"
                                    ,"OK"
                                    ,""
                                    ,false);
                }
            }
        });

        edit_emailID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the exact empty string disables the button. A single space counts as input
                // and enables it.
                if(s.toString().equals("")){
                    btnSubmit.getBackground().setColorFilter(getResources().getColor(R.color.color_primary_dull), PorterDuff.Mode.SRC_IN);
                    btnSubmit.setEnabled(false);
                }else{
                    btnSubmit.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                    btnSubmit.setEnabled(true);
                }
            }
        });

    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        UIStyleUtils.animateExitPageTransition(ForgotPwdActivity.this);
    }


    /**
     * Left empty because this screen never calls loginUser, so the login result callbacks carry
     * nothing for it.
     */
    @Override
    public void onSuccessLogin(Response<LoginResponse> loginResponse) {

    }

    @Override
    public void onFailureLogin(String name, String cause) {

    }

    @Override
    public void onSuccessForgotPwd(String message) {
        // Hides the progress view shown on submit before presenting the server's message.
        UIStyleUtils.getInstance().hideProgressingView(ForgotPwdActivity.this);
        UIStyleUtils.showAlertDialog(ForgotPwdActivity.this
                        ,"Request Submitted"
                        ,message
                        ,"OK"
                        ,""
                        ,true);

    }

    @Override
    public void onFailureForgotPwd(String title) {
        UIStyleUtils.getInstance().hideProgressingView(ForgotPwdActivity.this);
        // The failure text is shown as the dialog title, with an empty body.
        UIStyleUtils.showAlertDialog(ForgotPwdActivity.this
                ,title
                ,""
                ,"OK"
                ,""
                ,true);

    }

    @Override
    public void onFinishNewToken(String token) {

    }



}
