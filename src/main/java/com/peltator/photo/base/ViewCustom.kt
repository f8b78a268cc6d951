/*
 * Empty view interface the size activities implement as their view type.
 */
package com.peltator.photo.base

interface ViewCustom
