/*
 * Gives callers the UserTypesHttpService they need for user-type requests.
 */
package com.lorviza.msu50acts.service.userTypesHttp;

import com.lorviza.msu50acts.service.UserTypesHttpService;

public interface UserTypesHttpServiceProvider {

    UserTypesHttpService getUserTypesService();

}
