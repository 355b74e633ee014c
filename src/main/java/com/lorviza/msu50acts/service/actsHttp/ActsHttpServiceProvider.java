/*
 * Gives callers the ActsHttpService they need for act list requests.
 */
package com.lorviza.msu50acts.service.actsHttp;

import com.lorviza.msu50acts.service.ActsHttpService;

public interface ActsHttpServiceProvider {

    ActsHttpService getActsService();

}
