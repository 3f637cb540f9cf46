package sun.mappal;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, loading sun.mappal inside the sandbox too. Robolectric never takes classes
 * whose names start with "sun." into its sandbox (it takes them for the JDK's), so the map library
 * would meet the app's views and contexts from another class loader and could not be built. Tests
 * whose code reaches sun.mappal run with this runner.
 */
public class MapPalTestRunner extends RobolectricTestRunner {

    public MapPalTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new MapPalConfiguration(new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)));
    }

    private static class MapPalConfiguration extends InstrumentationConfiguration {

        MapPalConfiguration(Builder b) {
            super(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages, b.instrumentedClasses,
                    b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                    b.packagesToNotInstrument, b.classesToNotInstrumentRegex);
        }

        @Override
        public boolean shouldAcquire(String name) {
            return name.startsWith("sun.mappal.") || super.shouldAcquire(name);
        }

        // Kept apart from the plain runner's sandboxes, which do not hold sun.mappal.
        @Override
        public boolean equals(Object other) {
            return other instanceof MapPalConfiguration && super.equals(other);
        }

        @Override
        public int hashCode() {
            return super.hashCode() * 31 + 1;
        }
    }
}
