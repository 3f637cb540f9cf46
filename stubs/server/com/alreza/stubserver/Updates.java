// The API server stand-in's app releases: the newest version with its APK file, published by the stand-in's own
// call (as a release would be), and the update check that compares the version an app sends with it.
package com.alreza.stubserver;

import com.alreza.stubserver.ApiServer.Reply;
import com.alreza.stubserver.ApiServer.Request;

import org.json.JSONObject;

public class Updates {
    private final ApiServer server;
    private volatile JSONObject latest;

    Updates(ApiServer server) {
        this.server = server;
        server.addEndpoint("app/checkUpdate", this::check);
    }

    /** Publishes a version: its APK is served at app/<file>; apps older than minVersion must update. */
    public void release(String version, String minVersion, String description, byte[] apk) throws Exception {
        String file = "app/xiaojian_" + version + ".apk";
        server.addEndpoint(file, r -> new Reply(200, "application/vnd.android.package-archive", apk));
        latest = new JSONObject().put("ServerVer", version).put("MinVer", minVersion).put("VerDesc", description)
                .put("Url", server.getBaseUrl() + file);
    }

    private Reply check(Request r) throws Exception {
        JSONObject release = latest;
        String version = r.param("Ver");
        if (release == null || compare(version, release.getString("ServerVer")) >= 0) {
            return ApiServer.ok(new JSONObject().put("status", 0));
        }
        int status = compare(version, release.getString("MinVer")) < 0 ? 2 : 1;
        return ApiServer.ok(new JSONObject().put("status", status).put("data", new JSONObject()
                .put("ClientVer", release.getString("ServerVer")).put("ServerVer", release.getString("ServerVer"))
                .put("Url", release.getString("Url")).put("VerDesc", release.getString("VerDesc"))));
    }

    /** Compares dotted version numbers part by part ("1.10" is after "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
