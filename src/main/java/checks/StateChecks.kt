/*
 * Makes app.coroutine's StateChecks type available under the checks package.
 */
package checks

typealias StateChecks = app.coroutine.StateChecks
