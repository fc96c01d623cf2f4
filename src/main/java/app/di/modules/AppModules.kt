/*
 * Declares Koin modules that build view models from shared repository singletons, and AppModules
 * collects both modules for loading together.
 */
package app.di.modules

import app.update.repository.UpdateStatusRepository
import app.update.repository.FeedbackRepository
import app.update.repository.UpdateRepository
import com.elvaza.jkmlkj.AppViewModel
import com.app.viewmodel.FeedbackViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Each get resolves its argument by type, so these definitions work only when repositoryModule is
 * loaded too.
 */
val viewModelModule = module {
    viewModel { FeedbackViewModel(get<FeedbackRepository>()) }

    viewModel { AppViewModel(get<UpdateStatusRepository>()) }
}

val repositoryModule = module {
    // Koin caches this single, so FeedbackRepository and UpdateStatusRepository share one UpdateRepository.
    single { UpdateRepository() }

    single { FeedbackRepository(get<UpdateRepository>()) }

    single { UpdateStatusRepository(get<UpdateRepository>()) }
}

val AppModules = listOf(viewModelModule, repositoryModule)
