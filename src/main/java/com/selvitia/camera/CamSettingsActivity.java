/*
 * Lists the connected camera's settings, then fixed rows for Wi-Fi, SD card format and reset, and
 * turns taps into camera commands. The adapter and the click handler both reread the camera's
 * command list on each call. A position below its size is a setting, and any later position
 * indexes EXTRA_ROWS. A setting tap opens a single-choice dialog whose choice is sent with
 * setting(), while the extra rows open the Wi-Fi dialog or an OK/cancel confirmation first. Each
 * command reports through ResultListener, and an Amba camera's refresh listener is set in onCreate
 * and cleared in onDestroy.
 */
package com.selvitia.camera;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.selvitia.camera.amba.AmbaCamera;
import com.selvitia.camera.core.SJCamManager;
import com.selvitia.camera.core.SJCamResponse;
import com.selvitia.camera.core.SJCamera;
import com.selvitia.camera.core.SJCameraSettingItem;
import com.selvitia.camera.core.callback.SJCamResponseListener;
import com.selvitia.camera.utils.ToastUtils;
import com.selvitia.camera.widget.CamWifiSettingDialog;

import java.util.Collections;
import java.util.List;

/**
 * Every setting of the connected camera with its current value, then three rows: the camera's
 * Wi-Fi, formatting the SD card and resetting the camera.
 */
