package com.mivorio.dev297912.app285378;

import android.app.Service;
import android.os.Binder;

/**
 * The binder a bound service hands its clients; they cast getService() to the service's class.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
