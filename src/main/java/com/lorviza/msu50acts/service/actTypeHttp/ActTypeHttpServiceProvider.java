/*
 * Gives callers the ActTypeHttpService they need for act-type requests.
 */
package com.lorviza.msu50acts.service.actTypeHttp;

import com.lorviza.msu50acts.service.ActTypeHttpService;

public interface ActTypeHttpServiceProvider {

    ActTypeHttpService getTypeService();

}
