package D

/** The handler of a back press nothing else takes; BackPressHandler holds it and calls nothing on it. */
class u0_2
