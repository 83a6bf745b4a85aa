/*
 * Declares Koin definitions for view models, a remote data source and repositories, and exposes
 * them as one list through getModules(). Each get() is resolved by type against the loaded
 * modules.
 */
package app.di.modules

import feedback.repository.FeedbackRepository
import feedback.remote.FeedbackRemoteDataSource
import login.repository.LoginRepository
import com.lorribex.mcmksk.commdke.FeedbackViewModel
import com.app.feature.ui.login.SmsLoginViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

private val viewModelDefinition = module {
    viewModel { FeedbackViewModel(get()) }
    viewModel { SmsLoginViewModel(get()) }
}

private val repositoryDefinition = module {
    // single creates one instance lazily on first request and shares it with every consumer.
    single { FeedbackRemoteDataSource() }
    single { FeedbackRepository(get()) }
    single { LoginRepository(get()) }
}

private val allModules = listOf(
    viewModelDefinition,
    repositoryDefinition
)

fun getModules(): List<Module> = allModules
