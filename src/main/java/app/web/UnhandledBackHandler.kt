package app.web

/** The handler of a back press nothing else takes; BackPressHandler holds it and calls nothing on it. */
class UnhandledBackHandler
