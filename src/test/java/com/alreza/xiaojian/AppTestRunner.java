package com.alreza.xiaojian;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the app's map library in its sandbox: Robolectric leaves every class under "sun." and
 * "com.sun." to the JVM's own loader, where android.* is not the sandbox's, so sun.mappal and its R class must
 * be taken in explicitly. The API server stand-in stays outside the sandbox, so that one server serves the
 * whole test run, whichever sandbox a test runs in.
 */
public class AppTestRunner extends RobolectricTestRunner {
    private static final String[] APP_PACKAGES_UNDER_SUN = {"sun.mappal.", "com.sun.mappal.", "sun.blepal."};

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder builder = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.alreza.stubserver.");
        return new InstrumentationConfiguration(builder.classNameTranslations, builder.interceptedMethods, builder.instrumentedPackages,
                builder.instrumentedClasses, builder.classesToNotAcquire, builder.packagesToNotAcquire, builder.classesToNotInstrument,
                builder.packagesToNotInstrument, builder.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                for (String appPackage : APP_PACKAGES_UNDER_SUN) {
                    if (name.startsWith(appPackage)) {
                        return true;
                    }
                }
                return super.shouldAcquire(name);
            }
        };
    }
}
