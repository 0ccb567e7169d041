// Stand-in for the panel's areas, devices and scenes behind the platform (part of PlatformServer).
package com.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Areas (1101), devices (1201) and the linkage and timer scenes: get one by its number B
 * (1311 / 1310), add one (1321 / 1320, numbered after the highest), replace one (1331 / 1330).
 * The state is "scene" in the server's state; an unknown scene number answers Ack 2.
 */
public class ScenePanel {
    static final int ACK_NO_SCENE = 2;

    static void register(PlatformServer server) {
        JsonObject state = server.readSeed("seed-scene.json");
        server.getState().add("scene", state);
        server.onJson(1101, (dev, req) -> list(state.get("areas")));
        server.onJson(1201, (dev, req) -> list(state.get("devices")));
        for (String strKind : new String[] { "timer", "relate" }) {
            JsonArray scenes = state.getAsJsonArray(strKind);
            int s32Base = strKind.equals("timer") ? 1310 : 1311;
            server.onJson(s32Base, (dev, req) -> {
                JsonObject scene = find(scenes, req.get("B").getAsInt());
                if (scene == null) {
                    return ack(ACK_NO_SCENE);
                }
                JsonObject reply = ack(0);
                reply.add("Id", req.get("Id"));
                reply.add("User", req.get("User"));
                scene.entrySet().forEach(e -> reply.add(e.getKey(), e.getValue()));
                return reply;
            });
            server.onJson(s32Base + 10, (dev, req) -> {
                int s32Max = 0;
                for (JsonElement e : scenes) {
                    s32Max = Math.max(s32Max, e.getAsJsonObject().get("B").getAsInt());
                }
                scenes.add(store(req, s32Max + 1));
                JsonObject reply = ack(0);
                reply.addProperty("B", s32Max + 1);
                return reply;
            });
            server.onJson(s32Base + 20, (dev, req) -> {
                int s32Num = req.get("B").getAsInt();
                JsonObject scene = find(scenes, s32Num);
                if (scene == null) {
                    return ack(ACK_NO_SCENE);
                }
                scenes.set(scenes.asList().indexOf(scene), store(req, s32Num));
                return ack(0);
            });
        }
    }

    private static JsonObject store(JsonObject req, int s32Num) {
        JsonObject scene = new JsonObject();
        scene.addProperty("B", s32Num);
        scene.add("N", req.get("N"));
        if (req.has("K")) {
            scene.add("K", req.get("K"));
        }
        scene.add("L", req.has("L") ? req.get("L") : new JsonArray());
        return scene;
    }

    private static JsonObject find(JsonArray scenes, int s32Num) {
        for (JsonElement e : scenes) {
            if (e.getAsJsonObject().get("B").getAsInt() == s32Num) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject list(JsonElement entries) {
        JsonObject reply = ack(0);
        reply.add("L", entries.deepCopy());
        return reply;
    }

    private static JsonObject ack(int s32Ack) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Ack", s32Ack);
        return reply;
    }
}
