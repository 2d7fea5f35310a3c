/*
 * Injection contract implemented by AppComponentImpl: one method fills a VictoriousApp's injected
 * fields.
 */
package com.daltaro.application.injection;

import com.daltaro.application.VictoriousApp;

public interface VictoriousAppInjector
{

    void inject(VictoriousApp application);
}
