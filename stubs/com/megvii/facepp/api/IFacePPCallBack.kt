// Stand-in for the Face++ SDK's answer callback.
package com.megvii.facepp.api

interface IFacePPCallBack<T> {
    fun onSuccess(t: T)
    fun onFailed(error: String)
}
