package com.elvaza.jkmlkj

import app.update.repository.UpdateStatusRepository

/** The app-wide view model: reaches the update status through [updateStatusRepository]. */
class AppViewModel(val updateStatusRepository: UpdateStatusRepository) : BaseViewModel()
