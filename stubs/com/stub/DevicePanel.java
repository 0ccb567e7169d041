// Stand-in for the real platform's device registry (this project does not rebuild the real server):
// adding a device to an account (AddNewDev) and assigning a device to an end user (PreDistribute).
package com.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class DevicePanel {

    static void register(PlatformServer server) {
        JsonObject assigned = server.readSeed("seed-devices.json").getAsJsonObject("assigned");
        JsonObject accounts = server.getState().getAsJsonObject("accounts");
        server.getState().add("assigned", assigned);
        server.onXml("AddNewDev", request -> {
            String strAccount = PlatformServer.value(request.get("ReqAccount"));
            String strDevId = PlatformServer.value(request.get("DevId"));
            if (!accounts.has(strAccount)) {
                accounts.add(strAccount, new JsonArray());
            }
            JsonArray devices = accounts.getAsJsonArray(strAccount);
            String strErr = strDevId == null || strDevId.isEmpty() ? "02" : find(devices, strDevId) != null ? "01" : "00";
            if (strErr.equals("00")) {
                JsonObject dev = new JsonObject();
                dev.addProperty("Id", strDevId);
                dev.addProperty("Name", PlatformServer.value(request.get("Alias")));
                dev.addProperty("Status", 0);
                dev.addProperty("DevType", Long.parseLong(PlatformServer.value(request.getOrDefault("DevType", "0"))));
                if (request.containsKey("P2pUserPwd")) {
                    dev.addProperty("P2pUserPwd", PlatformServer.value(request.get("P2pUserPwd")));
                }
                devices.add(dev);
            }
            String strPat = request.get(PlatformServer.KEY_PAT); // this reply's Err is text, "00" on success
            return "<Root><" + strPat + "><AddNewDev>" + PlatformServer.element("Err", PlatformServer.str(strErr))
                    + "</AddNewDev></" + strPat + "></Root>";
        });
        server.onXml("PreDistribute", request -> {
            JsonElement devices = accounts.get(PlatformServer.value(request.get("ReqAccount")));
            String strDevId = PlatformServer.value(request.get("DevId"));
            if (devices == null || find(devices.getAsJsonArray(), strDevId) == null) {
                return PlatformServer.replyXml(request, 1, "");
            }
            JsonObject record = new JsonObject();
            for (Map.Entry<String, String> entry : request.entrySet()) {
                if (!entry.getKey().startsWith("@")) {
                    record.addProperty(entry.getKey(), PlatformServer.value(entry.getValue()));
                }
            }
            assigned.add(strDevId, record);
            return PlatformServer.replyXml(request, 0, "");
        });
    }

    private static JsonObject find(JsonArray devices, String strDevId) {
        for (JsonElement dev : devices) {
            if (dev.getAsJsonObject().get("Id").getAsString().equals(strDevId)) {
                return dev.getAsJsonObject();
            }
        }
        return null;
    }
}
