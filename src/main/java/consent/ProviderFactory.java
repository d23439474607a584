/*
 * Builds consent objects on demand from an application context holder and a lazily provided
 * ConsentStore. get() chooses by kind: 0 builds a dialog-controller AppInfo that also uses the
 * static AppInfoFragment executor, and any other kind builds a ConsentFormPage. Each call to get()
 * builds a new object.
 */
package consent;

import android.app.Application;

import context.AppContextHolder;

public final class ProviderFactory implements Provider {
    public final int kind;
    public final AppContextHolder appContextHolder;
    public final LazyProvider provider;

    public ProviderFactory(AppContextHolder appContextHolder, LazyProvider lazyProvider, int kind) {
        this.kind = kind;
        this.appContextHolder = appContextHolder;
        this.provider = lazyProvider;
    }

    public ConsentFormPage createForm() {
        Application application = appContextHolder.application;
        var store = (ConsentStore) provider.get();
        return new ConsentFormPage(application, store, 23, false);
    }

    public AppInfo createDialogController() {
        Application application = this.appContextHolder.application;
        var store = (ConsentStore) provider.get();
        BackgroundExecutor executorService = AppInfoFragment.executor;
        // The dialog controller cannot be built until AppInfoFragment.executor has been set.
        Checks.checkNotNull(executorService);
        return new AppInfo(application, store, executorService, 1);
    }

    @Override
    public final Object get() {
        // Every kind other than 0, not only 1, falls through to createForm.
        switch (this.kind) {
            case 0:
                return createDialogController();
            default:
                return createForm();
        }
    }
}
