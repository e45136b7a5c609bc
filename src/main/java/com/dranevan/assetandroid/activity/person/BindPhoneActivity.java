/*
 * Binds a mobile number to the session user by SMS verification, moving between two panels:
 * `llUnbind` shows the current state and `llBind` holds the number and code form. Asking for a
 * code starts a 60-second countdown on the code label. A failed request, or a tap on the change
 * button, stops the countdown early and resets it. A successful bind writes the number into the
 * session user and brings back the status panel with the view and change buttons. The view button
 * checks READ_CONTACTS before opening the contacts screen and closing this one.
 */
package com.dranevan.assetandroid.activity.person;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.im.PhoneContactActivity;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 *绑定手机
 */
public class BindPhoneActivity extends ToolbarActivity
{
    private ImageView ivPhone;
    private TextView tvPhoneHint;
    private Button btnBind;
    private Button btnView;
    private Button btnChange;
    /**
     * Status panel; every path in this class that shows it hides `llBind`, and the reverse, so
     * exactly one of the two is visible.
     */
    private LinearLayout llUnbind;
    private ConstraintLayout llBind;
    private EditText etNumber;
    private EditText etVerifyCode;
    private Button btnEnsure;
    private TextView tvVerifyCode;
    /**
     * Created in `initListeners` and set to null in `onDestroy`, which is why the callbacks check
     * it for null.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_bind_phone );
        initComonEventListener();
        // `initViews` must run before `initListeners`, because the text watchers and the timer use
        // `etNumber`, `etVerifyCode` and `tvVerifyCode`, which are only looked up there.
        initViews();
        initListeners();
    }

    private void initViews()
    {
        ivPhone = (ImageView) findViewById( R.id.bind_phone_iv_phone );
        tvPhoneHint = (TextView) findViewById( R.id.bind_phone_tv_phone_hint );
        btnBind = (Button) findViewById( R.id.bind_phone_btn_bind );
        btnView = (Button) findViewById( R.id.bind_phone_btn_view );
        btnChange = (Button) findViewById( R.id.bind_phone_btn_change );
        llUnbind = (LinearLayout) findViewById( R.id.bind_phone_ll_unbind );
        llBind = (ConstraintLayout) findViewById( R.id.bind_phone_ll_bind );
        etNumber = (EditText) findViewById( R.id.bind_phone_et_number );
        etVerifyCode = (EditText) findViewById( R.id.bind_phone_et_verify_code );
        btnEnsure = (Button) findViewById( R.id.bind_phone_btn_ensure );
        tvVerifyCode = (TextView) findViewById( R.id.bind_phone_tv_verify_code );

        btnBind.setOnClickListener( this );
        btnView.setOnClickListener( this );
        btnChange.setOnClickListener( this );
        btnEnsure.setOnClickListener( this );
        tvVerifyCode.setOnClickListener( this );

        // Start in the unbound state: the status panel is shown, and the buttons that only make
        // sense once a number is bound are hidden.
        btnView.setVisibility( View.GONE );
        btnChange.setVisibility( View.GONE );
        llUnbind.setVisibility( View.VISIBLE );
        llBind.setVisibility( View.GONE );
    }

    private void initListeners()
    {
        etNumber.addTextChangedListener( new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                updateSubmitButton();
            }
        } );

        etVerifyCode.addTextChangedListener( new TextWatcher()
        {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                updateSubmitButton();
            }
        } );

        // Counts down 60 s in 1 s steps. The label shows the separate counter `i` rather than
        // `millisUntilFinished`, so the first tick shows 60 and each later tick one less.
        countDownTimer = new CountDownTimer( 60000, 1000 )
        {
            int i = 60;
            @Override
            public void onTick(long millisUntilFinished)
            {
                tvVerifyCode.setEnabled( false );
                // `Locale.US` keeps the digits in ASCII whatever the device locale is.
                tvVerifyCode.setText( String.format( Locale.US, getResources().getString( R.string.login_resent_sms_state ), i ) );
                tvVerifyCode.setTextColor( ContextCompat.getColor( BindPhoneActivity.this, R.color.colorText4) );

                // The guard stops the counter at 0 if ticks outlast the count.
                if( i > 0 ) i--;
            }

            @Override
            public void onFinish()
            {
                tvVerifyCode.setText( "重新获取" );
                tvVerifyCode.setEnabled( true );
                tvVerifyCode.setTextColor( ContextCompat.getColor( BindPhoneActivity.this, R.color.colorText3) );
                // Resetting here means any later `start()` counts from 60 again. This includes the
                // manual `onFinish()` calls after `cancel()`.
                i = 60;
            }
        };
    }

    private void updateSubmitButton()
    {
        // Both fields must be filled: the number must be exactly 11 characters and the code at
        // least one. For example, a 10-digit number keeps the button disabled whatever the code
        // holds.
        boolean enabled = getEditTextStr( etNumber ).length() == 11
            && getEditTextStr( etVerifyCode ).length() > 0;

        btnEnsure.setEnabled( enabled );
        btnEnsure.setAlpha( enabled ? 1.0f : 0.5f );
    }

    @Override
    public void onClick(View v)
    {
        super.onClick( v );
        int viewId = v.getId();
        if( viewId == R.id.bind_phone_btn_bind )
        {
            llUnbind.setVisibility( View.GONE );
            llBind.setVisibility( View.VISIBLE );
        }
        else if( viewId == R.id.bind_phone_btn_view )
        {
            checkContactsPermission();
        }
        else if( viewId == R.id.bind_phone_btn_change )
        {
            // `cancel()` does not call `onFinish()`, so it is called by hand to re-enable the
            // label and reset the counter. The text set next must come after it, or `onFinish`
            // would leave "重新获取" on the label.
            if( countDownTimer != null ) { countDownTimer.cancel(); countDownTimer.onFinish(); }
            tvVerifyCode.setText( getResources().getString( R.string.action_get_verify_code ) );
            llUnbind.setVisibility( View.GONE );
            llBind.setVisibility( View.VISIBLE );
        }
        else if ( viewId == R.id.bind_phone_btn_ensure )
        {
            bindPhone();
        }
        else if( viewId == R.id.bind_phone_tv_verify_code )
        {
            requestSmsCode();
        }
    }

    private void bindPhone()
    {
        // Captured as final so the callback stores and shows the number that was submitted, even
        // if the field is edited while the request is in flight.
        final String mobile = etNumber.getText().toString().trim();
        Map<String, String> param = new HashMap<>();
        param.put( "phone", mobile );
        param.put( "code", etVerifyCode.getText().toString().trim() );

        ApiClient.getInstance().request( HttpMothod.POST, "/auth/bind-phone", param, new ApiClient.JsonCallback()
        {
            @Override
            public void onSuccess(Map map)
            {
                if( map == null ) return;

                // Only an explicit true `success` counts. A null body, a missing key or false
                // leaves the screen unchanged and shows no message.
                Boolean result = (Boolean)map.get( "success" );
                if( result == null || !result.booleanValue() ) return;

                // Updates the in-memory session user, so the new number is seen wherever that
                // object is read.
                UserSession.getInstance().getUserInfo().setMobile_phone( mobile );
                showBoundPhone( mobile );
            }

            @Override
            public void onFailure(int statusCode, int code, Map map)
            {
                showShortToast( BindPhoneActivity.this, "绑定失败" );
            }
        } );
    }

    private void showBoundPhone(String mobile)
    {
        ivPhone.setImageResource( R.drawable.phonenum_hadset_pic );
        tvPhoneHint.setText( String.format( "%s: %s", getResources().getString( R.string.prompt_phone_num ), mobile ) );
        btnBind.setVisibility( View.GONE );
        btnView.setVisibility( View.VISIBLE );
        btnChange.setVisibility( View.VISIBLE );
        llUnbind.setVisibility( View.VISIBLE );
        llBind.setVisibility( View.GONE );
    }

    private void requestSmsCode()
    {
        String mobile = etNumber.getText().toString().trim();
        // Only the length is checked, the same 11-character rule `updateSubmitButton` uses; digits
        // are not validated here.
        if( mobile.length() != 11 )
        {
            showShortToast( this, getResources().getString( R.string.tips_login_check_phone_input ) );
            return;
        }

        // The label is disabled and the countdown started before the request goes out, so repeated
        // taps cannot send more requests while one is pending.
        tvVerifyCode.setEnabled( false );
        countDownTimer.start();

        Map<String, String> param = new HashMap<>();
        // The field is read again; this endpoint takes the key `phone_number`, while the bind call
        // uses `phone`.
        param.put( "phone_number", etNumber.getText().toString().trim() );
        param.put( "scope", "bind_phone" );
        ApiClient.getInstance().request( HttpMothod.POST, "/auth/sms", param, new ApiClient.JsonCallback()
        {
            @Override
            public void onSuccess(Map map)
            {
                showShortToast( BindPhoneActivity.this, getResources().getString( R.string.tips_login_sms_sent ) );
            }

            @Override
            public void onFailure(int statusCode, int code, Map map)
            {

                // A server message is shown only for HTTP 400 with a body that has `msg`. Other
                // failures show nothing but still reset the countdown.
                if( statusCode == 400 && null != map )
                {
                    String toast = (String)map.get( "msg" );
                    if( null != toast ) showLongToast( BindPhoneActivity.this, toast );
                }

                // The timer is null once the activity is destroyed, so a late failure callback
                // stops here.
                if( countDownTimer == null ) return;
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
        } );
    }

    private void checkContactsPermission()
    {
        // Below API 23, permissions are granted at install time, so no runtime request is needed.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M )
        {
            openContacts();
            return;
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED)
        {
            // Request code 501 must match the one checked in `onRequestPermissionsResult`.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    501);
        }
        else
        {
            openContacts();
        }
    }

    private void openContacts()
    {
        Intent intent = new Intent(this, PhoneContactActivity.class);
        startActivity(intent);
        // Closes this screen, so leaving the contacts screen does not return here.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == 501)
        {
            // `grantResults` can be empty when the request is interrupted, so the length is
            // checked before indexing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                openContacts();
            }
            else
            {
                showLongToast(this, getResources().getString(R.string.app_tips_permissions_contacts));
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Stops ticks from touching views after destruction. Clearing the field also makes a
        // pending SMS failure callback skip the timer.
        if(countDownTimer != null)
        {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}
