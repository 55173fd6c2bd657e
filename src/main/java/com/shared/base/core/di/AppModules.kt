package com.shared.base.core.di

import app.data.repository.FeedbackRepository
import app.data.repository.MainRepository
import com.jx.duoduo.ldx.repository.datasource.RemoteDataSource
import com.jx.duoduo.ldx.vm.MainViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/** The app's Koin modules: the data source, its repositories and the view model built on them. */
fun appModules(): List<Module> = listOf(
    module {
        single { RemoteDataSource() }
        single { MainRepository(get()) }
        single { FeedbackRepository(get()) }
        viewModel { MainViewModel(get()) }
    }
)
