// Stand-in for the panel's timed arm/disarm table: 8505/8506 through the server, 1913/1914 on the host.
package com.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Keeps each device's entries {T, S, W[, M]}: those the server keeps (8505/8506, all at once) and those
 * a GSM 6D host keeps (1913/1914, one by Num). State "timedDefence", seeded from seed-timed-defence.json.
 */
class TimedDefencePanel {

    static void register(PlatformServer server) {
        JsonObject seed = server.readSeed("seed-timed-defence.json");
        server.getState().add("timedDefence", seed);
        JsonObject onServer = seed.getAsJsonObject("server");
        JsonObject onHost = seed.getAsJsonObject("host");
        server.onJson(8505, (devId, request) -> list(onServer, devId));
        server.onJson(1913, (devId, request) -> list(onHost, devId));
        server.onJson(8506, (devId, request) -> {
            onServer.add(devId, request.getAsJsonArray("L"));
            return ack(0);
        });
        server.onJson(1914, (devId, request) -> {
            JsonArray entries = entries(onHost, devId);
            int s32Num = request.get("Num").getAsInt();
            if (s32Num < 0 || s32Num >= entries.size()) {
                return ack(1);
            }
            JsonObject entry = new JsonObject();
            for (String strKey : new String[]{"T", "S", "W", "M"}) {
                if (request.has(strKey)) {
                    entry.add(strKey, request.get(strKey));
                }
            }
            entries.set(s32Num, entry);
            return ack(0);
        });
    }

    private static JsonObject list(JsonObject devices, String devId) {
        JsonObject reply = ack(0);
        reply.add("L", entries(devices, devId).deepCopy());
        return reply;
    }

    private static JsonArray entries(JsonObject devices, String devId) {
        return devices.has(devId) ? devices.getAsJsonArray(devId) : new JsonArray();
    }

    private static JsonObject ack(int s32Ack) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Ack", s32Ack);
        return reply;
    }
}
