package com.peltator.photo.bean

// The chosen photo size in millimetres, set by the size screens and read by the camera and background screens.
var photoWidth = 25
var photoHeight = 35
