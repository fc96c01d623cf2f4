/*
 * Severity levels compared in declaration order: DEBUG lowest, INFO middle, ERROR highest.
 */
package app.log.core

enum class LogLevel {
    DEBUG,
    INFO,
    ERROR
}
