/*
 * A JUnit runner that keeps all of Robolectric's settings and adds one exclusion to each test
 * method's class loader configuration.
 */
package com.daltaro;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, but the backend stand-in (package backend) is loaded once for the whole test JVM instead of
 * once per sandbox, so every test talks to the one server listening on port 443.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The builder starts from the default configuration for the method, so every other rule is
        // kept. doNotAcquirePackage makes the sandbox loader leave backend classes to its parent
        // loader.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend")
                .build();
    }
}
