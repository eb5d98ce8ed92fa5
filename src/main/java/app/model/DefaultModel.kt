package app.model

/** The model used where none is provided. */
class DefaultModel
