/*
 * Dialog builder that asks for a Wi-Fi name and password, with the name prefilled from the network
 * the phone is connected to. show() builds the dialog and replaces the positive button's handler
 * once it is shown, so a tap runs onClickPositive, which validates both fields and dismisses only
 * when they pass. Valid values go to the OnInputValueListener set with setOnInputValueListener.
 */
package com.selvitia.camera.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.selvitia.camera.R;

public class CamWifiSettingDialog extends AlertDialog.Builder {

    private final TextInputLayout mNameInput;
    private final TextInputLayout mPasswordInput;
    private OnInputValueListener mListener;

    public CamWifiSettingDialog(Context context) {
        super(context);
        View view = View.inflate(context, R.layout.dialog_set_cam_wifi, null);
        setView(view);

        mNameInput = view.findViewById(R.id.til_name);
        mPasswordInput = view.findViewById(R.id.til_password);

        // Back and outside touches cannot close the dialog; the positive button starts out with no
        // listener, and show() attaches the real handler later.
        setCancelable(false);
        setNegativeButton(R.string.dialog_cancel, null);
        setPositiveButton(R.string.dialog_ok, null);

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The reported SSID comes wrapped in double quotes, for example "\"Home\"", which are
        // stripped below.
        String ssid = wifiManager.getConnectionInfo().getSSID();

        // Off Wi-Fi, or without the location permission, Android returns its placeholder, which
        // is no name to prefill.
        if (!TextUtils.isEmpty(ssid) && !WifiManager.UNKNOWN_SSID.equals(ssid)) {
            // Every double quote is removed, including any inside the name itself.
            ssid = ssid.replace("\"", "");
        } else {
            ssid = "";
        }

        mNameInput.getEditText().setText(ssid);
        mNameInput.getEditText().setSelection(ssid.length());
    }

    @Override
    public AlertDialog show() {
        // The handler is attached in onShow because buttons exist only after the dialog is shown,
        // and replacing the default handler keeps the dialog open when validation fails.
        final AlertDialog alertDialog = create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickPositive(alertDialog);
                    }
                });
            }
        });
        alertDialog.show();
        return alertDialog;
    }

    private void onClickPositive(AlertDialog alertDialog) {
        CharSequence ssidStr = mNameInput.getEditText().getText();
        CharSequence pwdStr = mPasswordInput.getEditText().getText();

        String name = ssidStr.toString();
        String password = pwdStr.toString();

        Context context = getContext();

        // The name must be 1 to 32 characters; each failing check shows its error and returns, so
        // the password is checked only after the name passes.
        if (TextUtils.isEmpty(name)) {
            mNameInput.setError(context.getString(R.string.camcore_wifi_tip_name_is_required));
            return;
        } else if (name.length() > 32) {
            mNameInput.setError(context.getString(R.string.camcore_wifi_tip_wrong_format));
            return;
        } else {
            mNameInput.setErrorEnabled(false);
        }

        // The password must be 8 to 26 characters, so "1234567" shows the length error and 27
        // characters show the format error.
        if (TextUtils.isEmpty(password)) {
            mPasswordInput.setError(context.getString(R.string.camcore_wifi_tip_password_is_required));
            return;
        } else if (password.length() < 8) {
            mPasswordInput.setError(context.getString(R.string.camcore_wifi_password_length_wrong));
            return;
        } else if (password.length() > 26) {
            mPasswordInput.setError(context.getString(R.string.camcore_wifi_tip_wrong_format));
            return;
        } else {
            mPasswordInput.setErrorEnabled(false);
        }

        // The listener, if set, gets the values before the dialog is dismissed.
        if (mListener != null) {
            mListener.onInputValue(name, password);
        }

        alertDialog.dismiss();
    }

    public void setOnInputValueListener(OnInputValueListener listener) {
        mListener = listener;
    }

    public interface OnInputValueListener {
        void onInputValue(String ssid, String password);
    }


}
