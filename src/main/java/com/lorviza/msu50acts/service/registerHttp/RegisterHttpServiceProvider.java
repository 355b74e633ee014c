package com.lorviza.msu50acts.service.registerHttp;

import com.lorviza.msu50acts.service.RegisterHttpService;

/**
 * Supplies the RegisterHttpService; the method name is register even though it only returns the
 * service.
 */
public interface RegisterHttpServiceProvider {

    RegisterHttpService register();

}
