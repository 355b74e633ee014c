/*
 * Gives callers the FeelingHttpService they need for feeling requests.
 */
package com.lorviza.msu50acts.service.feelingHttp;

import com.lorviza.msu50acts.service.FeelingHttpService;

public interface FeelingHttpServiceProvider {

    FeelingHttpService getFeelingService();

}
