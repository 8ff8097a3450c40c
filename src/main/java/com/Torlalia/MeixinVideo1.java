/*
 * Shows live video from one camera taken from MyApplication.cameraList, together with a
 * temperature label, SpO2 and pulse readings, and buttons for recording, snapshots, music, the
 * light, listening and talking. A background Timer polls the camera every 3 seconds and parses two
 * numbers out of the reply. It posts them to the UI thread, where they are checked against limits
 * kept in SharedPreferences. A reading outside those limits starts a looping alarm sound and a 500
 * ms Timer that blinks the affected label. Camera events arrive through cameraMsg. onStop stops
 * the streams and the poll, and onRestart starts them again, so state flags such as isShowing and
 * isSpeaking are kept across that gap to know what to resume.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbevex.camlib.CamMsgListener;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.internet.CgiNetUtils;
import com.solbevex.log.MyLog;
import com.solbevex.utils.CamUtils;
import com.solbevex.utils.HomeBtnAnimation;
import com.solbevex.view.MySurfaceView3;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class MeixinVideo1 extends Activity implements View.OnClickListener,
        CamMsgListener {
    /**
     * Name of the preferences file that holds the SpO2 limit, both pulse limits and the alarm
     * switch.
     */
    private static final String BMP_SPO = "bmp_spo";
    private static final String BMP_MIN = "bmp_min";
    /**
     * Default lower pulse limit, and also the smallest lower limit the settings dialog accepts.
     */
    private static final int BMP_MIN_VALUE = 71;
    private static final String BMP_MAX = "bmp_max";
    /**
     * Default upper pulse limit, and also the largest upper limit the settings dialog accepts.
     */
    private static final int BMP_MAX_VALUE = 161;
    private static final String SPO = "spo";
    /**
     * Default SpO2 limit, and also the smallest SpO2 limit the settings dialog accepts.
     */
    private static final int SPO_VALUE = 91;
    private static final String ALARM = "alarm";
    public TimerTask sparkTask;
    public Timer spark_timer;
    public SurfaceHolder holder;
    public MySurfaceView3 surface;

    private ImageView homeIv, mediaIv, recordIv, snapshotIv, playIv, lastIv,
            nextIv, addIv, minusIv, listenIv, talkIv, lightIv, musicIv;
    private RelativeLayout musicRl, voiceRl, homeRl;
    private boolean isHomeRlVisible = true;

    private Ipcamera cam;
    private boolean isFirst = true;
    private boolean isSecond = false;

    /**
     * The two armed flags pick which labels the blink timer flashes. isSparkTimerOn is true while
     * the blink timer runs.
     */
    private boolean bmp_Armed = false, spo_Armed = false, isSparkTimerOn = false;


    /**
     * curAlarmState stays true once any reading breaks a limit. Only an all-zero reading or a
     * successful Save in the settings dialog clears it.
     */
    private boolean soundPlayed = true, curAlarmState = false;

    long startTime = 0;
    long endTime = 0;

    private boolean isPortOrientation = true;

    /**
     * SpoRed and BmpRed hold the blink phase: true means the next blink tick paints the label red,
     * false means it paints it transparent.
     */
    boolean isShowing = false, isRecording = false, isMusicPlaying = false,
            isLight = false, SpoRed = true, BmpRed = true;
    /**
     * isBmpRed and isSpoRed are the steady colours the poll computes for the two labels.
     */
    private boolean isListening, isSpeaking, isBmpRed, isSpoRed;
    /**
     * Recording context from RECORD_STATUS_CHANGE, needed by stopRecord. A value of -1 means none
     * has arrived yet.
     */
    int recordCtx = -1;
    private TextView tempTv;
    private LinearLayout mSpoLL;
    private TextView spoTv;
    private TextView bmpTv;
    private LinearLayout spoTvTextLl;
    private LinearLayout bmpTvTextLl;
    private Timer mReadCommTimer;
    private TimerTask mReadCommTimeTask;
    /**
     * Group 1 is everything after the literal prefix up to the last character that falls in the
     * class [,170|)]. Because .* is greedy, it may hold more than two comma-separated fields. Only
     * the first two are read.
     */
    private static String REGEX = "170,85,83,6,(.*)[,170|)]";
    /**
     * isAlarmOpen is the user's alarm switch. isAlarming is true once startAlarm has run for the
     * current alarm, so the sound is not started again on every poll.
     */
    private boolean isAlarmOpen;
    private boolean isAlarming;
    /**
     * The unit shown on the temperature label, either TEMP_SUFFIX_C or TEMP_SUFFIX_F. It is
     * written to preferences only in finishActivity.
     */
    private String mTempSuffix;
    private static final String TEMP_SUFFIX = "tem_suffix";
    private static Handler mHandler = new Handler();
    SoundPool mSoundPool;
    private static final String TEMP_SUFFIX_F = "°F";
    private static final String TEMP_SUFFIX_C = "°C";
    int soundId;
    /**
     * Current limits, loaded from preferences in initData and changed by the settings dialog.
     */
    private int mbmpMin;
    private int mbmpMax;
    private int mspo;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.meixin_video);
        // Must be read before any call to setTempText, which compares against it.
        mTempSuffix = getTempSuffix();
        // The order matters. initData hands the surface found by initView to the camera, playVideo
        // needs cam from initData, and the poll starts last.
        initView();
        initData();
        playVideo();
        initTimer();
    }

    private void initTimer() {
        // A new Timer is made on every call, because deinitTimer cancels the old one and a
        // cancelled java.util.Timer cannot schedule again.
        mReadCommTimer = new Timer();
        mReadCommTimeTask = new TimerTask() {
            @Override
            public void run() {
                // run executes on the Timer's own thread, so the network read below does not block
                // the UI.
                Log.e("ipc100", "------TimerTask------");
                // Polling happens only while cam is set and camera_status is CONNECTED. Otherwise
                // the tick does nothing and the labels keep their last values.
                if (cam != null && cam.camera_status == Ipcamera.CONNECTED) {
                    String response = CgiNetUtils.readComm(cam.host, cam.port,
                            cam.user, cam.pwd);
                    // Replies of 46 characters or fewer, and replies with no match for REGEX, are
                    // skipped without changing anything.
                    if (response != null && response.length() > 46) {
                        Pattern pattern = Pattern.compile(REGEX);
                        Matcher matcher = pattern.matcher(response);
                        if (matcher.find()) {
                            // For example, a group of "95,120,..." gives data[0] = "95" (SpO2) and
                            // data[1] = "120" (pulse).
                            final String[] data = matcher.group(1).split(",");

                            // Views may only be changed on the UI thread, so the parsed fields go
                            // through mHandler rather than being applied here.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String s_sp = "" + data[0];
                                    String s_bpm = "" + data[1];
                                    Log.e("ipc100", "------Runnable------isAlarmOpen: " + isAlarmOpen);
                                    // With the alarm switched off, the limits are not checked and
                                    // curAlarmState keeps its last value. An alarm that is already
                                    // sounding is therefore not stopped by this branch.
                                    if (isAlarmOpen) {
                                        int spo = Integer.valueOf(data[0]);
                                        int bmp = Integer.valueOf(data[1]);
                                        // A reading at or below mspo turns the SpO2 label red and
                                        // arms its blink. A reading above mspo only clears the
                                        // red flag; spo_Armed and curAlarmState stay as they were.
                                        if (spo <= mspo) {
                                            curAlarmState = true;
                                            isSpoRed = true;
                                            spo_Armed = true;
                                        } else {
                                            isSpoRed = false;
                                        }
                                        // A reading outside the band between the bounds sets the
                                        // alarm. With the defaults 71 and 161, a reading of 100
                                        // does not, while 71 or 161 does.
                                        if (bmp >= mbmpMax
                                                || bmp <= mbmpMin) {
                                            bmp_Armed = true;
                                            curAlarmState = true;
                                            isBmpRed = true;
                                        } else {
                                            isBmpRed = false;
                                        }
                                        Log.e("ipc100", "------curAlarmState---->>" + curAlarmState);
                                        Log.e("ipc100", "------isAlarming---->>" + isAlarming);
                                        Log.e("ipc100", "------spo---->>" + spo);
                                        Log.e("ipc100", "------bmp---->>" + bmp);
                                        // This must come after the limit checks. With the default
                                        // limits, 0 and 0 would arm both alarms, since 0 <= 91 and
                                        // 0 <= 71. This block undoes that and treats the all-zero
                                        // reading as "no reading".
                                        if (spo == 0 && bmp == 0) {
                                            curAlarmState = false;
                                            isSpoRed = false;
                                            isBmpRed = false;
                                            spo_Armed = false;
                                            bmp_Armed = false;
                                        }
                                    }

                                    if (curAlarmState) {
                                        // Starts the sound and the blink only on the first poll of
                                        // an alarm. Later polls while the alarm is on do nothing
                                        // here.
                                        if (!isAlarming) {
                                            isAlarming = true;
                                            startAlarm();
                                        }
                                    } else {
                                        // Drops any red flags left from earlier polls, for example
                                        // from before the switch was turned off, so the labels
                                        // return to normal colours.
                                        isSpoRed = false;
                                        isBmpRed = false;
                                        if (isAlarming) {
                                            stopAlarm();
                                        }
                                    }
                                    // These steady colours are rewritten every 3 s. For an armed
                                    // label, the blink timer repaints it within 500 ms.
                                    if (isBmpRed) {
                                        bmpTv.setTextColor(Color.RED);
                                    } else {
                                        bmpTv.setTextColor(Color.GREEN);
                                    }
                                    if (isSpoRed) {
                                        spoTv.setTextColor(Color.RED);
                                    } else {
                                        spoTv.setTextColor(Color.YELLOW);
                                    }
                                    // A zero field is shown as "--" instead of 0.
                                    if (s_bpm.equals("0")) {
                                        s_bpm = "--";
                                    }
                                    if (s_sp.equals("0")) {
                                        s_sp = "--";
                                    }
                                    bmpTv.setText(s_bpm);
                                    spoTv.setText(s_sp);
                                }
                            });

                        }
                    }

                }

            }
        };
        // The first poll runs after 1 s, then one every 3 s until deinitTimer cancels the Timer.
        mReadCommTimer.schedule(mReadCommTimeTask, 1000, 3000);
    }

    /**
     * Starts a blink Timer that flashes each armed label between red and transparent. It keeps
     * running until stopAlarm cancels it.
     */
    public void spark() {
        spark_timer = new Timer();
        sparkTask = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // isSparkTimerOn marks the blink timer as running, so startAlarm does not
                        // create a second Timer while it is set.
                        isSparkTimerOn = true;
                        // Each tick flips the phase flag, so a label spends 500 ms red and 500 ms
                        // transparent, a full cycle every second.
                        if (spo_Armed) {
                            if (SpoRed) {
                                spoTv.setTextColor(Color.RED);
                                SpoRed = false;
                            } else {
                                spoTv.setTextColor(Color.TRANSPARENT);
                                SpoRed = true;
                            }
                        }
                        if (bmp_Armed) {
                            if (BmpRed) {
                                bmpTv.setTextColor(Color.RED);
                                BmpRed = false;
                            } else {
                                bmpTv.setTextColor(Color.TRANSPARENT);
                                BmpRed = true;
                            }
                        }

                    }
                });

            }
        };
        // The first tick comes after 1 ms, then one every 500 ms.
        spark_timer.schedule(sparkTask, 1, 500);
    }

    private void initSoundPool() {
        // The pool is made only when the first alarm needs it, and again after exitVideoView
        // releases it. It holds at most one stream, on STREAM_MUSIC.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundPlayed = false;
        // soundId is what play uses. The pool loads the sound in the background.
        soundId = mSoundPool.load(this, R.raw.alarm, 1);

    }

    /**
     * Starts the looping alarm sound, and the blink timer unless it is already running. The pool
     * is built on first use.
     */
    private void startAlarm() {
        if (mSoundPool == null) {
            initSoundPool();
        }
        // Left volume 1, right volume 0.5, priority 1, loop -1 (repeat until paused or stopped),
        // normal rate.
        mSoundPool.play(soundId, 1, 0.5f, 1, -1, 1f);
        if (!isSparkTimerOn) {
            spark();
        }
    }

    /**
     * Does nothing when no sound pool exists. Otherwise it pauses every active stream of the pool
     * and cancels the blink Timer. spark() then makes a fresh one for the next alarm.
     */
    private void stopAlarm() {
        if (mSoundPool != null) {
            mSoundPool.autoPause();
            spark_timer.cancel();
            // so that the next alarm starts the sound and the blink again
            isAlarming = false;
            isSparkTimerOn = false;
        }
    }

    /**
     * Stops the reply poll. initTimer builds a new Timer when polling has to resume.
     */
    private void deinitTimer() {
        if (mReadCommTimer != null) {
            mReadCommTimer.cancel();
        }
    }

    /**
     * Writes the temperature unit with commit, which is synchronous, to its own preferences file.
     */
    private void setTempSuffix(String suffix) {
        final SharedPreferences localSharedPreferences = getSharedPreferences(
                TEMP_SUFFIX, Context.MODE_PRIVATE);
        localSharedPreferences.edit().putString("suffix", suffix).commit();
    }

    /**
     * Falls back to Celsius when no unit has been saved yet.
     */
    private String getTempSuffix() {
        SharedPreferences localSharedPreferences = getSharedPreferences(
                TEMP_SUFFIX, Context.MODE_PRIVATE);
        return localSharedPreferences.getString("suffix", TEMP_SUFFIX_C);
    }

    /**
     * Binds the camera to this screen and loads the alarm settings. Because cam is looked up only
     * while null, a call from onConfigurationChanged reuses the same camera.
     */
    private void initData() {
        if (cam == null) {
            // The launching Intent must carry an int extra "position" that indexes
            // MyApplication.cameraList.
            int camPos = getIntent().getExtras().getInt("position");
            cam = MyApplication.cameraList.get(camPos);
        }
        // The surface must already come from initView, so initView has to run before this.
        surface.setCamera(cam);
        cam.attachListener(this);
        cam.attachSurfaceView(surface);
        mbmpMin = getBmpMinValue();
        mbmpMax = getBmpMaxValue();
        mspo = getSpoValue();
        isAlarmOpen = getAlarmState();
    }

    /**
     * Looks up every view in the current layout and registers this activity as their click
     * handler. It runs again after each configuration change, because the layout is inflated anew.
     */
    private void initView() {
        surface = (MySurfaceView3) findViewById(R.id.surfaceView);
        tempTv = (TextView) findViewById(R.id.tv_temperature);
        // On the first onCreate, cam is still null here because initData runs after initView. The
        // temperature first appears via MONITORED_STATUS_CHANGED.
        if (cam != null && cam.temperature != 0) {
            setTempText();
        }
        mSpoLL = (LinearLayout) findViewById(R.id.ll_spobmp);
        spoTv = (TextView) findViewById(R.id.tv_spo);
        bmpTv = (TextView) findViewById(R.id.tv_bmp);
        spoTvTextLl = (LinearLayout) findViewById(R.id.ll_spo);
        bmpTvTextLl = (LinearLayout) findViewById(R.id.ll_bmp);
        homeIv = (ImageView) findViewById(R.id.iv_home);
        mediaIv = (ImageView) findViewById(R.id.iv_media);
        recordIv = (ImageView) findViewById(R.id.iv_record);
        snapshotIv = (ImageView) findViewById(R.id.iv_snapshot);
        playIv = (ImageView) findViewById(R.id.iv_music_play);
        lastIv = (ImageView) findViewById(R.id.iv_music_last);
        nextIv = (ImageView) findViewById(R.id.iv_music_next);
        addIv = (ImageView) findViewById(R.id.iv_voice_add);
        minusIv = (ImageView) findViewById(R.id.iv_voice_minus);
        listenIv = (ImageView) findViewById(R.id.iv_listen);
        talkIv = (ImageView) findViewById(R.id.iv_talk);
        lightIv = (ImageView) findViewById(R.id.iv_light);

        musicIv = (ImageView) findViewById(R.id.iv_music);
        musicRl = (RelativeLayout) findViewById(R.id.rl_music_layout);
        voiceRl = (RelativeLayout) findViewById(R.id.rl_voice_layout);
        homeRl = (RelativeLayout) findViewById(R.id.rl_second_layout);

        tempTv.setOnClickListener(this);
        homeIv.setOnClickListener(this);
        mediaIv.setOnClickListener(this);
        recordIv.setOnClickListener(this);
        snapshotIv.setOnClickListener(this);
        playIv.setOnClickListener(this);
        lastIv.setOnClickListener(this);
        nextIv.setOnClickListener(this);
        addIv.setOnClickListener(this);
        minusIv.setOnClickListener(this);
        listenIv.setOnClickListener(this);
        talkIv.setOnClickListener(this);
        lightIv.setOnClickListener(this);
        musicIv.setOnClickListener(this);

        // A long press on the SpO2 and pulse area opens the limit settings.
        mSpoLL.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                spoSetDialog();
                return true;
            }
        });
    }

    /**
     * Restores the pressed icons of the toggles after the layout is inflated anew, since fresh
     * views show their default images.
     */
    private void initViewState() {
        if (isRecording)
            recordIv.setImageResource(R.drawable.m_record_click);
        if (isLight)
            lightIv.setImageResource(R.drawable.m_light_click);
        if (isListening)
            listenIv.setImageResource(R.drawable.m_listen_click);
        if (isSpeaking)
            talkIv.setImageResource(R.drawable.m_talk_click);
    }

    protected void onResume() {
        super.onResume();
        // 关联SurfaceView,显示视频画面
        cam.attachSurfaceView(surface);
    }

    protected void onPause() {
        super.onPause();
        // Paired with the attach in onResume, so the camera draws frames only while this screen is
        // in the foreground.
        cam.detachSurfaceView();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isFinish = false;
        // Back is consumed by returning true. The streams are stopped before the activity
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitVideoView();
            finishActivity();
            isFinish = true;
        } else {
            isFinish = super.onKeyDown(keyCode, event);
        }
        return isFinish;
    }

    public void cameraMsg(final Message content) {
        // cameraMsg may be called off the UI thread, so all handling is moved onto it.
        runOnUiThread(new Runnable() {
            public void run() {
                switch (content.what) {
                    case Ipcamera.CAMERA_STATUS_CHANGED: {
                        switch (content.arg1) {
                            // Only these statuses bring up the failure dialog. Other values are
                            // ignored.
                            case Ipcamera.P2P_CONFAIL:
                            case Ipcamera.CONFAIL:
                            case Ipcamera.STOP:
                                connectFailDialog(content.arg2);

                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case Ipcamera.RECORD_STATUS_CHANGE: {
                        // A negative arg1 means recording failed, and the icon and flag are reset.
                        // Otherwise arg1 is the context that later stopRecord calls need.
                        if (content.arg1 < 0) {
                            CamUtils.showShortToast(MeixinVideo1.this,
                                    getString(R.string.record_fail));
                            recordIv.setImageResource(R.drawable.m_record_selector);
                            isRecording = false;
                        } else {
                            recordCtx = content.arg1;
                            CamUtils.showShortToast(MeixinVideo1.this,
                                    getString(R.string.start_record));
                        }
                        break;
                    }
                    case Ipcamera.MONITORED_STATUS_CHANGED: {
                        // A temperature of 0 hides the label instead of showing 0.0.
                        if (cam.temperature != 0) {
                            if (tempTv.getVisibility() != View.VISIBLE)
                                tempTv.setVisibility(View.VISIBLE);
                            setTempText();
                        } else {
                            tempTv.setVisibility(View.INVISIBLE);
                        }

                        break;
                    }
                }

            }
        });
    }

    /**
     * cam.temperature is in hundredths of a degree Celsius. For example, 3650 gives "36.5°C". In
     * Fahrenheit it is 36.5 × 1.8 + 32, which gives "97.7°F". String.format uses the default
     * locale, so the decimal mark follows the device language.
     */
    private void setTempText() {
        String tem;
        if (mTempSuffix.equals(TEMP_SUFFIX_F)) {
            tem = new StringBuilder().append(
                    String.format("%.1f",
                            cam.temperature / 100f * 1.8 + 32)) + TEMP_SUFFIX_F;

        } else {
            tem = new StringBuilder().append(
                    String.format("%.1f", cam.temperature / 100f)) + TEMP_SUFFIX_C;

        }
        tempTv.setText(tem);
    }

    /**
     * The error code is negated to index R.array.errors. An error of -2 shows entry 2 after the
     * fixed tip text.
     */
    private void connectFailDialog(int error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                R.style.HoloAlertDialog));
        builder.setTitle(getString(R.string.connecting_fail_tip)
                + getResources().getStringArray(R.array.errors)[-error]);
        // Leaving through this button stops the streams and closes the screen, the same as the
        // back key.
        builder.setPositiveButton(getString(R.string.back_text),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        exitVideoView();
                        finishActivity();
                    }
                });
        builder.show();
    }

    /**
     * Opens a dialog prefilled with the current limits and alarm switch.
     */
    private void spoSetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                R.style.HoloAlertDialog));
        View v = getLayoutInflater().inflate(R.layout.dialog_bmp_set, null);
        final EditText spoEt = (EditText) v.findViewById(R.id.spo_et);
        final EditText bmpMinEt = (EditText) v.findViewById(R.id.bmp_min_et);
        final EditText bmpMaxEt = (EditText) v.findViewById(R.id.bmp_max_et);
        CheckBox alarmCb = (CheckBox) v.findViewById(R.id.cb_alarm);
        alarmCb.setChecked(isAlarmOpen);
        // The checkbox writes isAlarmOpen at once, so the next poll follows it even if the dialog
        // is cancelled. Only Save writes it to preferences.
        alarmCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                isAlarmOpen = isChecked;
            }
        });
        spoEt.setText(mspo + "");
        bmpMinEt.setText(mbmpMin + "");
        bmpMaxEt.setText(mbmpMax + "");
        builder.setView(v);
        builder.setTitle(R.string.bmp_set);
        builder.setPositiveButton(getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        int i_bmpMax;
                        int i_bmpMin;
                        String spo = spoEt.getText().toString();
                        String bmpMin = bmpMinEt.getText().toString();
                        String bmpMax = bmpMaxEt.getText().toString();
                        // The pulse limits are checked only when both fields are filled. If either
                        // is empty, the old pulse limits stay.
                        if (!TextUtils.isEmpty(bmpMin)
                                && !TextUtils.isEmpty(bmpMax)) {
                            i_bmpMax = Integer.valueOf(bmpMax);
                            i_bmpMin = Integer.valueOf(bmpMin);
                            // The limits are rejected if min > max, min < 71 or max > 161. For
                            // example, 80 and 150 are accepted. A rejected entry sounds the alarm
                            // and returns before anything is saved.
                            if (i_bmpMin > i_bmpMax
                                    || i_bmpMin < BMP_MIN_VALUE
                                    || i_bmpMax > BMP_MAX_VALUE) {
                                // A rejected entry rings the alarm and blinks the pulse label.
                                // isAlarming is left unchanged, so the poll's stop branch does not
                                // end this alarm. A later successful Save, or leaving the screen,
                                // does.
                                bmp_Armed = true;
                                startAlarm();
                                return;
                            } else {
                                mbmpMin = i_bmpMin;
                                mbmpMax = i_bmpMax;
                            }
                        }
                        // If the pulse limits were accepted but the SpO2 value is rejected, the
                        // new pulse limits already apply to polling but are not written to
                        // preferences.
                        if (!TextUtils.isEmpty(spo)) {
                            // The SpO2 limit must be at least 91. An entry below 91 sounds the
                            // alarm and returns without saving.
                            if (Integer.valueOf(spo) < SPO_VALUE) {
                                spo_Armed = true;
                                startAlarm();
                                return;
                            } else {
                                mspo = Integer.valueOf(spo);
                            }
                        }

                        // Saving clears the alarm state. If the readings are still out of range,
                        // the next poll raises the alarm again.
                        saveAllValue();
                        isAlarming = false;
                        curAlarmState = false;
                        // The armed flags are set only together with an alarm, so they show
                        // whether the sound and blink need stopping.
                        if (bmp_Armed || spo_Armed) {
                            stopAlarm();
                            isSparkTimerOn = false;
                            spo_Armed = false;
                            bmp_Armed = false;
                        }
                    }
                });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                exitVideoView();
                finishActivity();
                break;
            case R.id.tv_temperature:
                // The unit switch applies only in memory until finishActivity saves it.
                if (mTempSuffix.equals(TEMP_SUFFIX_F)) {
                    mTempSuffix = TEMP_SUFFIX_C;
                } else {
                    mTempSuffix = TEMP_SUFFIX_F;
                }
                setTempText();
                break;
            case R.id.iv_media:
                // This screen finishes after opening the file list. The streams are then stopped
                // by onStop as the activity leaves.
                Intent intent = new Intent(this, CamFilesActivity.class);
                intent.putExtra("id", cam.id);
                startActivity(intent);
                finishActivity();
                break;
            case R.id.iv_record:
                recordVideo();
                break;
            case R.id.iv_snapshot:
                snapshot();
                break;
            case R.id.iv_music_last:
                // Music, volume and night-light buttons send CgiNetUtils.musicCtrl commands such
                // as "up", "down" and "volume" with +1 or -1.
                CgiNetUtils.musicCtrl(cam, "up", 1);
                break;
            case R.id.iv_music_play:
                playMusic();
                break;
            case R.id.iv_music_next:
                CgiNetUtils.musicCtrl(cam, "down", 1);
                break;
            case R.id.iv_home:
                // Passes the current visibility, so each tap hides a shown bar or shows a hidden
                // one.
                showHomeLayout(isHomeRlVisible);
                break;
            case R.id.iv_music:
                showMusicLayout();
                break;
            case R.id.iv_light:
                openLight();
                break;
            case R.id.iv_listen:
                listenCam();
                break;
            case R.id.iv_talk:
                talkCam();
                break;
            case R.id.iv_voice_add:
                CgiNetUtils.musicCtrl(cam, "volume", 1);
                break;
            case R.id.iv_voice_minus:
                CgiNetUtils.musicCtrl(cam, "volume", -1);
                break;
            default:
                break;
        }
    }

    /**
     * Saves the temperature unit, then finishes with a slide-out transition.
     */
    private void finishActivity() {
        setTempSuffix(mTempSuffix);
        MeixinVideo1.this.finish();
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    /**
     * 播放或停止视频
     */
    private void playVideo() {
        // onCreate calls this once, so isShowing is true for the rest of the screen's life.
        // recordVideo and onRestart depend on that flag.
        if (isShowing) {
            isShowing = false;
            cam.stopVideo();
        } else {
            isShowing = true;
            cam.playVideo(cam.stream);
        }
    }

    /**
     * 播放或停止音乐
     */
    private void playMusic() {
        // The icon and flag are flipped before the command is sent. They do not wait for a reply
        // from the camera.
        if (isMusicPlaying) {
            isMusicPlaying = false;
            playIv.setImageResource(R.drawable.m_music_play_selector);
            CgiNetUtils.musicCtrl(cam, "stop", 1);
        } else {
            isMusicPlaying = true;
            playIv.setImageResource(R.drawable.m_music_play_click);
            CgiNetUtils.musicCtrl(cam, "play", 1);
        }
    }

    /**
     * 开关灯
     */
    private void openLight() {
        if (isLight) {
            isLight = false;
            lightIv.setImageResource(R.drawable.m_light_selector);
            // The second argument turns the night light off (0) or on (1).
            CgiNetUtils.musicCtrl(cam, "led_night", 0);
        } else {
            isLight = true;
            lightIv.setImageResource(R.drawable.m_light_click);
            CgiNetUtils.musicCtrl(cam, "led_night", 1);
        }
    }

    /**
     * 录像
     */
    private void recordVideo() {
        // Recording is possible only while video is shown. Otherwise the tap is ignored.
        if (isShowing) {
            if (isRecording) {
                isRecording = false;
                // recordCtx stays -1 until RECORD_STATUS_CHANGE delivers a context. If stop is
                // pressed before then, only the flag and icon are reset.
                if (recordCtx >= 0) {
                    cam.stopRecord(recordCtx);
                    recordCtx = -1;
                }
                recordIv.setImageResource(R.drawable.m_record_selector);
            } else {
                String name = CamUtils.curTimeToFileName(".avi");
                String path = "/mnt/sdcard/DCIM/OMGuard Lite/" + cam.id + name;
                File file = new File("/mnt/sdcard/DCIM/OMGuard Lite/" + cam.id);
                // Creates the per-camera folder on first use.
                if (!file.exists()) {
                    file.mkdirs();
                }
                MyLog.p(path);
                // A non-negative result marks recording as started. The context used to stop it
                // arrives separately through cameraMsg as RECORD_STATUS_CHANGE.
                int result = cam.startRecord(0, 2, path);
                if (result >= 0) {
                    recordIv.setImageResource(R.drawable.m_record_click);
                    isRecording = true;
                }
            }
        }
    }

    /**
     * 说话
     */
    private void talkCam() {
        // isSpeaking is also read by onRestart to resume talking and by exitVideoView to stop it.
        if (isSpeaking) {
            isSpeaking = false;
            cam.stopSpeak();
            talkIv.setImageResource(R.drawable.m_talk_selector);
        } else {
            isSpeaking = true;
            cam.startSpeak(1);
            talkIv.setImageResource(R.drawable.m_talk_click);
        }
    }

    /**
     * 听
     */
    private void listenCam() {
        // isListening is also read by onRestart to resume audio and by exitVideoView to stop it.
        if (isListening) {
            isListening = false;
            cam.stopAudio();
            listenIv.setImageResource(R.drawable.m_listen_selector);
        } else {
            isListening = true;
            cam.playAudio(1);
            listenIv.setImageResource(R.drawable.m_listen_click);
        }
    }

    /**
     * 截图
     */
    private void snapshot() {
        // A negative result means the snapshot failed. Any other value is reported as success.
        int result = cam.snapShot();
        if (result < 0)
            CamUtils.showShortToast(this, getString(R.string.snapshot_failed));
        else
            CamUtils.showShortToast(this, getString(R.string.snapshot_ok));
    }

    /**
     * 显示音乐调节页面
     */
    private void showMusicLayout() {
        // The music and volume layers are always shown or hidden together, based on the music
        // layer's current visibility.
        if (musicRl.getVisibility() == View.VISIBLE) {
            musicRl.setVisibility(View.INVISIBLE);
            voiceRl.setVisibility(View.INVISIBLE);
        } else {
            musicRl.setVisibility(View.VISIBLE);
            voiceRl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示或隐藏下部控制按钮条
     */
    private void showHomeLayout(boolean visible) {
        // A true argument hides the bar and a false one shows it, each with a 500 ms animation.
        // The landscape variant is chosen from isPortOrientation.
        if (visible) {
            isHomeRlVisible = false;
            if (isPortOrientation) {
                HomeBtnAnimation.startAnimationOUT(homeRl, 500);
            } else {
                HomeBtnAnimation.startAnimationOUT2(homeRl, 500);
            }
            // 同时隐藏音乐层和音量调节层
            if (musicRl.getVisibility() == View.VISIBLE) {
                musicRl.setVisibility(View.INVISIBLE);
                voiceRl.setVisibility(View.INVISIBLE);
            }
        } else {
            isHomeRlVisible = true;
            if (isPortOrientation) {
                HomeBtnAnimation.startAnimationIN(homeRl, 500);
            } else {
                HomeBtnAnimation.startAnimationIN2(homeRl, 500);
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops all camera streams and the poll timer; onRestart starts them
        // again.
        exitVideoView();
        deinitTimer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Starts again what onStop stopped; a recording stays stopped.
        cam.attachListener(this);
        // exitVideoView stopped the recording, so only the icon and flag are reset here and no new
        // recording starts.
        if (isRecording) {
            isRecording = false;
            recordIv.setImageResource(R.drawable.m_record_selector);
        }
        if (isSpeaking)
            cam.startSpeak(1);
        if (isListening)
            cam.playAudio(1);
        if (isShowing)
            cam.playVideo(cam.stream);
        // onStop cancelled the poll Timer, so a new one is made.
        initTimer();
    }

    /**
     * Tears down the camera session and the alarm. The isShowing, isSpeaking and isListening flags
     * are left set, so onRestart can tell what to restart.
     */
    private void exitVideoView() {
        if (cam != null) {
            // Detaching first stops frames and callbacks from reaching this screen while the
            // streams shut down.
            cam.detachSurfaceView();
            cam.detachListener();
            // 先停止录像
            if (isRecording && recordCtx >= 0) {
                cam.stopRecord(recordCtx);
                recordCtx = -1;
            }
            // 再停止说话
            if (isSpeaking)
                cam.stopSpeak();
            // 停止听
            if (isListening)
                cam.stopAudio();
            // 最后停止播放视频
            if (isShowing)
                cam.stopVideo();
        }
        // The alarm and its blink stop with the pool, so a later poll can start them again.
        if (mSoundPool != null) {
            // stopAlarm runs before release, while the pool still exists. Setting the pool to null
            // makes startAlarm build a new one.
            stopAlarm();
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    /**
     * Writes both pulse limits, the SpO2 limit and the alarm switch to the BMP_SPO preferences.
     * Each write is committed synchronously.
     */
    private void saveAllValue() {
        saveValue(SPO, mspo);
        saveValue(BMP_MAX, mbmpMax);
        saveValue(BMP_MIN, mbmpMin);
        saveAlarmState(isAlarmOpen);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated anew for the new orientation, then the views are rebound, their
        // toggle icons restored and the camera reattached to the new surface.
        setContentView(R.layout.meixin_video);
        initView();
        initViewState();
        initData();
        // Kept so that showHomeLayout picks the animation matching the orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortOrientation = true;
        } else {
            isPortOrientation = false;
        }

    }

    private int getSpoValue() {
        SharedPreferences prefs = getSharedPreferences(BMP_SPO,
                Context.MODE_PRIVATE);
        // Uses SPO_VALUE until the dialog has saved a value.
        return prefs.getInt(SPO, SPO_VALUE);
    }

    private void saveValue(String key, int value) {
        SharedPreferences prefs = getSharedPreferences(BMP_SPO,
                Context.MODE_PRIVATE);
        prefs.edit().putInt(key, value).commit();
    }

    private int getBmpMinValue() {
        SharedPreferences prefs = getSharedPreferences(BMP_SPO,
                Context.MODE_PRIVATE);
        // Uses BMP_MIN_VALUE until the dialog has saved a value.
        return prefs.getInt(BMP_MIN, BMP_MIN_VALUE);
    }

    private int getBmpMaxValue() {
        SharedPreferences prefs = getSharedPreferences(BMP_SPO,
                Context.MODE_PRIVATE);
        // Uses BMP_MAX_VALUE until the dialog has saved a value.
        return prefs.getInt(BMP_MAX, BMP_MAX_VALUE);
    }

    private void saveAlarmState(boolean state) {
        SharedPreferences prefs = getSharedPreferences(BMP_SPO,
                Context.MODE_PRIVATE);
        prefs.edit().putBoolean(ALARM, state).commit();
    }

    private boolean getAlarmState() {
        SharedPreferences prefs = getSharedPreferences(BMP_SPO,
                Context.MODE_PRIVATE);
        // The alarm is switched on until the dialog saves otherwise.
        return prefs.getBoolean(ALARM, true);
    }

    public void onDestory() {
        mSoundPool.release();
    }
}
