package download.utils

import com.bumptech.glide.load.resource.bitmap.FitCenter

/** Fits an ad's picture into its view, keeping its proportions (Glide's FitCenter). */
class ImageTransform : FitCenter()
