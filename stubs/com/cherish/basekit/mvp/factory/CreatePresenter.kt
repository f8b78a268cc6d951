// Stand-in for basekit's annotation that names an activity's presenter class.
package com.cherish.basekit.mvp.factory

import kotlin.reflect.KClass

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class CreatePresenter(val value: KClass<*>)
