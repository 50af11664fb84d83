/*
 * Declares the Koin module that supplies Realm instances, one shared StatusWidgetRepository and a
 * StatusWidgetViewModel built from resolved dependencies.
 */
package com.rennolix.di

import com.rennolix.statuswidget.StatusWidgetRepository
import com.rennolix.statuswidget.StatusWidgetViewModel
import io.realm.Realm
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

object AppModules {
    fun getAppModule(): Module {
        return module{
            // factory hands out a fresh default Realm on every request.
            factory {
                Realm.getDefaultInstance()
            }
            single {
                StatusWidgetRepository()
            }
            viewModel {
                StatusWidgetViewModel(get())
            }
        }
    }
}
