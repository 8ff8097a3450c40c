package com.Torlalia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Torlalia.MainActivity;
import com.Torlalia.MyApplication;
import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.internet.CgiNetUtils;
import com.solbevex.utils.ConstantValue;
import com.solbevex.view.MySurfaceView3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** Test and start helpers, run inside Robolectric's sandbox. */
public class Host {
	/** Before MyApplication starts: stand-ins up, the app's URL heads on the cloud stand-in, no state left over. */
	public static void beforeStart() throws Exception {
		StandIns.start();
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
		// the device's storage, where the app keeps its pictures and videos, as a new device has it
		delete(new File(ConstantValue.SOSOCAM_PATH));
		new File("/mnt/sdcard/DCIM").mkdirs();
		String cloud = System.getProperty("cloud.url");
		CgiNetUtils.CGI_HEAD = cloud + "webapp/api/client.php?";
		CgiNetUtils.CGI_PIC_HEAD = cloud + "webapp/api/show.php?authcode=";
		CgiNetUtils.CGI_VERIFY_HEAD = cloud + "webapp/api/verifycode.php?sid=";
		CgiNetUtils.CGI_VERSION_UPDATE_HEAD = cloud + "upbin/api.php?type=6&version=";
		for (Ipcamera cam : new ArrayList<Ipcamera>(MyApplication.cameraList)) {
			cam.detachListener();
			cam.stopConnect();
		}
		MyApplication.cameraList = Collections.synchronizedList(new ArrayList<Ipcamera>());
		MyApplication.camSearchList.clear();
		MyApplication.hasNewVersion = false;
		MyApplication.newVersion = null;
		MyApplication.showingUpdateDialog = false;
		MyApplication.netStatus = 0;
		MainActivity.mSid = null;
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/** Runs the main looper, its clock going with real time, until the condition holds (ten seconds at most). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts the view shows, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			CharSequence hint = ((TextView) v).getHint();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			} else if (hint != null && hint.length() > 0) {
				out.add("[" + hint + "]");
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** A surface's frame is not part of the window's drawing: put it on top, as the compositor does. */
	private static void drawSurfaces(View v, Canvas canvas) {
		if (v instanceof MySurfaceView3 && ((MySurfaceView3) v).getBitmap() != null && v.isShown()) {
			int[] at = new int[2];
			v.getLocationInWindow(at);
			canvas.drawBitmap(((MySurfaceView3) v).getBitmap(), null,
					new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight()), null);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				drawSurfaces(((ViewGroup) v).getChildAt(i), canvas);
			}
		}
	}

	/** Draws the activity's window into target/screens/NAME.png. */
	public static File screenshot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		drawSurfaces(root, canvas);
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Adds a camera of stubs/cameras.txt the way the add screens do and waits until it is online. */
	public static Ipcamera addConnected(MyApplication app, String id, String user, String pwd) {
		Ipcamera cam = new Ipcamera(0, 2, id, "Cam " + id, "", 0, 0, user, pwd, null);
		app.addCam(cam);
		// online, described, monitored (VSTC100002 reports no temperature) and found by the LAN search
		try {
			waitFor(() -> cam.camera_status == Ipcamera.CONNECTED && cam.props != null && cam.params != null
					&& (cam.temperature != 0 || id.equals("VSTC100002")) && cam.port != 0);
		} catch (AssertionError e) {
			throw new AssertionError("not online: " + cam + " search=" + MyApplication.camSearchList, e);
		}
		return cam;
	}

	/** Whether the LAN search has listed the camera. */
	public static boolean searched(String id) {
		for (CamSearchedInfo info : MyApplication.camSearchList) {
			if (info.id.equals(id)) {
				return true;
			}
		}
		return false;
	}

	/** The next activity the app started, or null. */
	public static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
