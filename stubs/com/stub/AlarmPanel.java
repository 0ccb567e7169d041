// Stand-in for the panel's alarm phone, alarm centre, password group and video status commands (no real panel here).
package com.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.BiFunction;

/**
 * Gets answer from the stored state of the panel named by the frame's device id; sets store and
 * answer Ack 0. A panel without stored state answers Ack 2.
 */
public class AlarmPanel {

    static void register(PlatformServer server) {
        JsonObject state = server.readSeed("seed-alarm.json");
        server.getState().add("alarm", state); // where tests read it
        on(server, state, 7023, (panel, req) -> ack(panel.getAsJsonObject("tel").deepCopy()));
        on(server, state, 7024, (panel, req) -> {
            JsonObject tel = panel.getAsJsonObject("tel");
            for (String key : new String[] {"Count", "Enable", "L"}) {
                if (req.has(key)) {
                    tel.add(key, req.get(key));
                }
            }
            return ack(new JsonObject());
        });
        on(server, state, 1923, (panel, req) -> {
            JsonObject areaTel = panel.getAsJsonObject("areaTel");
            JsonArray list = new JsonArray();
            JsonArray all = areaTel.getAsJsonArray("L");
            for (int i = req.has("Offset") ? req.get("Offset").getAsInt() : 0; i < all.size(); i++) {
                list.add(all.get(i).deepCopy());
            }
            JsonObject reply = ack(new JsonObject());
            reply.add("DialCount", areaTel.get("DialCount"));
            reply.add("L", list);
            return reply;
        });
        on(server, state, 1924, (panel, req) -> {
            JsonObject areaTel = panel.getAsJsonObject("areaTel");
            JsonObject entry = new JsonObject();
            entry.add("T", req.get("T"));
            entry.add("M", req.get("M"));
            if (!setAt(areaTel.getAsJsonArray("L"), req, entry)) {
                return error();
            }
            areaTel.add("DialCount", req.get("DialCount"));
            return ack(new JsonObject());
        });
        on(server, state, 1926, (panel, req) -> {
            JsonObject entry = new JsonObject();
            entry.add("I", req.get("I"));
            entry.add("N", req.get("N"));
            return setAt(panel.getAsJsonArray("warning"), req, entry) ? ack(new JsonObject()) : error();
        });
        on(server, state, 7049, (panel, req) -> ack(panel.getAsJsonObject("center").deepCopy()));
        on(server, state, 7050, (panel, req) -> {
            JsonObject center = panel.getAsJsonObject("center");
            for (String key : center.keySet().toArray(new String[0])) {
                if (req.has(key)) {
                    center.add(key, req.get(key));
                }
            }
            return ack(new JsonObject());
        });
        on(server, state, 7079, (panel, req) -> {
            JsonArray groups = panel.getAsJsonArray("pwdGroups");
            JsonObject reply = ack(new JsonObject());
            reply.addProperty("Total", groups.size());
            reply.addProperty("Offset", 0);
            reply.add("L", groups.deepCopy());
            return reply;
        });
        on(server, state, 7125, (panel, req) -> ack(panel.getAsJsonObject("video").deepCopy()));
        // 7026 switches the recording of channel Ch on (Record 1) or off.
        on(server, state, 7026, (panel, req) -> {
            JsonArray record = panel.getAsJsonObject("video").getAsJsonArray("Record");
            int s32Ch = req.has("Ch") ? req.get("Ch").getAsInt() : -1;
            if (s32Ch < 0 || s32Ch >= record.size() || !req.has("Record")) {
                return error();
            }
            record.set(s32Ch, req.get("Record"));
            return ack(new JsonObject());
        });
    }

    private static void on(PlatformServer server, JsonObject state, int s32Cmd,
            BiFunction<JsonObject, JsonObject, JsonObject> handler) {
        server.onJson(s32Cmd, (deviceId, req) -> {
            JsonElement panel = state.get(deviceId);
            return panel == null || !panel.isJsonObject() ? error() : handler.apply(panel.getAsJsonObject(), req);
        });
    }

    /** Puts the entry at the request's Num; false when Num is not an entry of the list. */
    private static boolean setAt(JsonArray list, JsonObject req, JsonObject entry) {
        int s32Num = req.has("Num") ? req.get("Num").getAsInt() : -1;
        if (s32Num < 0 || s32Num >= list.size()) {
            return false;
        }
        list.set(s32Num, entry);
        return true;
    }

    private static JsonObject ack(JsonObject reply) {
        JsonObject result = new JsonObject();
        result.addProperty("Ack", 0);
        reply.entrySet().forEach(entry -> result.add(entry.getKey(), entry.getValue()));
        return result;
    }

    private static JsonObject error() {
        JsonObject reply = new JsonObject();
        reply.addProperty("Ack", 2);
        return reply;
    }
}
