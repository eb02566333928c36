/*
 * Stand-in for the device's phone object, which this host lacks and which a caller of
 * HtcPhone.requestHtcDMCommand hands in: it carries out device management (DM) commands on its
 * own node tree and answers through the Message. Commands: "SET <node> <value>" answers "OK",
 * "GET <node>" answers the value or "ERROR", anything else "ERROR".
 */
package com.android.internal.telephony;

import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class DmCommandPhone {
    private final Map<String, String> nodes = new HashMap<String, String>();

    /** The reply goes in rsp.obj and rsp goes to its target. */
    public void requestHtcDMCommand(String command, Message rsp) {
        String[] words = command.trim().split("\\s+", 3);
        String reply = "ERROR";
        if (words.length == 3 && words[0].equals("SET")) {
            nodes.put(words[1], words[2]);
            reply = "OK";
        } else if (words.length == 2 && words[0].equals("GET") && nodes.containsKey(words[1])) {
            reply = nodes.get(words[1]);
        }
        rsp.obj = reply;
        rsp.sendToTarget();
    }
}
