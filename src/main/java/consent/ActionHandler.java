package consent;

import org.json.JSONObject;

/** Takes one action sent by the consent form; returns false when the action is not its own. */
public interface ActionHandler {
    boolean handleAction(String action, JSONObject data);
}
