// Stand-in for the panel's wireless devices and zones (no real panel here): remotes, sensors, switches, zones, zone types, cameras bound to zones.
package com.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Lists (1901 remotes, 1903 sensors, 1905 switches, 1907 zones) answer a page of PAGE entries from
 * Offset with their Total; the sets (1902...1908) store the request's fields into entry Num. A panel
 * without stored state, or a Num outside its list, answers Ack 2.
 */
public class WirelessPanel {
    private static final int PAGE = 4;
    private static final String[] LISTS = {"remote", "sensor", "switch", "zone"};

    static void register(PlatformServer server) {
        JsonObject state = server.readSeed("seed-wireless.json");
        server.getState().add("wireless", state); // where tests read it
        for (int i = 0; i < LISTS.length; i++) {
            final String strList = LISTS[i];
            server.onJson(1901 + 2 * i, (deviceId, req) -> {
                JsonArray all = panel(state, deviceId, strList);
                if (all == null) {
                    return ack(2);
                }
                int s32Offset = req.has("Offset") ? Math.max(0, req.get("Offset").getAsInt()) : 0;
                JsonArray page = new JsonArray();
                for (int j = s32Offset; j < all.size() && page.size() < PAGE; j++) {
                    page.add(all.get(j).deepCopy());
                }
                JsonObject reply = ack(0);
                reply.addProperty("Total", all.size());
                reply.addProperty("Offset", s32Offset);
                reply.add("L", page);
                return reply;
            });
            server.onJson(1902 + 2 * i, (deviceId, req) -> {
                JsonArray all = panel(state, deviceId, strList);
                int s32Num = req.has("Num") ? req.get("Num").getAsInt() : -1;
                if (all == null || s32Num < 0 || s32Num >= all.size()) {
                    return ack(2);
                }
                JsonObject entry = all.get(s32Num).getAsJsonObject();
                for (String strKey : req.keySet()) {
                    if (!strKey.matches("Cmd|Id|User|Def|Num")) {
                        entry.add(strKey, req.get(strKey));
                    }
                }
                return ack(0);
            });
        }
        server.onJson(1927, (deviceId, req) -> {
            JsonArray types = panel(state, deviceId, "zoneType");
            JsonObject reply = ack(types == null ? 2 : 0);
            if (types != null) {
                reply.add("L", types.deepCopy());
            }
            return reply;
        });
        server.onXml("GetRelateIpc", request -> {
            JsonObject ipc = ipc(state, request);
            if (ipc == null) {
                return PlatformServer.replyXml(request, 1, "");
            }
            int s32Zone = PlatformServer.intValue(request.get("Zone"), -1);
            JsonElement bound = ipc.get(String.valueOf(s32Zone));
            JsonObject camera = bound == null ? new JsonObject() : bound.getAsJsonObject();
            return PlatformServer.replyXml(request, 0, PlatformServer.element("Zone", PlatformServer.s32(s32Zone))
                    + PlatformServer.element("Channel", PlatformServer.s32(camera.has("Channel") ? camera.get("Channel").getAsInt() : 0))
                    + PlatformServer.element("IpcId", PlatformServer.str(camera.has("IpcId") ? camera.get("IpcId").getAsString() : "")));
        });
        server.onXml("SetRelateIpc", request -> {
            JsonObject ipc = ipc(state, request);
            int s32Zone = PlatformServer.intValue(request.get("Zone"), -1);
            if (ipc == null || s32Zone < 0) {
                return PlatformServer.replyXml(request, 1, "");
            }
            JsonObject camera = new JsonObject();
            camera.addProperty("IpcId", PlatformServer.value(request.get("IpcId")));
            camera.addProperty("Channel", PlatformServer.intValue(request.get("Channel"), 0));
            ipc.add(String.valueOf(s32Zone), camera);
            return PlatformServer.replyXml(request, 0, "");
        });
    }

    private static JsonArray panel(JsonObject state, String deviceId, String strList) {
        JsonElement panel = state.get(deviceId);
        return panel == null || !panel.isJsonObject() ? null : panel.getAsJsonObject().getAsJsonArray(strList);
    }

    /** The cameras bound to the zones of the request's panel (DevId), by zone number. */
    private static JsonObject ipc(JsonObject state, Map<String, String> request) {
        JsonElement panel = state.get(String.valueOf(PlatformServer.value(request.get("DevId"))));
        return panel == null || !panel.isJsonObject() ? null : panel.getAsJsonObject().getAsJsonObject("ipc");
    }

    private static JsonObject ack(int s32Ack) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Ack", s32Ack);
        return reply;
    }
}
