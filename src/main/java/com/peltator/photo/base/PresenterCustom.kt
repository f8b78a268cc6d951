/*
 * Empty presenter type named in CreatePresenter by the size-picking activities.
 */
package com.peltator.photo.base

class PresenterCustom
