/*
 * Stands in for the backend's upgrade service: the release it offers (none until one is published)
 * and that release's apk download.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public final class Upgrade {
	private static int version;
	private static String title, message;
	private static boolean force;
	private static byte[] apk;

	/** Offers a new release; with force the app's current version is no longer usable. */
	public static synchronized void publish(int versionCode, String sTitle, String sMessage, boolean bForce) throws Exception {
		version = versionCode;
		title = sTitle;
		message = sMessage;
		force = bForce;
		// an unsigned package holding the release note
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("release.txt"));
			zip.write((versionCode + " " + sTitle + "\n" + sMessage).getBytes(StandardCharsets.UTF_8));
		}
		apk = bytes.toByteArray();
	}

	/** Offers nothing newer. */
	public static synchronized void withdraw() {
		apk = null;
	}

	/** The package of the release on offer, or null. */
	public static synchronized byte[] apk() {
		return apk;
	}

	static void register() {
		// "key": 0 a newer version, 1 a newer one that must be installed, anything else nothing newer
		StubServer.METHODS.put("AppUpgradeController.checkUpgrade", r -> {
			synchronized (Upgrade.class) {
				if (apk == null) {
					return new JSONObject().put("key", "2");
				}
				return new JSONObject().put("key", force ? "1" : "0").put("title", title).put("message", message)
						.put("url", r.base + "/apk/" + version + ".apk");
			}
		});
		StubServer.mount("/apk/", ex -> {
			byte[] body;
			synchronized (Upgrade.class) {
				body = apk != null && ex.getRequestURI().getPath().equals("/apk/" + version + ".apk") ? apk : null;
			}
			StubServer.send(ex, body == null ? 404 : 200, body == null ? new byte[0] : body);
		});
	}
}
