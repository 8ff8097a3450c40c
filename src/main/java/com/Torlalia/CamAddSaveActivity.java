/*
 * Collects the settings for a new camera and stores it through the application object. The camera
 * comes from one of three sources: a search result passed in, a scanned QR string, or plain manual
 * entry. onCreate reads the intent extras into fields, and initWidget fills and locks the form
 * from them. The connection-mode radio group then updates internet_mode and the visible fields.
 * saveAction validates the form, builds an Ipcamera, hands it to app.addCam, and on success
 * returns to MainActivity after clearing the activity stack kept by the application.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.log.MyLog;
import com.solbevex.utils.CamUtils;

@SuppressLint("NewApi")
@TargetApi(5)
public class CamAddSaveActivity extends Activity {

    /**
     * Raw QR text from the "content" extra, set only for a manual add.
     */
    String qrInfo;
    String id;
    int model;

    int port;
    int ssl = 0;

    String user;
    String pwd;

    String alias;
    EditText aliasEdit;
    EditText userEdit;
    EditText pwdEdit;
    EditText idEdit;
    EditText ddnsNameEdit;
    EditText ddnsPortEdit;
    TextView idText;

    int same_subnet;
    String host;
    int ddnsPort;
    String ddnsHost;

    /**
     * Connection mode passed to the camera. It starts at 0 and is set to a P2P or DDNS constant by
     * the QR data, the searched id type or the radio group.
     */
    int internet_mode = 0;

    CheckBox sslBox;
    CheckBox ddnsTipBox;

    Button saveBtn;

    CamSearchedInfo camInfo;

    /**
     * Chooses between the two setup paths. It is read once from the intent in onCreate.
     */
    boolean isManualAdd;

    LinearLayout ddnsLayout;
    RelativeLayout ddnsTipLayout;
    RelativeLayout conmodeLayout;
    RelativeLayout idLayout;

    MyApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_save);

        app = (MyApplication) getApplication();
        app.addActivity(this);

        // getExtras() is dereferenced with no check, so every launch must carry extras, including
        // the "munual_add" flag.
        isManualAdd = getIntent().getExtras().getBoolean("munual_add");

        if (!isManualAdd) {
            camInfo = (CamSearchedInfo) getIntent().getExtras().get("searched_info");
            user = getIntent().getExtras().getString("user");
            pwd = getIntent().getExtras().getString("pwd");
            MyLog.p(String.valueOf(user));
        } else {
            qrInfo = (String) getIntent().getExtras().get("content");
            if (qrInfo != null) {
                // QR content is tab-separated: field 0 is the id, field 2 the model. Other content
                // leaves the screen as a plain manual add.
                String[] content = qrInfo.split("\t");
                // Requiring 1 to 9 digits keeps Integer.valueOf within int range. For example,
                // "A1\tx\t7" gives id "A1", model 7 and P2P mode, while "A1\tx\t7b" leaves all
                // three unset.
                if (content.length > 2 && content[2].matches("\\d{1,9}")) {
                    id = content[0];
                    internet_mode = Ipcamera.NET_P2P;
                    model = Integer.valueOf(content[2]);
                }
                System.out.println(content.length);
            }
        }

        System.out.println("----------------" + isManualAdd);
        System.out.println("----------------" + camInfo);
        System.out.println("----------------" + qrInfo);

        // This must run after the extras are parsed, because initWidget prefills from user, pwd,
        // id and camInfo.
        initWidget();
    }

    private void initWidget() {
        aliasEdit = (EditText) findViewById(R.id.alias);
        userEdit = (EditText) findViewById(R.id.user);
        pwdEdit = (EditText) findViewById(R.id.pwd);

        // Prefill happens only for non-empty values, so the layout's default text stays for null
        // or "".
        if (user != null && user.length() > 0) {
            userEdit.setText(user);
        }

        if (pwd != null && pwd.length() > 0) {
            pwdEdit.setText(pwd);
        }

        idEdit = (EditText) findViewById(R.id.id);

        ddnsNameEdit = (EditText) findViewById(R.id.ddns_name);
        ddnsPortEdit = (EditText) findViewById(R.id.ddns_port);

        idText = (TextView) findViewById(R.id.idText);

        if (id != null) {
            idEdit.setText(id);
            // Removing the key listener makes the id read-only, so a scanned id cannot be edited
            // before saving.
            idEdit.setKeyListener(null);
        }

        ddnsLayout = (LinearLayout) findViewById(R.id.ddns_layout);
        // The DDNS host and port fields start hidden. Only the DDNS radio choice shows them.
        ddnsLayout.setVisibility(View.GONE);

        ddnsTipLayout = (RelativeLayout) findViewById(R.id.ddnstip_layout);
        ddnsTipLayout.setVisibility(View.GONE);

        idLayout = (RelativeLayout) findViewById(R.id.id_layout);
        conmodeLayout = (RelativeLayout) findViewById(R.id.conmode_layout);

        saveBtn = (Button) findViewById(R.id.save_btn);

        sslBox = (CheckBox) findViewById(R.id.ssl_box);
        ddnsTipBox = (CheckBox) findViewById(R.id.ddns_tip_box);

        ddnsTipBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Unchecking hides the DDNS fields, but checking does not show them. The box does
                // change which fields saveAction validates.
                if (isChecked == false) {
                    ddnsLayout.setVisibility(View.GONE);
                }

            }
        });

        // A manual add always starts in P2P mode, whatever the QR parsing set. The radio group can
        // move it to DDNS later.
        if (isManualAdd) {
            idText.setText(getString(R.string.id_text));
            internet_mode = Ipcamera.NET_P2P;
        } else {
            conmodeLayout.setVisibility(View.GONE);
            if (camInfo != null) {
                aliasEdit.setText(camInfo.name);
                idText.setText(getString(R.string.id_text_optional));
                idEdit.setText(camInfo.id);
                idEdit.setKeyListener(null);
                // An id_type of 1 leaves internet_mode at 0. Only 2 and above switch to P2P.
                if (camInfo.id_type != 0) {
                    if (camInfo.id_type >= 2) {
                        internet_mode = Ipcamera.NET_P2P;
                        ((TextView) findViewById(R.id.ddns_tip_text))
                                .setText(getString(R.string.ddns_choose_tip2));
                    }
                }

                if (camInfo.https_flag == 1) {
                    sslBox.setChecked(true);
                }
                // The SSL box mirrors the searched camera's https_flag and cannot be toggled for a
                // searched camera.
                sslBox.setClickable(false);
            }
        }

        RadioGroup conMode = (RadioGroup) findViewById(R.id.conGroup);

        conMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.p2pCon:
                    internet_mode = Ipcamera.NET_P2P;
                    ddnsLayout.setVisibility(View.GONE);
                    idText.setText(getString(R.string.id_text));
                    break;
                case R.id.ddnsCon:
                    internet_mode = Ipcamera.NET_DDNS;
                    ddnsLayout.setVisibility(View.VISIBLE);
                    idText.setText(getString(R.string.id_text_optional));
                    break;
                default:
                    break;
                }
            }
        });
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Click handler dispatched by view id. Back closes the screen with a slide animation, and any
     * other id does nothing.
     */
    public void onClick(View v) {
        System.out.println("v==" + v.getId());
        switch (v.getId()) {
        case R.id.save_btn:
            saveAction();
            break;
        case R.id.title_back:
            finish();
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
            break;
        default:
            break;
        }
    }

    private void saveAction() {
        alias = aliasEdit.getText().toString();

        // Validation runs in a fixed order: alias, then user, then either the id or the DDNS host
        // and port. Each failure shows its own toast and stops before anything is saved.
        if (alias.equals("")) {
            CamUtils.showShortToast(this, getString(R.string.input_alias_tip));
            return;
        }

        user = userEdit.getText().toString();
        if (user.equals("")) {
            CamUtils.showShortToast(this, getString(R.string.input_user_tip_text));
            return;
        }

        id = idEdit.getText().toString();
        // The id is required only in P2P mode with the DDNS tip box unchecked. Otherwise it may be
        // empty, and a host plus a 1 to 9 digit port are required instead.
        if (internet_mode != Ipcamera.NET_DDNS && !ddnsTipBox.isChecked()) {
            if (id.equals("")) {
                CamUtils.showShortToast(this, getString(R.string.input_id_tip));
                return;
            }
        } else {
            ddnsHost = ddnsNameEdit.getText().toString();
            // This local String shadows the int field port. The Ipcamera constructor below
            // receives the field, not this text.
            String port = ddnsPortEdit.getText().toString();
            if (ddnsHost.equals("") || !port.matches("\\d{1,9}")) {
                CamUtils.showShortToast(this,
                        getString(R.string.input_host_port_tip));
                return;
            } else {
                ddnsPort = Integer.valueOf(port);
            }
        }

        // The password is not validated, so an empty password is accepted.
        pwd = pwdEdit.getText().toString();

        if (sslBox.isChecked()) {
            ssl = 1;
        } else {
            ssl = 0;
        }

        // host is passed as it stands. Nothing in this class assigns it.
        Ipcamera cam = new Ipcamera(model, internet_mode, id, alias, host,
                port, ssl, user, pwd, null);

        // The DDNS host and port reach the camera only in DDNS mode. With P2P and the tip box
        // checked they are parsed but not stored.
        if (internet_mode == Ipcamera.NET_DDNS) {
            cam.ddns_host = ddnsHost;
            cam.ddns_port = ddnsPort;
        }

        cam.internet_mode = internet_mode;

        // A false result keeps the screen open and shows the input_same_id_tip message.
        boolean result = app.addCam(cam);

        if (result) {
            final Intent i = new Intent(this, MainActivity.class);

            startActivity(i);
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);

            // The activities kept by the application are closed after MainActivity starts, and
            // this one then finishes itself.
            app.delActivities();
            finish();
        } else {
            CamUtils.showShortToast(this, getString(R.string.input_same_id_tip));
        }
    }
}
