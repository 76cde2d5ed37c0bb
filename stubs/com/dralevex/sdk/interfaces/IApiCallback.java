// Stand-in for the 8U channel SDK's API request callback (outside SDK, not served by any registry).
package com.dralevex.sdk.interfaces;

/**
 * Success callback of a channel SDK request. The data type depends on the request.
 */
public interface IApiCallback {

    void doSucess(Object data);
}
