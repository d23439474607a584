/*
 * Parses one form action's JSON argument string and offers it to the handlers in array order; the
 * first handler that returns true ends the search and sets handled.
 */
package task;

import android.util.Log;

import consent.ActionHandler;

import org.json.JSONException;
import org.json.JSONObject;

/** Offers one form action to each handler in turn until one takes it. */
public final class ActionTask implements Runnable {
    public final String action;
    public final String data;
    public final ActionHandler[] handlers;
    public final int kind;
    public boolean handled;

    public ActionTask(String action, String data, ActionHandler[] handlers, int kind, boolean handled) {
        this.action = action;
        this.data = data;
        this.handlers = handlers;
        this.kind = kind;
        this.handled = handled;
    }

    @Override
    public void run() {
        JSONObject args;
        try {
            // Null data becomes an empty object, and malformed JSON is logged and then also
            // replaced by an empty object, so handlers always get a non-null argument.
            args = data == null ? new JSONObject() : new JSONObject(data);
        } catch (JSONException e) {
            Log.w("ActionTask", "Action[" + action + "]: bad args: " + data);
            args = new JSONObject();
        }
        for (ActionHandler handler : handlers) {
            if (handler.handleAction(action, args)) {
                handled = true;
                return;
            }
        }
        Log.w("ActionTask", "Action[" + action + "]: not handled");
    }
}
