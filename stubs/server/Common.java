package server;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

/** Part of the replacement server (a stand-in for the app's backend). Server clock, service introductions, version check and APK download. */
public class Common {

	public static void register() {
		Server.pub("common/getSysDateTime", r -> Server.ok(System.currentTimeMillis()));
		Server.pub("common/findServiceIntroduce", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject s : Store.items("serviceIntroduces")) {
				if (s.getInt("serviceType") == r.i("serviceType", 0)) {
					a.put(new JSONObject().put("introduceItemName", s.getString("introduceItemName"))
							.put("introduceItemLink", s.getString("introduceItemLink")));
				}
			}
			return Server.ok(a);
		});
		Server.pub("common/updateVersion", r -> {
			JSONObject v = Store.db.getJSONObject("appVersion");
			return Server.ok(new JSONObject().put("version", v.getInt("version")).put("isForce", v.getInt("isForce")));
		});
		Server.pub("common/app/download", r -> {
			File apk = new File(Store.db.getJSONObject("appVersion").getString("apkFile"));
			Server.reply(r.ex, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
			return null;
		});
	}
}
