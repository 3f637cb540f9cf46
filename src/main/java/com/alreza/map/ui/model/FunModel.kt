/*
 * Serializable entry that carries integer image and name values, an optional part value and two
 * guide images set through chainable setters. It reports whether its attached guide view is
 * showing and can hide that view.
 */
package com.alreza.map.ui.model

import com.alreza.map.ui.guide.GuideView
import java.io.Serializable

open class FunModel : Serializable {

    var no: Int = 0
    var image: Int = 0
    var name: Int = 0

    var guideImage: Int = 0
    var guideTipImage: Int = 0

    var flPart: Int = 0

    constructor(no: Int, image: Int, name: Int) {
        this.no = no
        this.image = image
        this.name = name
    }

    constructor(no: Int, image: Int, name: Int, flPart: Int) {
        this.no = no
        this.image = image
        this.name = name
        this.flPart = flPart
    }


    /**
     * Returns the same instance so calls can be chained after a constructor.
     */
    fun withGuideImage(guideImage: Int): FunModel {
        this.guideImage = guideImage
        return this
    }

    fun withGuideTipImage(guideTipImage: Int): FunModel {
        this.guideTipImage = guideTipImage
        return this
    }

    var funView: GuideView? = null

    fun isGuideShow(): Boolean = funView?.isShowing() ?: false

    /**
     * Both guide images are zeroed before the view is hidden, so the model no longer carries guide
     * images afterwards.
     */
    fun hiddenGuide() {
        guideImage = 0
        this.guideTipImage = 0
        funView?.hide()
    }

    /**
     * The base returns false; subclasses may override it.
     */
    open fun funClick(): Boolean {
        return false
    }
}
