package appstate

/** Where NorrebexAppLifecycleObserver stands: before the first ON_STOP, or after it. */
enum class AppState {
    STARTED,
    OBSERVING
}
