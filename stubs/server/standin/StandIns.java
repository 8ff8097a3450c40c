/*
 * Starts the stand-ins of this folder from the settings the tests and the start command use:
 * camstub.data (the cameras' data file), cloud.data, cloud.url, cloud.keystore, cloud.storepass.
 * Run by hand, it keeps them up until it is stopped.
 */
package standin;

import java.net.URI;
import java.nio.file.Path;

public class StandIns {
	public static CameraWebApi cameras;
	public static CloudService cloud;

	public static synchronized void start() throws Exception {
		if (cameras != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		cameras = new CameraWebApi(Path.of(System.getProperty("camstub.data")));
		cameras.start();
		cloud = new CloudService(Path.of(System.getProperty("cloud.data")), URI.create(System.getProperty("cloud.url")));
		cloud.start(Path.of(System.getProperty("cloud.keystore")), System.getProperty("cloud.storepass").toCharArray());
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("camera web API on the ports of " + System.getProperty("camstub.data") + ", cloud at "
				+ System.getProperty("cloud.url"));
		Thread.currentThread().join();
	}
}
