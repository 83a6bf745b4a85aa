/*
 * Replaces RxJava 1's default schedulers so that no JVM test builds them, since building them
 * probes android.os.Build. HostRxSchedulers is a plugin hook that makes every scheduler run work
 * on the calling thread. useTestSchedulers points every scheduler at one TestScheduler, so time
 * moves only when a test advances it. AppTestRule calls that before each test, then undoes it and
 * stops Koin afterwards.
 */
package com.hbht.control

import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin
import rx.Scheduler
import rx.plugins.RxJavaHooks
import rx.plugins.RxJavaPlugins
import rx.plugins.RxJavaSchedulersHook
import rx.schedulers.Schedulers
import rx.schedulers.TestScheduler

/**
 * Host set-up, not a test (named by surefire's rxjava.plugin.RxJavaSchedulersHook.implementation).
 * RxJava 1 builds its default schedulers by probing android.os.Build through the JVM's system class
 * loader, where Robolectric's android-all cannot initialise. The app only uses RxJava for throttled
 * clicks, which need the scheduler's clock alone: the immediate scheduler keeps real time.
 */
class HostRxSchedulers : RxJavaSchedulersHook() {
    /**
     * Schedulers.immediate() runs each action at once on the calling thread, and its clock is the
     * system clock, so throttled clicks still measure real time.
     */
    override fun getComputationScheduler(): Scheduler = Schedulers.immediate()

    override fun getIOScheduler(): Scheduler = Schedulers.immediate()

    override fun getNewThreadScheduler(): Scheduler = Schedulers.immediate()
}

/**
 * Test set-up: hands RxJava 1 [clock] as every scheduler (throttled clicks read its time), which also
 * skips its android.os.Build probe. Undone by RxJavaHooks.reset().
 */
fun useTestSchedulers(clock: TestScheduler = TestScheduler()) {
    // RxJavaPlugins accepts only one schedulers hook and throws if a second is registered.
    // Resetting first lets each test register its own clock, even after an earlier test or the
    // surefire hook has registered one.
    RxJavaPlugins.getInstance().reset()
    RxJavaPlugins.getInstance().registerSchedulersHook(object : RxJavaSchedulersHook() {
        override fun getComputationScheduler() = clock
        override fun getIOScheduler() = clock
        override fun getNewThreadScheduler() = clock
    })
    // Schedulers.computation() passes its result through this RxJavaHooks hook on every call. This
    // hands back clock even if the Schedulers singleton was built before the plugin hook above was
    // registered.
    RxJavaHooks.setOnComputationScheduler { clock }
}

/**
 * Test set-up for the app's screens: [useTestSchedulers] with [clock] before each test; after it,
 * RxJava's hooks are reset and Koin is stopped, so that the next test's App starts it anew.
 */
class AppTestRule(val clock: TestScheduler = TestScheduler()) : ExternalResource() {
    override fun before() = useTestSchedulers(clock)

    override fun after() {
        // Clears the computation hook set in useTestSchedulers. The plugin hook stays registered
        // until the next reset in useTestSchedulers.
        RxJavaHooks.reset()
        stopKoin()
    }
}
