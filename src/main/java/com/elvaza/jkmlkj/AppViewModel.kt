package com.elvaza.jkmlkj

import app.update.repository.AppUtils

/** The app-wide view model: reaches the update status through [appUtils]. */
class AppViewModel(val appUtils: AppUtils) : BaseViewModel()
