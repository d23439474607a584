package inject;

import consent.AppInfoFragment;
import consent.ConsentController;
import consent.ConsentStore;
import consent.DialogState;
import consent.FormHost;
import consent.Provider;

import context.AppContextHolder;

/**
 * Seven provider slots: a the application, b the worker executor, c the store, d the action
 * dispatcher, e the form page, f_3 the form's second action handler, g_3 the SDK info. get()
 * builds a new form controller from them.
 */
public final class ProviderSlots implements Provider {
    public final int kind;
    public AppContextHolder a;
    public Provider b;
    public Provider c;
    public Provider d;
    public Provider e;
    public Provider f_3;
    public Provider g_3;

    public ProviderSlots(int kind) {
        this.kind = kind;
    }

    @Override
    public Object get() {
        ConsentStore store = (ConsentStore) c.get();
        FormHost host = new FormHost(a.application);
        return new ConsentController(e.get(), host, store, AppInfoFragment.executor, d.get(), f_3.get(),
                new DialogState(host, store), g_3.get());
    }
}
