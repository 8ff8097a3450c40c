/*
 * Shows one camera's live picture and lets the user switch video, listening, talk-back and
 * recording on and off, take snapshots, and change picture, stream, resolution, audio-buffer and
 * pan-tilt settings in popup windows. onCreate picks the camera from MyApplication.cameraList by
 * the "position" extra, registers this activity as its message listener and drawing surface, then
 * starts video. Camera events reach cameraMsg, which moves to the UI thread to update the status
 * texts, the record state and the alarm label. The boolean flags and recordCtx track what this
 * screen has started, and exitVideoView reads them to stop those streams before finishing. Each
 * popup is built on first use and reused; its inner listener classes turn widget changes into
 * setParams strings, ptzControl calls or stream switches.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solbevex.camlib.CamMsgListener;
import com.solbevex.camlib.CamStatistic;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.log.MyLog;
import com.solbevex.utils.CamUtils;
import com.solbevex.utils.ConstantValue;
import com.solbevex.view.MySurfaceView3;

import java.io.File;

// 单视频窗口播放
@SuppressLint("NewApi")
public class VideoActivity1 extends Activity implements View.OnClickListener, CamMsgListener {

    // 音视频
    ImageView listenBtn;
    ImageView speakBtn;
    ImageView videoBtn;
    ImageView recordBtn;

    /**
     * Each popup is a view and window pair. The view stays null until its init method runs, and
     * the show methods test that view to decide whether to build the window first.
     */
    View ptzSetView;
    PopupWindow ptzSetWindow;
    View picparamView;
    PopupWindow picparamWindow;
    View video2SetView;
    PopupWindow video2paramWindow;
    View video1SetView;
    PopupWindow video1paramWindow;
    public SurfaceHolder holder;
    MyApplication app;
    public MySurfaceView3 surface;
    TextView audioStatusText;
    TextView videoStatusText;
    TextView alarmStatusText;
    RelativeLayout titleLayout;
    RelativeLayout bottomLayout;
    RelativeLayout textLayout;

    // 覆盖属性
    public int mdisWidth, mdisHeight, mSrcWidth, mSrcHeight;

    public float mSrcRatio = 0.75f;

    boolean isTest;

    Ipcamera cam;

    /**
     * These flags track what this screen asked the camera to start. The toggle methods flip them,
     * cameraMsg reads isShowing and isListening to decide whether statistics overwrite the status
     * text, and exitVideoView reads all four to choose its stop calls.
     */
    boolean isListening = false;
    boolean isSpeaking = false;
    boolean isShowing = false;
    boolean isRecording = false;
    /**
     * -1 means no recording context is held. A non-negative arg1 of RECORD_STATUS_CHANGE stores
     * the context here, and each stopRecord call is followed by a reset to -1.
     */
    int recordCtx = -1;
    /**
     * Maps a radio button's position in the resolution popup to its RESOLUTION_TABLE index.
     * getSupportResolutions fills it from slot 0 upward, and only as many slots as labels it
     * returned are meaningful.
     */
    int[] resolutions = new int[18];

    /**
     * Order matters: the layout is set before any findViewById, the camera is looked up before the
     * surface is bound to it, and the listener and surface are attached before videoAction starts
     * playback. getExtras() is read without a null check, so the launching intent must carry the
     * "position" extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 让屏幕高亮保持
        getWindow().setFlags(
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.video_view3);

        // Screen size in pixels, read once at creation; onConfigurationChanged does not refresh
        // these two fields.
        DisplayMetrics disp = getResources().getDisplayMetrics();
        mdisWidth = disp.widthPixels;
        mdisHeight = disp.heightPixels;

        app = (MyApplication) getApplication();

        // 设备序号
        int camPos = getIntent().getExtras().getInt("position");
        System.out.println("camPos = " + camPos);

        // 获取设备信息
        cam = MyApplication.cameraList.get(camPos);

        // 查找视图并设置surface
        surface = (MySurfaceView3) findViewById(R.id.surfaceView1);
        // The surface is given its camera before cam.attachSurfaceView below, so both sides refer
        // to each other before drawing starts.
        surface.setCamera(cam);

        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        textLayout = (RelativeLayout) findViewById(R.id.text_layout);

        // 查找文本状态
        audioStatusText = (TextView) findViewById(R.id.audio_status);
        videoStatusText = (TextView) findViewById(R.id.video_status);
        alarmStatusText = (TextView) findViewById(R.id.alarm_status);
        // ALARM_NONE shows no alarm text. Any other status indexes alarmType directly.
        if (cam.alarm_status != Ipcamera.ALARM_NONE) {
            String alarm = getResources().getStringArray(R.array.alarmType)[cam.alarm_status];
            alarmStatusText.setText(alarm);
        }

        // 查找底部按钮，并设置状态
        listenBtn = (ImageView) findViewById(R.id.bottom_listen);
        speakBtn = (ImageView) findViewById(R.id.bottom_talk);
        videoBtn = (ImageView) findViewById(R.id.bottom_video);
        recordBtn = (ImageView) findViewById(R.id.bottom_record);
        // The PTZ button is made visible only when props exists and reports ptz == 1; otherwise it
        // keeps whatever visibility the layout gives it.
        if (cam.props != null) {
            if (cam.props.ptz == 1) {
                ImageView ptzBtn = (ImageView) findViewById(R.id.bottom_ptz);
                ptzBtn.setVisibility(View.VISIBLE);
            }
        }

        // 绑定设备，监听摄像机操作，attachSurfaceView(surface)
        System.out.println("cam-----> = " + cam);
        cam.attachListener(this);
        // isShowing is still false at this point, so videoAction takes its start branch: it plays
        // cam.stream and shows the stop image on the video button.
        cam.attachSurfaceView(surface);

        // 播放视频
        videoAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate has already attached.
        // It pairs with the detach in onPause, so the surface is attached to the camera only while
        // this screen is in the foreground.
        cam.attachSurfaceView(surface);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the surface is detached on pause. The listener stays attached and streams keep
        // running until exitVideoView.
        cam.detachSurfaceView();
    }

    // 监听摄像机
    @Override
    public void cameraMsg(final Message content) {

        // 在主线程中处理
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // content.what selects the event kind. arg1 carries the status or index, arg2 an
                // error code for disconnects, and obj a CamStatistic for statistics.
                switch (content.what) {

                    case Ipcamera.CAMERA_STATUS_CHANGED: // command disconnected
                        // Only these codes raise the failure dialog; other disconnect codes are
                        // ignored here.
                        if (content.arg1 == Ipcamera.P2P_CONFAIL || content.arg1 == Ipcamera.CONFAIL
                                || content.arg1 == Ipcamera.STOP) {
                            // arg2 goes to connectFailDialog, which negates it to index the errors
                            // array. A code of -3 therefore shows entry 3, so the codes sent with
                            // these statuses are expected to be zero or negative.
                            System.out.println("msg -->camsStatusText re="
                                    + content.what);
                            // 弹出连接失败的窗口
                            connectFailDialog(content.arg2);
                        }
                        break;

                    case Ipcamera.VIDEO_STATUS_CHANGED: // video

                        System.out.println("msg -->1");
                        // Only PLAYING, CONNECTING and DISCONNECTED change the text; any other
                        // arg1 leaves the previous status showing.
                        if (content.arg1 == Ipcamera.PLAYING) {
                            videoStatusText.setText(getString(R.string.playing));
                        } else if (content.arg1 == Ipcamera.CONNECTING) {
                            videoStatusText
                                    .setText(getString(R.string.requesting));
                        } else if (content.arg1 == Ipcamera.DISCONNECTED) {
                            System.out.println("msg -->playVideo re=");
                            videoStatusText.setText(getString(R.string.stop));
                        }
                        break;

                    case Ipcamera.AUDIO_STATUS_CHANGED: // audio

                        // Same three-way mapping as the video case, applied to the audio status
                        // line.
                        if (content.arg1 == Ipcamera.PLAYING) {
                            System.out.println("msg -->camsStatusText re="
                                    + content.what);
                            audioStatusText.setText(getString(R.string.playing));
                        } else if (content.arg1 == Ipcamera.CONNECTING) {
                            audioStatusText
                                    .setText(getString(R.string.requesting));
                        } else if (content.arg1 == Ipcamera.DISCONNECTED) {
                            audioStatusText.setText(getString(R.string.stop));
                        }
                        break;

                    case Ipcamera.RECORD_STATUS_CHANGE: // record
                        // A non-negative arg1 is the context that recordAction later needs for
                        // stopRecord. A negative value means recording ended, so the button image
                        // and isRecording are reset here as well, whichever side stopped it.
                        if (content.arg1 >= 0) {
                            recordCtx = content.arg1;

                            CamUtils.showShortToast(VideoActivity1.this,
                                    getString(R.string.start_record));
                        } else {
                            CamUtils.showShortToast(VideoActivity1.this,
                                    getString(R.string.stop_record));
                            recordBtn
                                    .setImageResource(R.drawable.bottom_record_close);
                            isRecording = false;
                        }
                        break;

                    case Ipcamera.MONITORED_STATUS_CHANGED:

                        // arg1 is used directly as the alarmType index with no bounds check, so
                        // every value the camera sends here must have an entry in that array.
                        String alarm = getResources().getStringArray(
                                R.array.alarmType)[content.arg1];
                        alarmStatusText.setText(alarm);
                        break;

                    case Ipcamera.CAMERA_STATISTIC:

                        // Statistics replace the status text only while the matching stream flag
                        // is set. A stopped stream keeps its last status word, such as the stop
                        // text set on DISCONNECTED.
                        CamStatistic statistic = (CamStatistic) (content.obj);

                        // The video line is width * height, the shown frame count and the received
                        // kilobytes, with fixed separator strings between the parts. For example,
                        // 640 by 480, 25 frames and 204800 bytes produce 640 * 480, 25 and
                        // 200(KB).
                        if (isShowing) {
                            StringBuffer str = new StringBuffer();
                            str.append(statistic.video_width);
                            str.append(" * ");
                            str.append(statistic.video_height);
                            str.append(" ");
                            str.append("\u951b\ufffd");
                            str.append(statistic.video_frames_show);
                            str.append("(");
                            str.append(getString(R.string.video_frame));
                            str.append(")\u951b\ufffd");
                            // Integer division truncates to whole kilobytes: 2047 bytes show as 1
                            // and anything under 1024 shows as 0.
                            str.append(statistic.video_bytes_recved / 1024);
                            str.append("(KB)");
                            videoStatusText.setText(str);
                        }

                        // The audio line shows received sample packets and kilobytes, again
                        // truncated by integer division.
                        if (isListening) {
                            StringBuffer str = new StringBuffer();
                            str.append(statistic.audio_samples_recved);
                            str.append("(");
                            str.append(getString(R.string.audio_package));
                            str.append(")\u951b\ufffd");
                            str.append(statistic.audio_bytes_recved / 1024);
                            str.append("(KB)");
                            audioStatusText.setText(str);
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    // 设备失连
    private void connectFailDialog(int error) {

        // The title joins the failure tip with errors[-error]. Its one button dismisses the dialog
        // and leaves through exitVideoView, which stops whatever this screen had started.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.HoloAlertDialog));
        builder.setTitle(getString(R.string.connecting_fail_tip)
                + getResources().getStringArray(R.array.errors)[-error]);
        builder.setPositiveButton(getString(R.string.back_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        exitVideoView();
                    }
                });
        builder.show();
    }

    // 那个控件被点击，做出相应的动作
    @Override
    public void onClick(View v) {

        // Dispatch is by view id only; any id not listed here is ignored by the default branch.
        switch (v.getId()) {

            case R.id.btn_back: // 返回按钮
                exitVideoView();
                break;

            case R.id.bottom_picpara_setting: // 图像参数

                // 图像画面调整
                picparaAction();
                break;

            case R.id.bottom_videopara_setting: // 视频参数

                // 视频画面调整
                videoSetAction();
                break;

            case R.id.bottom_listen: // 听

                // 开关监听
                audioAction();
                break;

            case R.id.bottom_video: // 画面，控制视频的开关
                videoAction();
                break;

            case R.id.bottom_talk: // 说

                // 开关对讲
                speakAction();
                break;

            case R.id.bottom_record: // 录像
                recordAction();
                break;

            case R.id.bottom_takepic: // 拍照
                // snapShot's result decides only the toast: negative means failure, zero or more
                // means success. No field of this activity changes.
                int re = cam.snapShot();

                if (re < 0) {
                    CamUtils.showShortToast(this,
                            getString(R.string.snapshot_failed));
                } else {
                    CamUtils.showShortToast(this,
                            getString(R.string.snapshot_ok));
                }
                break;

            case R.id.bottom_ptz: // 云台操作
                ptzSetAction();
                break;

            default:
                break;
        }
    }

    /**
     * Exit path shared by the back button, the back key and the connect-fail dialog. The surface
     * and listener are detached first, then each stream whose flag is set is stopped. Recording is
     * stopped only if a context has already arrived. With cam null, the screen just finishes.
     */
    private void exitVideoView() {
        if (cam != null) {
            cam.detachSurfaceView();
            cam.detachListener();
            if (isRecording && recordCtx >= 0) {
                cam.stopRecord(recordCtx);
                recordCtx = -1;
            }
            if (isSpeaking) {
                cam.stopSpeak();
            }
            if (isListening) {
                cam.stopAudio();
            }
            if (isShowing) {
                cam.stopVideo();
            }
        }
        finish();
        // The activity leaves with the platform's slide-in-left and slide-out-right animations
        // instead of the default transition.
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    // 按键事件的监听方法，后退时解除监听，并关闭录像、对讲和音视频
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and returns true after exitVideoView. Every other key goes to
        // the default Activity handling.
        boolean flag;
        // 后退键退出视频查看界面
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            exitVideoView();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * The toggle is driven by isShowing, and the flag flips before the camera call. playVideo's
     * return value is only printed, so the flag and the button follow the request rather than the
     * outcome.
     */
    private void videoAction() {

        if (isShowing) {
            isShowing = false;
            cam.stopVideo();
            // 切换图片为播放状态
            videoBtn.setImageResource(R.drawable.bottom_play_active);
        } else {
            isShowing = true;
            // cam.stream picks the stream to play. It starts as the camera's stored value and is
            // changed by StreamChangeListener.
            int re = cam.playVideo(cam.stream);
            System.out.println("re=" + re);
            // 切换图片为暂停状态
            videoBtn.setImageResource(R.drawable.bottom_stop);
        }
    }

    /**
     * Recording toggles only while video is showing; otherwise the click does nothing. Stopping
     * needs recordCtx from RECORD_STATUS_CHANGE, and if none has arrived yet, the flag and button
     * are reset without a stopRecord call.
     */
    private void recordAction() {
        if (isShowing) {
            if (isRecording) {
                isRecording = false;
                if (recordCtx >= 0) {
                    cam.stopRecord(recordCtx);
                    recordCtx = -1;
                }
                recordBtn.setImageResource(R.drawable.bottom_record_close);
            } else {
                // The file name comes from the current time with an .avi suffix. The per-camera
                // folder named by cam.id is created with mkdirs if it does not exist yet.
                String name = CamUtils.curTimeToFileName(".avi");
                String path = "/mnt/sdcard/DCIM/OMGuard Lite/" + cam.id + name;
                File file = new File("/mnt/sdcard/DCIM/OMGuard Lite/" + cam.id);
                if (!file.exists()) {
                    file.mkdirs();
                }
                MyLog.p(path);
                int re = cam.startRecord(0, 2, path);
                // The button and flag change only when startRecord returns a non-negative value.
                // The context itself arrives later through RECORD_STATUS_CHANGE.
                if (re >= 0) {
                    recordBtn.setImageResource(R.drawable.bottom_record_open);
                    isRecording = true;
                }
            }
        }
    }

    // 监听的按钮，点击后监听
    private void audioAction() {
        // The listen toggle flips isListening before calling the camera, and playAudio's result is
        // not checked. The flag also controls whether audio statistics overwrite audioStatusText.
        if (isListening) {
            isListening = false;
            cam.stopAudio();
            listenBtn.setImageResource(R.drawable.bottom_audio_close);
        } else {
            isListening = true;
            cam.playAudio(1);
            listenBtn.setImageResource(R.drawable.bottom_audio_open);
        }
    }

    // 对讲的按钮，点击后开关对讲
    private void speakAction() {
        // The talk-back toggle works the same way: the flag and image change first, and
        // startSpeak's result is ignored.
        if (isSpeaking) {
            isSpeaking = false;
            cam.stopSpeak();
            speakBtn.setImageResource(R.drawable.bottom_talk_close);
        } else {
            isSpeaking = true;
            cam.startSpeak(1);
            speakBtn.setImageResource(R.drawable.bottom_talk_open);
        }
    }

    /**
     * cam.model 0 opens the four-stream popup; any other model opens the resolution-list popup.
     * Each popup is built on its first opening and reused after that, so its contents reflect the
     * camera's values at that moment.
     */
    private void videoSetAction() {

        if (cam.model == 0) {
            if (video2SetView == null)
                initVideo2ParasSetWindow();
            video2paramWindow.showAtLocation(surface, Gravity.CENTER, 0, 0);
        } else {
            if (video1SetView == null)
                initVideo1ParasSetWindow();
            video1paramWindow.showAtLocation(surface, Gravity.CENTER, 0, 0);
        }
    }

    // 调出设置图像参数的菜单
    private void picparaAction() {

        // The picture popup is built once. Later openings show the same bars and boxes with
        // whatever positions they were left at.
        if (picparamView == null) {
            initPicParasSetWindow();
        }
        picparamWindow.showAtLocation(surface, Gravity.CENTER, 0, 0);
    }

    // 调出云台控制的菜单
    private void ptzSetAction() {

        // This popup is anchored on videoStatusText rather than the surface, although
        // Gravity.CENTER places it relative to the whole window.
        if (ptzSetView == null) {
            initPtzSetWindow();
        }
        ptzSetWindow.showAtLocation(videoStatusText, Gravity.CENTER, 0, 0);
    }

    // 返回摄像机支持的分辨率所对应的字符串数组，并记录对应的分辨率序号
    private String[] getSupportResolutions(int resolution_capability) {

        // The labels are joined with ';' and split again, so the returned array and the
        // resolutions prefix have the same length and order.
        StringBuffer string = new StringBuffer();
        int count = ConstantValue.RESOLUTION_TABLE.length;
        int cur_pos = 0;
        // Bits 1..count-1 of resolution_capability are tested and bit 0 is never read; a set bit i
        // adds RESOLUTION_TABLE[i] and records i in resolutions. Example: capability 0b1010 yields
        // entries 1 and 3, so resolutions starts {1, 3}.
        for (int i = 1; i < count; i++) {
            int pos = ((resolution_capability >> i) & 1);
            if (pos == 1) {
                string.append(ConstantValue.RESOLUTION_TABLE[i] + ";");
                resolutions[cur_pos++] = i;
            }
        }
        System.out.println(string);
        String[] result = string.toString().split(";");
        return result;
    }

    // 设置第一类型摄像机的参数
    private void initVideo1ParasSetWindow() {

        // Builds the resolution popup. One radio button is added for each supported resolution,
        // and each button's view id is its RESOLUTION_TABLE index. That lets cam.params.resolution
        // select a button directly, and checkedId is the index sent to the camera.
        video1SetView = LayoutInflater.from(this).inflate(
                R.layout.dialog_video1_para_set, null);

        // Stays null when props is missing; the popup then has no resolution buttons, but the
        // buffer controls still work.
        String[] resolutionArray = null;
        if (cam.props != null) {
            resolutionArray = getSupportResolutions(cam.props.resolution_capability);
        }

        ImageView add = (ImageView) video1SetView.findViewById(R.id.add);
        ImageView minus = (ImageView) video1SetView.findViewById(R.id.minus);

        TextView bufferText = (TextView) video1SetView
                .findViewById(R.id.audio_buffer);
        bufferText.setText("" + cam.buffer_time);

        BufferTimeChangeListener bufferListener = new BufferTimeChangeListener(
                bufferText);

        add.setOnClickListener(bufferListener);
        minus.setOnClickListener(bufferListener);

        RadioGroup streamGroup = (RadioGroup) video1SetView
                .findViewById(R.id.videoStreamGroup);

        if (resolutionArray != null) {
            for (int i = 0; i < resolutionArray.length; i++) {

                RadioButton button = new RadioButton(this);
                button.setPadding(120, 0, 0, 0);
                // With capability bits 1 and 3 set, the buttons get ids 1 and 3.
                // check(cam.params.resolution) below selects a button only if that index was among
                // the supported bits.
                button.setId(resolutions[i]);
                button.setText(resolutionArray[i]);
                button.setTextColor(Color.WHITE);
                streamGroup.addView(button, i);
            }
        }

        if (cam.params != null) {
            // The check runs before the change listener is attached, so restoring the current
            // resolution sends nothing to the camera.
            streamGroup.check(cam.params.resolution);
        }

        streamGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (cam != null) {

                    // setParams takes NUL-separated key=value pairs that end in a NUL. For
                    // checkedId 3 the pairs are save=1, reinit_camera=1 and resolution=3, and
                    // con.length is the byte count of the whole string.
                    String para = "save=1\0reinit_camera=1\0resolution="
                            + checkedId + "\0";
                    System.out.println("para=" + para);
                    byte[] con = para.getBytes();
                    cam.setParams(con, con.length);
                    // Keeps cam.params.resolution equal to the value just sent, skipped when
                    // params is null.
                    if (cam.params != null) {
                        cam.params.resolution = checkedId;
                    }
                }
            }
        });

        // The popup is focusable and outside-touchable with a transparent background. The touch
        // interceptor also dismisses it on ACTION_CANCEL and lets every other event through.
        video1paramWindow = new PopupWindow(video1SetView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        video1paramWindow.setAnimationStyle(R.anim.zoomout);
        video1paramWindow.setFocusable(true);

        video1paramWindow.setOutsideTouchable(true);

        video1paramWindow.setBackgroundDrawable(new ColorDrawable(0));

        video1paramWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                video1paramWindow.dismiss();
            }
        });

        video1paramWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MyLog.p("setTouchInterceptor" + event.getAction());
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    video1paramWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

    }

    // 设置第二类型的摄像机参数
    private void initVideo2ParasSetWindow() {

        // Builds the four-stream popup. The checked button follows cam.stream, and each label
        // shows that stream's resolution and codec from cam.params.
        video2SetView = LayoutInflater.from(this).inflate(
                R.layout.dialog_video_para_set, null);

        ImageView add = (ImageView) video2SetView.findViewById(R.id.add);
        ImageView minus = (ImageView) video2SetView.findViewById(R.id.minus);

        TextView bufferText = (TextView) video2SetView
                .findViewById(R.id.audio_buffer);
        bufferText.setText("" + cam.buffer_time);

        BufferTimeChangeListener bufferListener = new BufferTimeChangeListener(
                bufferText);

        add.setOnClickListener(bufferListener);
        minus.setOnClickListener(bufferListener);

        RadioGroup streamGroup = (RadioGroup) video2SetView
                .findViewById(R.id.videoStreamGroup);
        RadioButton stream0 = (RadioButton) video2SetView
                .findViewById(R.id.stream0);
        RadioButton stream1 = (RadioButton) video2SetView
                .findViewById(R.id.stream1);
        RadioButton stream2 = (RadioButton) video2SetView
                .findViewById(R.id.stream2);
        RadioButton stream3 = (RadioButton) video2SetView
                .findViewById(R.id.stream3);

        // The check runs before the listener is attached, so it does not restart video.
        switch (cam.stream) {
            // A cam.stream outside 0 to 3 leaves no button checked.
            case 0:
                streamGroup.check(R.id.stream0);
                break;

            case 1:
                streamGroup.check(R.id.stream1);
                break;

            case 2:
                streamGroup.check(R.id.stream2);
                break;

            case 3:
                streamGroup.check(R.id.stream3);
                break;
        }

        if (cam.params != null) {
            // The button ids are zero-based and the params fields one-based: stream0 shows
            // stream1_resolution with stream1_codec, and so on up to stream3 with stream4. Both
            // values index lookup tables, so they must stay within those tables.
            stream0.setText(ConstantValue.RESOLUTION_TABLE[cam.params.stream1_resolution]
                    + " / " + ConstantValue.VIDEO_CODE_TABLE[cam.params.stream1_codec]);
            stream1.setText(ConstantValue.RESOLUTION_TABLE[cam.params.stream2_resolution]
                    + " / " + ConstantValue.VIDEO_CODE_TABLE[cam.params.stream2_codec]);
            stream2.setText(ConstantValue.RESOLUTION_TABLE[cam.params.stream3_resolution]
                    + " / " + ConstantValue.VIDEO_CODE_TABLE[cam.params.stream3_codec]);
            stream3.setText(ConstantValue.RESOLUTION_TABLE[cam.params.stream4_resolution]
                    + " / " + ConstantValue.VIDEO_CODE_TABLE[cam.params.stream4_codec]);
        }

        // The listener is attached after the initial check, so opening the popup does not restart
        // video. Each later change stops video and plays the chosen stream.
        StreamChangeListener streamListener = new StreamChangeListener();
        streamGroup.setOnCheckedChangeListener(streamListener);

        video2paramWindow = new PopupWindow(video2SetView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        video2paramWindow.setAnimationStyle(R.anim.zoomout);
        video2paramWindow.setFocusable(true);

        video2paramWindow.setOutsideTouchable(true);

        video2paramWindow.setBackgroundDrawable(new ColorDrawable(0));

        video2paramWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                video2paramWindow.dismiss();
            }
        });

        video2paramWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MyLog.p("setTouchInterceptor" + event.getAction());
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    video2paramWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    // 设置图像参数
    private void initPicParasSetWindow() {

        // Builds the picture popup. Flip and mirror boxes and five seek bars are loaded from
        // cam.params and cam.props, and listeners are attached last so that loading sends nothing.
        picparamView = LayoutInflater.from(this).inflate(
                R.layout.dialog_picture_para_set, null);

        // 图像拖动条设置
        SeekBarChangeListener barlistener = new SeekBarChangeListener();

        SeekBar barbri = (SeekBar) picparamView.findViewById(R.id.bar_bri);
        SeekBar barcon = (SeekBar) picparamView.findViewById(R.id.bar_con);
        SeekBar barhue = (SeekBar) picparamView.findViewById(R.id.bar_hue);
        SeekBar barsat = (SeekBar) picparamView.findViewById(R.id.bar_sat);
        SeekBar barsharp = (SeekBar) picparamView.findViewById(R.id.bar_sharp);

        CheckBox cbflip = (CheckBox) picparamView.findViewById(R.id.cb_flip);
        CheckBox cbmirror = (CheckBox) picparamView.findViewById(R.id.cb_mirror);

        // 图像翻转设置
        if (cam.params != null) {
            // The flip code holds mirror as 1 and flip as 2, added together: 3 checks both boxes,
            // and any value other than 1, 2 or 3 clears both.
            switch (cam.params.flip) {
                default:
                    cbflip.setChecked(false);
                    cbmirror.setChecked(false);
                    break;

                case 1:
                    cbmirror.setChecked(true);
                    break;

                case 2:
                    cbflip.setChecked(true);
                    break;

                case 3:
                    cbflip.setChecked(true);
                    cbmirror.setChecked(true);
                    break;
            }
        }

        // One listener serves both boxes and is attached after the boxes are set, so restoring the
        // stored state sends no setParams.
        CheckedChangeListener listener = new CheckedChangeListener();
        cbflip.setOnCheckedChangeListener(listener);
        cbmirror.setOnCheckedChangeListener(listener);

        if (cam.props != null) {

            // Each bar spans max minus min of its property, for example a 0 to 255 range gives max
            // 255. setMax comes before setProgress because SeekBar clamps progress to its current
            // max.
            barbri.setMax(cam.props.brightness_max - cam.props.brightness_min);
            barcon.setMax(cam.props.contrast_max - cam.props.contrast_min);
            barhue.setMax(cam.props.hue_max - cam.props.hue_min);
            barsat.setMax(cam.props.saturation_max - cam.props.saturation_min);
            barsharp.setMax(cam.props.sharpness_max - cam.props.sharpness_min);
        }


        // Progress is restored before the listeners are attached, because onProgressChanged also
        // fires on setProgress and would otherwise send each stored value back to the camera.
        if (cam.params != null) {
            // 利用预设复制给拖动条
            barbri.setProgress(cam.params.brightness);
            barcon.setProgress(cam.params.contrast);
            barhue.setProgress(cam.params.hue);
            barsat.setProgress(cam.params.saturation);
            barsharp.setProgress(cam.params.sharpness);
        }


        // 当拖动调整参数的时候，实时应用
        barbri.setOnSeekBarChangeListener(barlistener);
        barcon.setOnSeekBarChangeListener(barlistener);
        barhue.setOnSeekBarChangeListener(barlistener);
        barsat.setOnSeekBarChangeListener(barlistener);
        barsharp.setOnSeekBarChangeListener(barlistener);

        picparamWindow = new PopupWindow(picparamView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        picparamWindow.setAnimationStyle(R.anim.zoomout);
        picparamWindow.setFocusable(true);

        picparamWindow.setOutsideTouchable(true);

        // 要为popWindow设置一个背景才有效
        picparamWindow.setBackgroundDrawable(new ColorDrawable(0));

        picparamWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                picparamWindow.dismiss();
            }
        });

        picparamWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MyLog.p("setTouchInterceptor" + event.getAction());
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    picparamWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    // 初始化云台控制对话框的弹出事件
    private void initPtzSetWindow() {
        // One PtzControlListener serves all fifteen buttons, so add, minus, set and go share the
        // same preset counter.
        ptzSetView = LayoutInflater.from(this).inflate(
                R.layout.dialog_ptz_control, null);
        PtzControlListener ptzListen = new PtzControlListener();
        ImageButton horizonStart = (ImageButton) ptzSetView.findViewById(R.id.ptz_horizontal_patrol_start);
        ImageButton horizonStop = (ImageButton) ptzSetView.findViewById(R.id.ptz_horizontal_patrol_stop);
        ImageButton verticalStart = (ImageButton) ptzSetView.findViewById(R.id.ptz_vertical_patrol_start);
        ImageButton verticalStop = (ImageButton) ptzSetView.findViewById(R.id.ptz_vertical_patrol_stop);
        ImageButton trackStart = (ImageButton) ptzSetView.findViewById(R.id.ptz_path_patrol_start);
        ImageButton trackStop = (ImageButton) ptzSetView.findViewById(R.id.ptz_path_patrol_stop);
        ImageButton left = (ImageButton) ptzSetView.findViewById(R.id.ptz_left);
        ImageButton right = (ImageButton) ptzSetView.findViewById(R.id.ptz_right);
        ImageButton up = (ImageButton) ptzSetView.findViewById(R.id.ptz_up);
        ImageButton down = (ImageButton) ptzSetView.findViewById(R.id.ptz_down);
        ImageButton center = (ImageButton) ptzSetView
                .findViewById(R.id.ptz_center);
        ImageButton add = (ImageButton) ptzSetView.findViewById(R.id.ptz_add);
        ImageButton minus = (ImageButton) ptzSetView
                .findViewById(R.id.ptz_minus);
        ImageButton set = (ImageButton) ptzSetView.findViewById(R.id.ptz_set);
        ImageButton go = (ImageButton) ptzSetView.findViewById(R.id.ptz_go);
        horizonStart.setOnClickListener(ptzListen);
        horizonStop.setOnClickListener(ptzListen);
        verticalStart.setOnClickListener(ptzListen);
        verticalStop.setOnClickListener(ptzListen);
        trackStart.setOnClickListener(ptzListen);
        trackStop.setOnClickListener(ptzListen);
        left.setOnClickListener(ptzListen);
        right.setOnClickListener(ptzListen);
        up.setOnClickListener(ptzListen);
        down.setOnClickListener(ptzListen);
        center.setOnClickListener(ptzListen);
        add.setOnClickListener(ptzListen);
        minus.setOnClickListener(ptzListen);
        go.setOnClickListener(ptzListen);
        set.setOnClickListener(ptzListen);

        // Popup settings match the other windows: focusable, outside-touchable, transparent
        // background, and dismissed when the interceptor sees ACTION_CANCEL.
        ptzSetWindow = new PopupWindow(ptzSetView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        ptzSetWindow.setAnimationStyle(R.anim.zoomout);
        ptzSetWindow.setFocusable(true);

        ptzSetWindow.setOutsideTouchable(true);

        // 要为popWindow设置一个背景才有效
        ptzSetWindow.setBackgroundDrawable(new ColorDrawable(0));

        ptzSetWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ptzSetWindow.dismiss();
            }
        });

        ptzSetWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MyLog.p("setTouchInterceptor" + event.getAction());
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ptzSetWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    // 使画面在旋转屏幕的时候，保持不同的状态
    // 旋转画面，隐藏组件显示画面
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape hides the title, the bottom bar and the status texts so the surface fills the
        // screen; portrait shows them again. Any other orientation value changes only mSrcWidth,
        // which is zeroed on every call.
        super.onConfigurationChanged(newConfig);
        mSrcWidth = 0;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            titleLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            titleLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.VISIBLE);
        }
    }

    // 音频缓冲时间加减按钮的监听
    class BufferTimeChangeListener implements View.OnClickListener {

        /**
         * Twelve allowed buffer values. prePos indexes this array, so MAX 11 is its last index and
         * MIN 0 its first.
         */
        int[] timeBuffers = {
                0, 100, 200, 500, 1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000
        };
        /**
         * prePos starts at the step of cam.buffer_time, so the first press moves from there.
         */
        int prePos = 0;
        final int MAX = 11;
        final int MIN = 0;
        TextView txv;

        public BufferTimeChangeListener(TextView v) {
            super();
            txv = v;
            // The scan keeps the last matching index. If cam.buffer_time matches no entry, prePos
            // stays 0, and the first add sends 100.
            for (int i = 0; i < timeBuffers.length; i++) {
                if (timeBuffers[i] == cam.buffer_time) {
                    prePos = i;
                }
            }
        }

        /**
         * For example, starting at 500 (index 3), add moves to index 4 and sends 1000. At either
         * end the index does not move, but the current value is still shown and sent again. The
         * text, cam.buffer_time and setAudioBuffer always get the same value.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add:
                    if (prePos != MAX) {
                        prePos++;
                    }
                    break;

                case R.id.minus:
                    if (prePos != MIN) {
                        prePos--;
                    }
                    break;
            }

            txv.setText("" + timeBuffers[prePos]);
            cam.buffer_time = timeBuffers[prePos];
            cam.setAudioBuffer(cam.buffer_time);

        }
    }

    // 翻转、镜像复选框被切换时应用设置
    class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * Both start from the camera's stored flip, as the checkboxes do before this listener is
         * attached, so toggling one box keeps the other half of the code.
         */
        int flip = cam.params == null ? 0 : cam.params.flip & 2, mirror = cam.params == null ? 0 : cam.params.flip & 1;

        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {

            // flip holds 0 or 2 and mirror 0 or 1, and their sum is the flip code. Checking flip
            // while mirror is set sends flip=3; unchecking both sends flip=0.
            switch (v.getId()) {
                case R.id.cb_flip:
                    if (isChecked) {
                        flip = 2;
                    } else {
                        flip = 0;
                    }
                    break;

                case R.id.cb_mirror:
                    if (isChecked) {
                        mirror = 1;
                    } else {
                        mirror = 0;
                    }
                    break;
            }

            if (cam != null) {

                // str.length() counts chars, and for this ASCII-only string that equals the byte
                // count that getBytes() produces.
                String str = "save=1\0reinit_camera=1\0" + "flip="
                        + (mirror + flip) + "\0";
                cam.setParams(str.getBytes(), str.length());
            }
        }
    }

    // 图像参数拖动条监听
    class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        /**
         * Runs for every progress change, from the user or from code. Each step sends one
         * setParams, so a drag sends many commands. For example, the brightness bar at 128 sends
         * brightness=128 after the save and reinit pairs, and an unknown bar id sends nothing.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            String cmd = null;
            switch (seekBar.getId()) {
                case R.id.bar_bri:
                    cmd = "brightness";
                    break;

                case R.id.bar_con:
                    cmd = "contrast";
                    break;

                case R.id.bar_sat:
                    cmd = "saturation";
                    break;

                case R.id.bar_hue:
                    cmd = "hue";
                    break;

                case R.id.bar_sharp:
                    cmd = "sharpness";
                    break;
            }

            if (cmd != null) {

                String str = "save=1\0reinit_camera=1\0" + cmd + "=" + progress
                        + "\0";
                cam.setParams(str.getBytes(), str.length());
            }
        }
    }

    // 云台控制按钮的监听
    class PtzControlListener implements View.OnClickListener {
        /**
         * The preset number, kept between 1 and 8. It is shown in ptz_positon and used by go and
         * set.
         */
        int prePos = 1;
        final int MAX = 8;
        final int MIN = 1;

        @Override
        public void onClick(View v) {
            // Commands are sent as PTZ_COMMAND ordinals, so the enum's declaration order decides
            // the numbers the camera receives; reordering the constants changes every command.
            int ptzcmd = -1;
            int param = 0;
            switch (v.getId()) {
                case R.id.ptz_left:
                    ptzcmd = ConstantValue.PTZ_COMMAND.P_LEFT.ordinal();
                    // Directional moves send a fixed param of 10. Center and the patrol start or
                    // stop commands keep param at 0.
                    param = 10;
                    break;
                case R.id.ptz_center:
                    ptzcmd = ConstantValue.PTZ_COMMAND.PT_CENTER.ordinal();
                    break;
                case R.id.ptz_right:
                    ptzcmd = ConstantValue.PTZ_COMMAND.P_RIGHT.ordinal();
                    param = 10;
                    break;
                case R.id.ptz_up:
                    ptzcmd = ConstantValue.PTZ_COMMAND.T_UP.ordinal();
                    param = 10;
                    break;
                case R.id.ptz_down:
                    ptzcmd = ConstantValue.PTZ_COMMAND.T_DOWN.ordinal();
                    param = 10;
                    break;
                case R.id.ptz_vertical_patrol_start:
                    ptzcmd = ConstantValue.PTZ_COMMAND.T_PATROL.ordinal();
                    break;
                case R.id.ptz_vertical_patrol_stop:
                    ptzcmd = ConstantValue.PTZ_COMMAND.T_STOP.ordinal();
                    break;
                case R.id.ptz_horizontal_patrol_start:
                    ptzcmd = ConstantValue.PTZ_COMMAND.P_PATROL.ordinal();
                    break;
                case R.id.ptz_horizontal_patrol_stop:
                    ptzcmd = ConstantValue.PTZ_COMMAND.P_STOP.ordinal();
                    break;
                case R.id.ptz_path_patrol_start:
                    ptzcmd = ConstantValue.PTZ_COMMAND.TRACK_PATROL.ordinal();
                    break;
                case R.id.ptz_path_patrol_stop:
                    ptzcmd = ConstantValue.PTZ_COMMAND.PT_STOP.ordinal();
                    break;
                case R.id.ptz_add:
                    if (prePos != MAX) {
                        prePos++;
                        TextView text = (TextView) ptzSetView
                                .findViewById(R.id.ptz_positon);
                        text.setText("" + prePos);
                    }
                    break;

                case R.id.ptz_minus:
                    if (prePos != MIN) {
                        prePos--;
                        TextView text = (TextView) ptzSetView
                                .findViewById(R.id.ptz_positon);
                        text.setText("" + prePos);
                    }
                    break;

                // go and set send the current preset: after two add presses from 1, param is 3.
                case R.id.ptz_go:
                    ptzcmd = ConstantValue.PTZ_COMMAND.GO_PRESET.ordinal();
                    param = prePos;
                    break;

                case R.id.ptz_set:
                    ptzcmd = ConstantValue.PTZ_COMMAND.SET_PRESET.ordinal();
                    param = prePos;
                    break;
            }

            cam.ptzControl(ptzcmd, param);
        }
    }

    /**
     * Switching streams always stops video, stores the new index in cam.stream and plays that
     * stream. isShowing and the video button are not touched here.
     */
    class StreamChangeListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * If a checkedId matches none of the four buttons, pos keeps its previous value and that
         * stream is played again.
         */
        int pos = 0;

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.stream0:
                    pos = 0;
                    break;
                case R.id.stream1:
                    pos = 1;
                    break;
                case R.id.stream2:
                    pos = 2;
                    break;
                case R.id.stream3:
                    pos = 3;
                    break;
            }
            cam.stopVideo();
            cam.stream = pos;
            cam.playVideo(cam.stream);
        }
    }
}
