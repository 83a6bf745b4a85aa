// Outside code replaced: koin-core 2.1.6's org.koin.core.time timing helpers, rewritten with the
// same signatures so that startKoin { androidLogger(Level.INFO) } runs on a current kotlin-stdlib.
package org.koin.core.time

fun measureDuration(code: () -> Unit): Double {
    val start = System.nanoTime()
    code()
    return (System.nanoTime() - start) / 1_000_000.0
}

fun <T> measureDurationForResult(code: () -> T): Pair<T, Double> {
    val start = System.nanoTime()
    val result = code()
    return Pair(result, (System.nanoTime() - start) / 1_000_000.0)
}
