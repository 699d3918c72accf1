/*
 * init does nothing, and the private constructor forbids instances.
 */
package lib.base.common.startup;

/**
 * The last step of the application's start. This app has nothing more to start.
 */
public final class Startup {

    private Startup() {
    }

    public static void init() {
    }
}
