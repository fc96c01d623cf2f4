package app.log.core

abstract class Logger(val level: PreferenceStore) {

    fun isEnabled(lvl: PreferenceStore): Boolean {

        // True when lvl is at or above level, e.g. an INFO logger accepts ERROR.
        return level <= lvl
    }

    abstract fun log(level: PreferenceStore, msg: String)

    fun info(msg: String){
        log(PreferenceStore.INFO, msg)
    }

    fun debug(msg: String){
        log(PreferenceStore.DEBUG, msg)
    }

    fun error(msg: String){
        log(PreferenceStore.ERROR, msg)
    }
}
