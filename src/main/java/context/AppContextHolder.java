/*
 * Carries the Application so that providers and lifecycle listeners can reach it without an
 * activity.
 */
package context;

import android.app.Application;

public final class AppContextHolder {
    public final Application application;

    public AppContextHolder(Application application) {
        this.application = application;
    }
}
