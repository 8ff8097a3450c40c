/*
 * Robolectric tests under HostRunner for Ipcamera and the application's start. A saved camera is
 * read back and connected by onCreate, a refused password and an unknown id each end in their own
 * error state, and raw parameter and property replies are parsed by name. Status changes arrive in
 * the background, so the tests wait for them with Host.waitFor.
 */
package com.Torlalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Torlalia.host.Host;
import com.Torlalia.host.HostRunner;
import com.solbevex.camlib.Ipcamera;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** J1: the app's start reads the saved cameras, connects them and searches the LAN. */
@RunWith(HostRunner.class)
public class CameraLibraryTest {

	@Test
	public void startConnectsTheSavedCameraAndSearchesTheOthers() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// saveConfig writes the single camera, then cameraList is emptied, so the list that
		// onCreate builds can only come from the saved file.
		MyApplication.cameraList = new ArrayList<Ipcamera>(
				Arrays.asList(new Ipcamera(0, 2, "VSTC100001", "Hall", "", 0, 0, "admin", "admin123", null)));
		app.saveConfig();
		MyApplication.cameraList = new ArrayList<Ipcamera>();

		app.onCreate();

		assertEquals(1, MyApplication.cameraList.size());
		Ipcamera cam = MyApplication.cameraList.get(0);
		// The connection, props, params and search finish at their own times, so one wait covers
		// all four before any value is read.
		Host.waitFor(() -> cam.camera_status == Ipcamera.CONNECTED && cam.props != null && cam.params != null
				&& Host.searched("VSTC100002"));
		assertEquals("Hall", cam.alias);
		assertEquals(255, cam.props.brightness_max);
		assertEquals(255, cam.props.hue_max);
		assertEquals(1, cam.props.ptz);
		assertEquals(1, cam.props.mic);
		assertEquals("VSTC100001", cam.id);
		assertEquals(128, cam.params.hue);
		// the saved camera was found too: it takes the search's address instead of joining the list
		assertEquals("127.0.0.1", cam.host);
		assertEquals(18181, cam.port);
		assertTrue(!Host.searched("VSTC100001"));
		// These status values arrive after connecting, so they get a wait of their own.
		Host.waitFor(() -> cam.temperature == 2350 && cam.disk_status == 25 && cam.wifi_signal_level == 85);
	}

	@Test
	public void aRefusedPasswordEndsInStopWithBadAuth() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		Ipcamera cam = new Ipcamera(0, 2, "VSTC100001", "Hall", "", 0, 0, "admin", "wrong", null);
		app.addCam(cam);
		// A refused login ends in STOP with the bad-auth error, and props stay null.
		Host.waitFor(() -> cam.camera_status == Ipcamera.STOP && cam.error == Ipcamera.ERROR_DEVICE_BAD_AUTH);
		assertNull(cam.props);

		Ipcamera unknown = new Ipcamera(0, 2, "NOSUCH0001", "Nobody", "", 0, 0, "admin", "x", null);
		app.addCam(unknown);
		// An id that nothing answers to ends in CONFAIL instead, with a negative error code.
		Host.waitFor(() -> unknown.camera_status == Ipcamera.CONFAIL);
		assertTrue(unknown.error < 0);
	}

	@Test
	public void repliesParseByName() {
		Ipcamera cam = new Ipcamera();
		// A reply is one string of name=value pairs, each ended by a NUL character; for example,
		// hue=4 sets params.hue to 4 and id=X1 sets the camera's id.
		String params = "brightness=1\0contrast=2\0flip=3\0hue=4\0id=X1\0saturation=5\0sharpness=6\0"
				+ "stream1_codec=0\0stream1_resolution=0\0stream2_codec=0\0stream2_resolution=1\0"
				+ "stream3_codec=0\0stream3_resolution=2\0stream4_codec=0\0stream4_resolution=3\0";
		// The length passed is the string's char count, which equals its byte count here because
		// every char is ASCII.
		cam.getParamsResultCallback(params.getBytes(), params.length());
		assertNotNull(cam.params);
		assertEquals(4, cam.params.hue);
		assertEquals("X1", cam.id);
		// "resolution" is optional: left at 0 without it
		assertEquals(0, cam.params.resolution);

		// a camera that already has its parameters hands a later reply on instead
		final android.os.Message[] got = new android.os.Message[1];
		// The listener is attached only after params were set, so got[0] records the message for
		// the second reply.
		cam.attachListener(m -> got[0] = m);
		cam.getParamsResultCallback(params.getBytes(), params.length());
		assertEquals(Ipcamera.GET_PARAMETERS_RESULT, got[0].what);

		String props = "brightness_max=9\0brightness_min=0\0brightness_default=5\0contrast_max=9\0contrast_min=0\0"
				+ "contrast_default=5\0flip_max=3\0flip_min=0\0flip_default=0\0hue_max=8\0hue_min=1\0"
				+ "hue_default=4\0humidity=0\0max_streams_number=2\0model=1\0ptz=0\0saturation_max=9\0"
				+ "saturation_min=0\0saturation_default=5\0sharpness_max=9\0sharpness_min=0\0"
				+ "sharpness_default=5\0temperature=1\0wireless=1\0";
		Ipcamera other = new Ipcamera();
		// A fresh camera parses props; model=1 also sets the camera's own model field.
		other.getPropsResultCallback(props.getBytes(), props.length());
		assertEquals(8, other.props.hue_max);
		assertEquals(1, other.props.hue_min);
		assertEquals(0, other.props.ptz);
		assertEquals(1, other.model);
		// mic, sensor and speaker are optional
		assertEquals(0, other.props.mic);
	}
}
