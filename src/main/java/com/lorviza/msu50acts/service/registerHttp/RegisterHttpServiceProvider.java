package com.lorviza.msu50acts.service.registerHttp;

import com.lorviza.msu50acts.service.RegisterHttpService;

/**
 * Supplies the RegisterHttpService for callers that get it by injection.
 */
public interface RegisterHttpServiceProvider {

    RegisterHttpService getRegisterService();

}
