// Stand-in for the publisher SDK (com.gd.sdk, served by no registry): sign-in, servers, roles,
// payment, events, invites and customer service, plainly, with only what the app calls. It keeps
// what the app reported, so that a run can read it. Payment answers unpaid unless a test sets it.
package com.gd.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;
import com.gd.sdk.listener.GamedreamerCheckServerListener;
import com.gd.sdk.listener.GamedreamerCommentListener;
import com.gd.sdk.listener.GamedreamerInvitationRewardsListener;
import com.gd.sdk.listener.GamedreamerInviteLinkListener;
import com.gd.sdk.listener.GamedreamerLoginListener;
import com.gd.sdk.listener.GamedreamerMemberListener;
import com.gd.sdk.listener.GamedreamerPayListener;
import com.gd.sdk.listener.GamedreamerStartListener;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GDSDK {
    /** The events reported since the start: name and value. */
    public static final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<>();
    /** The role last reported: id, name and, when selected, level. */
    public static List<String> role;
    public static User user;
    public static Server server;
    private static int paidPoints;

    public static void gamedreamerStart(Activity activity, GamedreamerStartListener listener) {
        events.clear();
        role = null;
        user = null;
        server = null;
        paidPoints = 0;
        listener.onSuccess();
    }

    /** For a test only: the next payments succeed with these points. */
    public static void setPaidForTest(int points) {
        paidPoints = points;
    }

    public static void gamedreamerEvent(Activity activity, String name, Map<String, Object> value) {
        events.add(new AbstractMap.SimpleEntry<>(name, value));
    }

    public static void gamedreamerLogin(Activity activity, GamedreamerLoginListener listener) {
        user = new User(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        listener.onLogin(user, server);
    }

    public static void gamedreamerLogout(Activity activity) {
        user = null;
    }

    /** The member center: the player logs out there. */
    public static void gamedreamerMemberCenter(Activity activity, GamedreamerMemberListener listener) {
        user = null;
        listener.onLogout();
    }

    public static void gamedreamerCheckServer(Activity activity, Map<String, String> params, GamedreamerCheckServerListener listener) {
        String code = params.get("serverCode");
        server = new Server(code, "Server " + code);
        listener.onCheckServer(server);
    }

    public static void gamedreamerStartGameForEventRecorded(Activity activity) {
    }

    public static void gamedreamerNewRoleName(Activity activity, String roleId, String roleName) {
        role = Arrays.asList(roleId, roleName);
    }

    public static void gamedreamerSaveRoleName(Activity activity, String roleId, String roleName, String roleLevel) {
        role = Arrays.asList(roleId, roleName, roleLevel);
    }

    public static void gamedreamerSinglePay(Activity activity, Map<String, String> params, GamedreamerPayListener listener) {
        listener.onPayResult(paidPoints > 0, paidPoints);
    }

    /** The review flow: finishes at once. */
    public static void gamedreamerAppReview(Activity activity, GamedreamerCommentListener listener) {
        listener.onFinish();
    }

    public static Dialog gamedreamerCs(Activity activity) {
        return new AlertDialog.Builder(activity).setTitle("Customer service").create();
    }

    /** A link for a signed-in player to share. */
    public static void gamedreamerInviteLink(Activity activity, String eventKey, String eventData, String channel,
                                             GamedreamerInviteLinkListener listener) {
        if (user == null) {
            listener.onResult(false, null, "not signed in");
        } else {
            listener.onResult(true, "https://invite.example/" + channel + "?key=" + eventKey + "&from=" + user.getSessionId(), "");
        }
    }

    public static void gamedreamerInvitationRewards(Activity activity, GamedreamerInvitationRewardsListener listener) {
        listener.onRewardResult(user != null);
    }
}
