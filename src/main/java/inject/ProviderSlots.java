package inject;

import consent.AppInfoFragment;
import consent.ConsentController;
import consent.ConsentStore;
import consent.DialogState;
import consent.FormHost;
import consent.Provider;

import context.AppContextHolder;

/**
 * Seven provider slots: the application, the worker executor, the store, the action dispatcher,
 * the form page, the form's second action handler and the SDK info. get() builds a new form
 * controller from them.
 */
public final class ProviderSlots implements Provider {
    public final int kind;
    public AppContextHolder appContextHolder;
    public Provider executorProvider;
    public Provider storeProvider;
    public Provider dispatcherProvider;
    public Provider formPageProvider;
    public Provider actionHandlerProvider;
    public Provider sdkInfoProvider;

    public ProviderSlots(int kind) {
        this.kind = kind;
    }

    @Override
    public Object get() {
        ConsentStore store = (ConsentStore) storeProvider.get();
        FormHost host = new FormHost(appContextHolder.application);
        return new ConsentController(formPageProvider.get(), host, store, AppInfoFragment.executor, dispatcherProvider.get(),
                actionHandlerProvider.get(), new DialogState(host, store), sdkInfoProvider.get());
    }
}