public class CamSettingsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * String resource ids that serve both as the extra rows' labels and as the keys of the switch
     * in onItemClick. The rows follow the settings, so with 5 settings, position 6 gives
     * EXTRA_ROWS[6 - 5], the SD card format row.
     */
    private static final int[] EXTRA_ROWS = {R.string.ui_cam_wifi, R.string.ui_format_sdcard, R.string.ui_reset_camera};

    private SJCamera mCamera;
    private SettingsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_settings);
        // Without a camera, mCamera would be null for every later call, so the screen closes. The
        // return is needed because finish() does not stop the rest of onCreate from running.
        if (!SJCamManager.hasCamera()) {
            finish();
            return;
        }
        mCamera = SJCamManager.getCamera();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.camera_settings);
        // setSupportActionBar above installs the toolbar, so the support action bar is not null
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAdapter = new SettingsAdapter();
        ListView listView = findViewById(R.id.lv_cam_settings);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // The Amba camera queries each setting's options after connecting; show them once they
        // arrive.
        if (mCamera instanceof AmbaCamera) {
            ((AmbaCamera) mCamera).setOnRefreshDataListener(new AmbaCamera.OnRefreshDataListener() {
                @Override
                public void refreshData() {
                    // refreshData's caller thread is not fixed here, so the adapter is notified on
                    // the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    /**
     * The camera's setting items, read each time: the Amba camera fills in their options later.
     */
    private List<SJCameraSettingItem> items() {
        List<SJCameraSettingItem> items = mCamera.getAllCommands();
        return items != null ? items : Collections.<SJCameraSettingItem>emptyList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<SJCameraSettingItem> items = items();
        // The list is read again at click time, so the split between setting rows and extra rows
        // matches what getCount used.
        if (position < items.size()) {
            showOptions(items.get(position));
            return;
        }
        switch (EXTRA_ROWS[position - items.size()]) {
            case R.string.ui_cam_wifi:
                CamWifiSettingDialog dialog = new CamWifiSettingDialog(this);
                dialog.setOnInputValueListener(new CamWifiSettingDialog.OnInputValueListener() {
                    @Override
                    public void onInputValue(String ssid, String password) {
                        // Only Wi-Fi values entered and confirmed in the dialog reach the camera.
                        // The screen stays open afterwards.
                        mCamera.setCameraWifi(ssid, password, new ResultListener(R.string.ui_wifi_done, false));
                    }
                });
                dialog.show();
                break;
            case R.string.ui_format_sdcard:
                confirm(R.string.ui_format_confirm, new Runnable() {
                    @Override
                    public void run() {
                        mCamera.formatCameraSDCard(new ResultListener(R.string.ui_format_done, false));
                    }
                });
                break;
            case R.string.ui_reset_camera:
                confirm(R.string.ui_reset_confirm, new Runnable() {
                    @Override
                    public void run() {
                        // The camera restarts with its defaults, so this screen closes after it.
                        mCamera.reSetCamera(new ResultListener(R.string.ui_reset_done, true));
                    }
                });
                break;
        }
    }

    /**
     * The action runs only on OK. Cancel has no listener and only dismisses the dialog.
     */
    private void confirm(int message, final Runnable action) {
        new AlertDialog.Builder(this).setMessage(message).setNegativeButton(R.string.dialog_cancel, null).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                action.run();
            }
        }).show();
    }

    /**
     * Offers the item's options with the current one checked and sends the chosen one's command.
     */
    private void showOptions(final SJCameraSettingItem item) {
        // A setting without options, such as an Amba one whose options have not arrived yet, does
        // nothing when tapped.
        if (item.items == null || item.items.isEmpty()) {
            return;
        }
        String[] names = new String[item.items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = item.items.get(i).value;
        }
        // When findOption gives null, indexOf returns -1, and the dialog then shows no option
        // checked.
        int checked = item.items.indexOf(item.findOption(item.value));
        new AlertDialog.Builder(this).setTitle(item.name).setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes on the first tap, so each choice sends exactly one command.
                dialog.dismiss();
                // The camera receives the setting's cmd with the chosen option's command, not its
                // shown value. A 0 message means no toast on success, only the list refresh.
                mCamera.setting(item.cmd, item.items.get(which).command, new ResultListener(0, false));
            }
        }).show();
    }

    /**
     * Shows how a camera call went: the given message on success (none when 0) or a failure
     * message; the list then shows the camera's current values.
     */
    private class ResultListener implements SJCamResponseListener<SJCamResponse> {
        /**
         * String resource to toast on success, or 0 for none.
         */
        private final int mDoneMessage;
        /**
         * True when the screen must close after a successful call.
         */
        private final boolean isFinish;

        ResultListener(int doneMessage, boolean finish) {
            mDoneMessage = doneMessage;
            isFinish = finish;
        }

        @Override
        public void onResponseSuccess(SJCamResponse response) {
            // A null or unsuccessful reply counts as a failure: the failure toast shows and the
            // list is not refreshed.
            if (response == null || !response.isSuccess()) {
                onResponseError();
                return;
            }
            if (mDoneMessage != 0) {
                ToastUtils.show(CamSettingsActivity.this, mDoneMessage);
            }
            // The adapter rereads items() here, so rows show whatever values the camera object now
            // holds.
            mAdapter.notifyDataSetChanged();
            // The screen closes only after the success toast, so the message is still shown.
            if (isFinish) {
                finish();
            }
        }

        @Override
        public void onResponseError() {
            ToastUtils.show(CamSettingsActivity.this, R.string.ui_action_failed);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera stops calling into this screen's adapter once it is gone. If onCreate
        // finished early, mCamera is null and this is skipped.
        if (mCamera instanceof AmbaCamera) {
            ((AmbaCamera) mCamera).setOnRefreshDataListener(null);
        }
    }

    private class SettingsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With no settings, or a null command list, the list still has the 3 extra rows.
            return items().size() + EXTRA_ROWS.length;
        }

        @Override
        public Object getItem(int position) {
            // Extra rows have no data item.
            return position < items().size() ? items().get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled view is refilled completely below, so it carries nothing over from
                // its last row.
                convertView = getLayoutInflater().inflate(R.layout.item_cam_setting, parent, false);
            }
            TextView name = convertView.findViewById(R.id.tv_setting_name);
            TextView value = convertView.findViewById(R.id.tv_setting_value);
            List<SJCameraSettingItem> items = items();
            if (position < items.size()) {
                SJCameraSettingItem item = items.get(position);
                name.setText(item.name);
                value.setText(shownValue(item));
            } else {
                name.setText(EXTRA_ROWS[position - items.size()]);
                // Clears any value text left over from a setting row this view showed before.
                value.setText(null);
            }
            return convertView;
        }

        /**
         * The shown name of the option whose command is the current value, else the value itself.
         */
        private String shownValue(SJCameraSettingItem item) {
            SJCameraSettingItem.Items option = item.findOption(item.value);
            // The raw value is the fallback when no option matches it, for example before an Amba
            // camera's options arrive.
            return option != null ? option.value : item.value;
        }
    }
}
