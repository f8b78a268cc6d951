// Stand-in for the Face++ human-segmentation answer: body_image is the cut-out person as a base64 PNG.
package com.megvii.facepp.api.bean

class HumanSegmentResponse(val body_image: String)
