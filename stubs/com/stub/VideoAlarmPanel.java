// Stand-in for the platform's one-key alarm and its video store: this project does not rebuild the real server.
package com.stub;

import static com.stub.PlatformServer.element;
import static com.stub.PlatformServer.replyXml;
import static com.stub.PlatformServer.s32;
import static com.stub.PlatformServer.str;
import static com.stub.PlatformServer.value;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.Base64;
import java.util.Map;

/**
 * OneKeyAlarm stores the alarm (state "videoAlarm".alarms) and answers its number with the address to
 * upload the video to: this server itself. UpLoadVideo appends a piece of that video, in order, to
 * the alarm of the account with that number.
 */
class VideoAlarmPanel {
    private static final String[] ALARM_FIELDS = {"Account", "IdentityId", "AlarmId", "UserDbId", "Event", "Latitude", "Longitude", "Height"};

    static void register(PlatformServer server) {
        JsonObject state = server.readSeed("seed-video-alarm.json");
        server.getState().add("videoAlarm", state);
        JsonArray alarms = state.getAsJsonArray("alarms");
        server.onXml("OneKeyAlarm", request -> {
            JsonObject alarm = new JsonObject();
            for (String strField : ALARM_FIELDS) {
                alarm.addProperty(strField, value(request.get(strField)));
            }
            String strNumber = String.valueOf(alarms.size() + 1);
            alarm.addProperty("AlarmNumber", strNumber);
            alarm.addProperty("Video", "");
            alarms.add(alarm);
            String strHost = InetAddress.getLoopbackAddress().getHostName();
            return replyXml(request, 0, element("AlarmNumber", str(strNumber))
                    + element("Ip", str(strHost)) + element("Port", s32(server.getPort()))
                    + element("DbIp", str(strHost)) + element("DbPort", s32(server.getPort())));
        });
        server.onXml("UpLoadVideo", request -> {
            for (JsonElement element : alarms) {
                JsonObject alarm = element.getAsJsonObject();
                if (alarm.get("AlarmNumber").getAsString().equals(value(request.get("AlarmNumber")))
                        && alarm.get("Account").getAsString().equals(value(request.get("Account")))) {
                    byte[] video = Base64.getDecoder().decode(alarm.get("Video").getAsString());
                    if (PlatformServer.intValue(request.get("Offset"), -1) != video.length) {
                        return replyXml(request, 2, "");
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    out.writeBytes(video);
                    out.writeBytes(Base64.getDecoder().decode(value(request.get("Data"))));
                    alarm.addProperty("Video", Base64.getEncoder().encodeToString(out.toByteArray()));
                    return replyXml(request, 0, "");
                }
            }
            return replyXml(request, 1, "");
        });
    }
}
