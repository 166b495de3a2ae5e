/*
 * Singleton bridge between the native side and the in-app purchase code: HandleMsgFromNativeJava
 * unpacks a function name and params object, handleInAppManageMessage routes the two known
 * purchase functions, and each sender formats a message and pushes it back through the shared
 * EventSender. setEventSender must run before any sender or getInAppPublicKey call, since they all
 * use mEventSender.
 */
package com.cylatra.gamehelp;

import com.utils.EventFromCPP;
import com.utils.EventSender;

import org.json.JSONException;
import org.json.JSONObject;

public class TDMessageHandle {
    /**
     * Created eagerly when the class loads, so sharedInstance never returns null.
     */
    private static TDMessageHandle instance = new TDMessageHandle();
    private EventSender mEventSender    = null;
    private TDMessageHandle()
    {
    }

    public void setEventSender(EventSender sender)
    {
        mEventSender = sender;
    }

    public static TDMessageHandle sharedInstance()
    {
        return instance;
    }

    public void HandleMsgFromNativeJava(JSONObject jObj)
    {
        if (jObj == null)
            return;
        String func;
        try {
            // Both keys are required: getString or getJSONObject throws JSONException if either is
            // missing, and the message is then dropped after the stack trace is printed.
            func    = jObj.getString(EventFromCPP.KEY_FUNCTION);
            JSONObject params = jObj.getJSONObject(EventFromCPP.KEY_PARAMS);

            handleInAppManageMessage(func, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unknown function names are ignored.
     */
    public void handleInAppManageMessage(String func, JSONObject params)
    {
        switch (func) {
            case "InAppManage::sendPayInfo":
                sendPayInfo(params.toString());
                break;
            case "InAppManage::sendConsumeResult":
                sendConsumeResult(params.toString());
                break;
        }
    }

    public String getInAppPublicKey()
    {
        String Params = "";
        String msg = EventSender.formatMsg("GameKey::InAppPublicKey",  Params);
        return mEventSender.getCPPInfo(msg);
    }

    public void sendPayInfo(String Params)
    {
        String msg = EventSender.formatMsgWithNot("CPayAdapter::sendPayInfo",  Params);
        mEventSender.sendEventToCPP(msg);
    }

    public void sendConsumeResult(String Params)
    {
        String msg = EventSender.formatMsgWithNot("CPayAdapter::sendConsumeResult",  Params);
        mEventSender.sendEventToCPP(msg);
    }
}
