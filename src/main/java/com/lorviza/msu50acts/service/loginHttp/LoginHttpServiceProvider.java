/*
 * Declares no members, so implementing it adds no methods.
 */
package com.lorviza.msu50acts.service.loginHttp;

public interface LoginHttpServiceProvider {
}
