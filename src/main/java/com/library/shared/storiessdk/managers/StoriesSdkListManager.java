package com.library.shared.storiessdk.managers;

import com.library.shared.storiessdk.interfaces.ListManagerDelegate;

/**
 * Process-wide holder of the app's ListManagerDelegate, through which the SDK's screens read their
 * lists. init must run before any SDK screen opens.
 */
public class StoriesSdkListManager {

    private static StoriesSdkListManager instance = null;
    private ListManagerDelegate listManagerDelegate;

    public static synchronized StoriesSdkListManager getInstance() {
        if (instance == null) {
            instance = new StoriesSdkListManager();
        }
        return instance;
    }

    public void init(ListManagerDelegate listManagerDelegate) {
        this.listManagerDelegate = listManagerDelegate;
    }

    public ListManagerDelegate getListManagerDelegate() {
        return listManagerDelegate;
    }
}
